/*
 * Shows a banner in the launched app and checks where it sits in the content view and how a paid
 * impression reaches each analytics tag. It also checks that hiding the banner answers Unity,
 * resets the config flag and detaches the view.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends LaunchedApp {

    @Test
    public void bannerShowsAtTheBottomReportsRevenueAndHides() throws Exception {
        launch();
        MOM.ins().showBannerAds("home", 31, 32, 33);
        // The banner is shown from the ad manager's timers, so real time has to pass before id 31
        // is answered.
        waitReal(1500);
        assertEquals("{}", answer(31));
        assertEquals("{}", sent("OnSendEvent Ad.Banner").get(0));
        assertEquals("1", MOM.ins().getConfig("IsShowBannerAd"));
        AdView banner = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Keeps the last AdView among the content view's direct children; if there is none, banner
        // stays null and the checks below fail.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                banner = (AdView) content.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // A paid impression reaches every analytics adapter as st_iaa_revenue.
        banner.getOnPaidEventListener().onPaidEvent(new AdValue(1250000, "USD"));
        assertTrue(logs("FirebaseAnalytics").toString().contains("logEvent Ad_Impression_Revenue"));
        assertTrue(logs("ThinkingData").toString().contains("track Ad_Impression {\"ad_platform\":\"AdMob\""));
        assertTrue(logs("Adjust").toString().contains("trackEvent tok_iaa revenue 1.25 USD"));
        assertTrue(logs("SolarEngine").toString().contains("track impression AdMob Network AdMob 5 " + banner.getAdUnitId() + " 1250.0 USD"));
        assertTrue(logs("Facebook").toString().contains("logEvent st_iaa_revenue"));

        MOM.ins().hideBannerAds();
        idle();
        assertEquals("{}", answer(32));
        // The second Ad.Banner event has an empty body, and the flag read through getConfig goes
        // back to "0".
        assertEquals("", sent("OnSendEvent Ad.Banner").get(1));
        assertEquals("0", MOM.ins().getConfig("IsShowBannerAd"));
        assertNull(banner.getParent());
    }
}
