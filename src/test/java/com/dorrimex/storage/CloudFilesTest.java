/*
 * Runs the launched app with FirebaseStorage.DIR_PROPERTY set to a new temporary directory and a
 * local JSON file to upload. One test uploads to saves/slot1 with a param string, then reads its
 * metadata, reads its URL and deletes it. The other test uses a missing local path and checks that
 * all four calls answer the empty string. Calls are made back to back, and a single idle() comes
 * before the asserts.
 */
package com.dorrimex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest extends LaunchedApp {
    private File local;

    @Before
    public void setUp() throws Exception {
        // Each test names a fresh directory in the property, set before launch(); tearDown clears
        // the property again.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, Files.createTempDirectory("storage").toString());
        local = File.createTempFile("save", ".json");
        Files.write(local.toPath(), "{\"stars\":3}".getBytes());
        launch();
    }

    @After
    public void tearDown() {
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    @Test
    public void uploadedFileHasItsParamMetadataAndUrlUntilDeleted() throws Exception {
        // Upload, metadata and URL are called before one idle(). Metadata and URL still find the
        // file, so they take effect in call order.
        MOM.ins().uploadCloudFile("saves/slot1", local.getPath(), "{\"level\":3}", 1);
        MOM.ins().getCloudFileMetadata("saves/slot1", 2);
        MOM.ins().getCloudFileUrl("saves/slot1", 3);
        idle();
        assertEquals("{\"Status\":true}", answer(1));
        // The metadata answer is the param string given to the upload, unchanged.
        assertEquals("{\"level\":3}", answer(2));
        String url = new JSONObject(answer(3)).getString("Url");
        // Url is read from the JSON answer and must be a file: URL ending in the remote path.
        assertTrue(url, url.startsWith("file:") && url.endsWith("/saves/slot1"));

        MOM.ins().deleteCloudFile("saves/slot1", 4);
        idle();
        assertEquals("{\"Status\":true}", answer(4));
    }

    @Test
    public void aMissingLocalOrRemoteFileAnswersNull() {
        // Only the local path is missing. The upload answers empty, and the remote path then has
        // no file for the other three calls.
        MOM.ins().uploadCloudFile("saves/slot2", local.getPath() + ".missing", "{}", 1);
        MOM.ins().getCloudFileMetadata("saves/slot2", 2);
        MOM.ins().getCloudFileUrl("saves/slot2", 3);
        MOM.ins().deleteCloudFile("saves/slot2", 4);
        idle();
        // Each of callbacks 1 to 4 answers the empty string, not a status object.
        for (int cb = 1; cb <= 4; cb++) {
            assertEquals("", answer(cb));
        }
    }
}
