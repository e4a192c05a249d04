package com.google.firebase.appcheck.playintegrity;

/**
 * Stand-in for Firebase App Check's Play Integrity provider.
 */
public class PlayIntegrityAppCheckProviderFactory {
    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return new PlayIntegrityAppCheckProviderFactory();
    }
}
