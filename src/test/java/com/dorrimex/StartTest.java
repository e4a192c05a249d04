package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrimex.nonogram.jigsaw.AppActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends LaunchedApp {

    @Test
    public void launcherActivityStartsWithEveryAdapterRegisteredAndInitialised() throws Exception {
        AppActivity started = launch();
        assertEquals(AppActivity.class.getName(), started.getIntent().getComponent().getClassName());
        // The launched activity is the one Unity's player code is handed.
        assertEquals(started, UnityPlayer.currentActivity);

        // Both AdMob adapters took the manifest's app id, so they initialised and loaded ads.
        assertEquals(2, Collections.frequency(logs("AdMob"), "initialize"));
        // An empty placement string is enough for the ready check.
        assertTrue(MOM.ins().isInterAdsReady(""));
        // Every analytics adapter initialised from the manifest's meta-data.
        assertTrue(logs("Firebase").contains("initializeApp"));
        assertTrue(logs("SolarEngine").contains("initialize solar-appkey-placeholder solar-usercode-placeholder"));
        assertTrue(logs("ThinkingData").contains("init thinkingdata-appid-placeholder http://127.0.0.1:8991"));
        assertTrue(logs("Adjust").contains("onCreate adjust-apptoken-placeholder production"));

        // init answers with the config; the Firebase config adapter fetched (and failed without a file).
        MOM.ins().init(1);
        idle();
        // The answer comes back under callback id 1, the id passed to init.
        JSONObject config = new JSONObject(answer(1)).getJSONObject("Config");
        assertEquals("googleplay", config.getString("TypeName"));
        assertTrue(config.getBoolean("FirstInterEnable"));
        // The IAP.DRM event carries an empty body.
        assertEquals("", sent("OnSendEvent IAP.DRM").get(0));

        // The sign-in adapters are initialised: Google starts its sign-in screen.
        MOM.ins().signIn("Google", 2);
        idle();
        // Robolectric records the activity started for a result, so the sign-in intent can be read
        // back without a screen.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(started).getNextStartedActivityForResult().intent.getAction());
        // The storage adapter is initialised: a missing remote file answers null, not "Not Init".
        MOM.ins().getCloudFileUrl("missing", 3);
        idle();
        // A null answer arrives at Unity as an empty body.
        assertEquals("", answer(3));
        assertTrue(logs("StorageManager").isEmpty());
    }
}
