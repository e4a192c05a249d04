package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services (a sign-in service, not rebuilt here): the player is not signed in until signIn,
 * which succeeds.
 */
public class GamesSignInClient {
    private static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    /**
     * Always succeeds, with no sign-in screen.
     */
    public Task<AuthenticationResult> signIn() {
        Log.i("PlayGames", "signIn");
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
