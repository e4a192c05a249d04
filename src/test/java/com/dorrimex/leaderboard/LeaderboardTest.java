/*
 * Runs the launched app under Robolectric and drives leaderboards through MOM. A score reported
 * before any show call is not submitted. Showing a mapped id starts a screen for result with
 * request code 9004 and the mapped board id. After that, only mapped scores are submitted, and an
 * unmapped show opens all boards. With the leaderboard map removed from the manifest metadata,
 * init still answers.
 */
package com.dorrimex.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends LaunchedApp {

    @Test
    public void showingSignsInFirstThenOpensTheMappedBoardAndScoresAreSubmittedWhenSignedIn() {
        launch();
        MOM.ins().init(1);
        MOM.ins().initLeaderboard();
        idle();
        MOM.ins().reportLeaderboard("best", "900");
        idle();
        // Nothing is stored under board_best_score for the 900 report, which is made before any
        // show call.
        assertFalse(LeaderboardsClient.SUBMITTED_SCORES.containsKey("board_best_score"));

        MOM.ins().showLeaderboard("best");
        idle();
        // Each getNextStartedActivityForResult call takes the next screen not yet taken, so the
        // later call for all gets the all-boards intent and not this one.
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, board.requestCode);
        assertEquals("board_best_score", board.intent.getStringExtra("leaderboardId"));

        MOM.ins().reportLeaderboard("best", "1200");
        MOM.ins().reportLeaderboard("unmapped", "5");
        idle();
        // Only the 1200 report is stored; the unmapped report adds no entry, which the size of 1
        // checks.
        assertEquals(Long.valueOf(1200), LeaderboardsClient.SUBMITTED_SCORES.get("board_best_score"));
        assertEquals(1, LeaderboardsClient.SUBMITTED_SCORES.size());

        // An id the manifest does not map opens all boards.
        MOM.ins().showLeaderboard("unmapped");
        idle();
        ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, all.intent.getAction());
        assertNull(all.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void initAnswersWithoutALeaderboardMap() {
        launch();
        // Removes the google.play.leaderboards entry from the installed package's manifest
        // metadata after launch() and before init, so init runs with no leaderboard map.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("google.play.leaderboards");
        MOM.ins().init(1);
        idle();
        // The answer is passed as the assertion message, so a failure shows what init sent.
        assertTrue(answer(1), answer(1).startsWith("{\"Config\""));
    }
}
