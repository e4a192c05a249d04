package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games Services (a sign-in service, not rebuilt here): hands out its clients.
 */
public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
