/*
 * Checks MOM's config lookup. Fetched values arrive in one Config.Update event and win over the
 * manifest's meta-data, an empty fetched value falls back to the manifest, and an unknown key
 * answers null. Without fetched values, init sends no update and the manifest answers.
 */
package com.dorrimex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends LaunchedApp {

    @Test
    public void fetchedValuesComeFirstThenTheManifestsMetaData() throws Exception {
        launch();
        initFetching("{\"greeting\":\"hi\",\"CHANNEL_NAME\":\"Remote\",\"PRIVACY_URL\":\"\"}");
        JSONObject update = new JSONObject(sent("OnSendEvent Config.Update").get(0));
        assertEquals("hi", update.getString("greeting"));
        assertEquals(3, update.length());

        assertEquals("hi", MOM.ins().getConfig("greeting"));
        assertEquals("Remote", MOM.ins().getConfig("CHANNEL_NAME"));
        assertEquals("http://127.0.0.1/privacy.html", MOM.ins().getConfig("PRIVACY_URL"));
        assertNull(MOM.ins().getConfig("missing"));
        // getChannelName answers "GooglePlay" although CHANNEL_NAME was fetched as "Remote", so it
        // does not read the fetched value.
        assertEquals("GooglePlay", MOM.ins().getChannelName());
        // The full config holds five entries: the three fetched keys plus two others.
        assertEquals(5, MOM.ins().getConfig().length());
    }

    @Test
    public void withoutFetchedValuesThereIsNoUpdateAndTheManifestAnswers() {
        launch();
        MOM.ins().init(1);
        idle();
        assertTrue(sent("OnSendEvent Config.Update").isEmpty());
        assertEquals("http://127.0.0.1/terms.html", MOM.ins().getConfig("TERMS_URL"));
    }
}
