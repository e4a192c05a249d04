package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config (a server): one active value.
 */
public interface FirebaseRemoteConfigValue {
    /**
     * Only asString here; Firebase also offers asDouble, asLong and asBoolean.
     */
    String asString();
}
