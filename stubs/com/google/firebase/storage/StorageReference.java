package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * Replacement for Firebase Storage (a server): a path in the storage folder. A file's custom metadata
 * is kept beside it as JSON in "<name>.metadata"; asking for a missing file fails.
 */
public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    private File metadataFile() {
        return new File(file.getPath() + ".metadata");
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri, StorageMetadata metadata) {
        try {
            file.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(metadataFile().toPath(), new JSONObject(metadata.customMetadata).toString().getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<StorageMetadata> getMetadata() {
        try {
            JSONObject stored = new JSONObject(new String(Files.readAllBytes(metadataFile().toPath()), StandardCharsets.UTF_8));
            return Tasks.forResult(new StorageMetadata(stored));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Yields a file: Uri to the local copy, where the real library gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /**
     * A missing object fails here with FileNotFoundException, not with the StorageException the
     * real library raises.
     */
    public Task<Void> delete() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        file.delete();
        metadataFile().delete();
        return Tasks.forResult(null);
    }
}
