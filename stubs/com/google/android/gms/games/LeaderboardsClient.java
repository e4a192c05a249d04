package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games Services (a sign-in service, not rebuilt here): the leaderboard screens' intents name the
 * board they show; submitted scores are kept in SUBMITTED_SCORES, by board.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final Map<String, Long> SUBMITTED_SCORES = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Log.i("PlayGames", "leaderboard intent " + leaderboardId);
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
        // Keeps the last score; Play Games keeps the player's best.
        SUBMITTED_SCORES.put(leaderboardId, score);
    }
}
