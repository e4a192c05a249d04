package com.google.android.gms.games;

/**
 * Stand-in for Play Games Services (a sign-in service, not rebuilt here): whether the player is signed in.
 */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
