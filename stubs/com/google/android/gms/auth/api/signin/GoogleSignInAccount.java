package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here): a signed-in account; no ID token was asked
 * for, so it has none.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    /**
     * Always null; real accounts carry one after requestIdToken.
     */
    public String getIdToken() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
