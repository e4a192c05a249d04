package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replacement for Firebase Storage (a server): a file's custom metadata.
 */
public class StorageMetadata {
    final Map<String, String> customMetadata = new HashMap<>();

    StorageMetadata() {
    }

    StorageMetadata(JSONObject stored) {
        for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
            String key = it.next();
            customMetadata.put(key, stored.optString(key));
        }
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
