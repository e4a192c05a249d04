package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replacement for Firebase Remote Config (a server): a fetch reads the values from the JSON file that the
 * system property firebase.remoteconfig.file names and activates them; with no such file it fails.
 * Before that, every value is missing: "" as a string, 0 as a number.
 */
public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Settings are ignored here, while the real library applies the fetch interval and timeout.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Yields true on every successful read, even when the values are unchanged; the real call
     * yields false when nothing new was activated.
     */
    public Task<Boolean> fetchAndActivate() {
        try {
            JSONObject fetched = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty(FILE_PROPERTY))), StandardCharsets.UTF_8));
            active.clear();
            for (Iterator<String> it = fetched.keys(); it.hasNext(); ) {
                String key = it.next();
                active.put(key, fetched.get(key).toString());
            }
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (final Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue() {
                @Override
                public String asString() {
                    return entry.getValue();
                }
            });
        }
        return all;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
