package com.dorrimex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends LaunchedApp {

    @Test
    public void fetchedValuesComeFirstThenTheManifestsMetaData() throws Exception {
        File values = File.createTempFile("remote-config", ".json");
        Files.write(values.toPath(), "{\"greeting\":\"hi\",\"CHANNEL_NAME\":\"Remote\",\"PRIVACY_URL\":\"\"}".getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        try {
            launch();
            MOM.ins().init(1);
            idle();
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        }
        JSONObject update = new JSONObject(sent("OnSendEvent Config.Update").get(0));
        assertEquals("hi", update.getString("greeting"));
        assertEquals(3, update.length());

        assertEquals("hi", MOM.ins().getConfig("greeting"));
        assertEquals("Remote", MOM.ins().getConfig("CHANNEL_NAME"));
        assertEquals("http://127.0.0.1/privacy.html", MOM.ins().getConfig("PRIVACY_URL"));
        assertNull(MOM.ins().getConfig("missing"));
        assertEquals("GooglePlay", MOM.ins().getChannelName());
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
