/*
 * Writes a JSON file under the app's files directory and checks two things for this authority.
 * First, FileProvider maps the file to a content URI under the "files" path segment. Second, the
 * content resolver serves the same bytes back from that URI.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void aFileUnderTheConfiguredPathIsServedByContentUri() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "share/save.json");
        // The share directory does not exist in a fresh test environment, so its parents are
        // created before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"level\":3}".getBytes(StandardCharsets.UTF_8));

        Uri uri = FileProvider.getUriForFile(app, "com.dorrimex.nonogram.jigsaw.fileprovider", file);
        assertEquals("content://com.dorrimex.nonogram.jigsaw.fileprovider/files/share/save.json", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("{\"level\":3}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
