/*
 * Sends events through MOM.reportEvent and compares what each analytics tag logged. It covers
 * plain events, user properties, purchases, ad revenue tiers set by remote thresholds, malformed
 * parameters and the CMP report. Each test starts from a launched app with the log cleared, and
 * reported() turns one event into one line per tag, so the whole spread is checked with one list
 * comparison.
 */
package com.dorrimex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends LaunchedApp {
    /**
     * Sets the order of the lines reported() returns, which the expected lists and the indexes
     * below rely on: 0 Facebook, 1 FirebaseAnalytics, 2 SolarEngine, 3 ThinkingData, 4 Adjust.
     */
    private static final List<String> TAGS = Arrays.asList("Facebook", "FirebaseAnalytics", "SolarEngine", "ThinkingData", "Adjust");

    @Before
    public void start() {
        launch();
        // Drops the launch's own log lines, so each test sees only what its reports add.
        ShadowLog.clear();
    }

    /** What each analytics stand-in logged, in TAGS order, one line each. */
    private static List<String> reported(String name, String params) {
        MOM.ins().reportEvent(name, params);
        idle();
        List<String> lines = new ArrayList<>();
        for (String tag : TAGS) {
            // Joins a tag's lines with " / "; a tag that logged nothing gives an empty string,
            // which malformedParamsReportNothing expects for all five tags.
            lines.add(String.join(" / ", logs(tag)));
        }
        return lines;
    }

    @Test
    public void anEventReachesEveryAdapter() {
        // Facebook and FirebaseAnalytics log a Bundle, SolarEngine and ThinkingData log the params
        // as JSON, and Adjust logs only the event name.
        assertEquals(Arrays.asList(
                "logEvent level_end Bundle[{level=3}]",
                "logEvent level_end Bundle[{level=3}]",
                "track level_end {\"level\":3}",
                "track level_end {\"level\":3}",
                "trackEvent level_end"), reported("level_end", "{\"level\":3}"));
    }

    @Test
    public void userPropertiesAreSetWhereTheAdaptersHaveThem() {
        // Only Facebook logs this as an ordinary event; Firebase, SolarEngine and ThinkingData set
        // the property through their own user calls, and Adjust again logs just the name.
        assertEquals(Arrays.asList(
                "logEvent UserProperty Bundle[{vip=gold}]",
                "setUserProperty vip=gold",
                "userUpdate {\"vip\":\"gold\"}",
                "userSet {\"vip\":\"gold\"}",
                "trackEvent UserProperty"), reported("UserProperty", "{\"vip\":\"gold\"}"));
    }

    @Test
    public void aPurchaseIsReportedWithItsRevenue() {
        List<String> lines = reported("iap_success", "{\"iap\":{\"amount\":1.5,\"currency\":\"USD\",\"item\":\"gems\",\"orderId\":\"o1\"}}");
        assertTrue(lines.get(0), lines.get(0).startsWith("logPurchase 1.5 USD Bundle[{iap="));
        assertTrue(lines.get(1), lines.get(1).startsWith("logEvent iap_success Bundle[{iap="));
        assertEquals("track purchase o1 1.5 USD googlepay gems {\"amount\":1.5,\"currency\":\"USD\",\"item\":\"gems\",\"orderId\":\"o1\"}", lines.get(2));
        assertEquals("track In_App_Purchase {\"item_id\":\"gems\",\"transaction_id\":\"o1\",\"currency\":\"USD\",\"value\":1.5}", lines.get(3));
        assertEquals("trackEvent tok_iap revenue 1.5 USD order o1 {trans_id=o1}", lines.get(4));
    }

    @Test
    public void adRevenueCrossesTheRemoteThresholdsAndFillsTheCaches() throws Exception {
        // The tier thresholds run from 0.5 for the top 10 percent down to 0.05 for the top 50
        // percent, and the day's summed revenue is checked against them.
        initFetching("{\"revenue_top_10_threshold\":0.5,\"revenue_top_20_threshold\":0.4,\"revenue_top_30_threshold\":0.3,"
                + "\"revenue_top_40_threshold\":0.1,\"revenue_top_50_threshold\":0.05}");
        String iaa = "\"sdk\":\"AdMob\",\"ad_network\":\"AdMob Network\",\"ad_type\":\"Banner\",\"ad_unit_name\":\"banner-0\",\"currency\":\"USD\"";
        List<String> first = reported("st_iaa_revenue", "{\"iaa\":{" + iaa + ",\"revenue\":0.06}}");
        assertEquals("track Ad_Impression {\"ad_platform\":\"AdMob\",\"ad_source\":\"AdMob Network\",\"ad_format\":\"Banner\",\"ad_unit_name\":\"banner-0\",\"currency\":\"USD\",\"value\":0.06}", first.get(3));
        // SolarEngine logs the revenue times 1000, so 0.06 becomes 60.0.
        assertEquals("track impression AdMob Network AdMob 5 banner-0 60.0 USD {" + iaa + ",\"revenue\":0.06}", first.get(2));
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "iaa_revenue",
                "revenue_one_day_top_50_percent", "AdLTV_OneDay_Top50Percent",
                "Total_Ads_Revenue_001", "Total_Ads_Revenue_005"), firebaseEvents());
        assertEquals(0.06f, MOMUtil.getFloat(activity, "TaichiTroasCache_01", 0f), 0.0001f);

        ShadowLog.clear();
        // 0.06 plus 0.05 makes 0.11, which passes the 0.1 threshold, so the tier moves to top 40
        // and Total_Ads_Revenue_01 appears.
        reported("st_iaa_revenue", "{\"iaa\":{" + iaa + ",\"revenue\":0.05}}");
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "iaa_revenue",
                "revenue_one_day_top_40_percent", "AdLTV_OneDay_Top40Percent",
                "Total_Ads_Revenue_001", "Total_Ads_Revenue_005", "Total_Ads_Revenue_01"), firebaseEvents());

        // Yesterday's total does not count towards today's tiers.
        MOMUtil.saveFloat(activity, "one_day_cum_revenue", 0.45f);
        // This is one day, 86,400,000 ms, before now. Had the saved 0.45 counted, 0.45 plus 0.06
        // would pass 0.5 and give a tier above top 50.
        MOMUtil.saveLong(activity, "one_day_cum_revenue_updated_at", System.currentTimeMillis() - 24 * 3600 * 1000L);
        ShadowLog.clear();
        reported("st_iaa_revenue", "{\"iaa\":{" + iaa + ",\"revenue\":0.06}}");
        assertTrue(firebaseEvents().toString(), firebaseEvents().contains("revenue_one_day_top_50_percent"));

        // Another network's impression is also logged as ad_impression.
        ShadowLog.clear();
        reported("st_iaa_revenue", "{\"iaa\":{" + iaa.replace("\"AdMob\"", "\"AppLovin\"") + ",\"revenue\":0.001}}");
        // A 0.001 impression brings no tier or total event, only the two revenue events and
        // ad_impression.
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "iaa_revenue", "ad_impression"), firebaseEvents());
    }

    /**
     * The event name is the second space-separated word of each FirebaseAnalytics line, the word
     * after logEvent or logPurchase.
     */
    private static List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (String line : logs("FirebaseAnalytics")) {
            names.add(line.split(" ")[1]);
        }
        return names;
    }

    @Test
    public void malformedParamsReportNothing() {
        assertEquals(Collections.nCopies(5, ""), reported("level_end", "{not json"));
    }

    @Test
    public void cmpIsReportedAsNotRequestedUntilStored() {
        // Its lines are read without idling the looper, so the report is logged during the call.
        // With nothing stored under cmp_pop_status, both events carry not_request.
        MOM.ins().doReportCMP();
        assertTrue(logs("ThinkingData").containsAll(Arrays.asList("track cmp_pop_show {\"result\":\"not_request\"}", "track cmp_pop_status {\"result\":\"not_request\"}")));
        MOMUtil.saveDataforKey(activity, "cmp_pop_status", "agree");
        MOM.ins().doReportCMP();
        assertTrue(logs("ThinkingData").contains("track cmp_pop_status {\"result\":\"agree\"}"));
    }
}
