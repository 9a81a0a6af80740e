/*
 * Checks the score calls native code makes against the in-process leaderboard stub. Every test
 * starts signed in, with the MMR leaderboard id taken from the launched activity's resources.
 */
package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramevia.game.castlewars2.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs 5 to 7: submit a score, own rating, top ratings. */
public class LeaderboardTest extends JobTest {
    private String leaderboardId;

    @Before
    public void signIn() {
        leaderboardId = Start.launch(Start.launcherIntent()).getString(R.string.mmr_rating);
    }

    @Test
    public void commitScoreKeepsTheBestScoreOnTheMmrLeaderboard() throws Exception {
        // The score 120 is submitted before 80, and only 120 must remain as the player's entry, so
        // a lower later score does not replace a higher one.
        callFromNative(MainActivity.class, "commitScore", 120L);
        callFromNative(MainActivity.class, "commitScore", 80L);

        List<String> top = new ArrayList<>();
        // The callback must run before the assertion below, since the list is read right after
        // this call.
        Games.Leaderboards.loadTopScores(null, leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC, 10, true)
                .setResultCallback(result -> top.add(result.getScores().get(0).toString()));
        assertEquals(List.of("#1 player_me 120"), top);
    }

    @Test
    public void loadCurrentScoreReportsTheOwnRankedScoreOrNull() throws Exception {
        // This first call comes before any score exists and must report null.
        callFromNative(MainActivity.class, "loadCurrentScore");
        // Own score 300 below player_2's 500 ranks the player second, which is why #2 is reported.
        Games.Leaderboards.submitScore(leaderboardId, Players.CURRENT_PLAYER_ID, 300);
        Games.Leaderboards.submitScore(leaderboardId, "player_2", 500);
        callFromNative(MainActivity.class, "loadCurrentScore");

        assertEquals(List.of("onConnectedOK(null)", "nativeSelfRatingReceived(null)",
                "nativeSelfRatingReceived(#2 player_me 300)"), nativeCalls());
    }

    @Test
    public void loadMMRRatingReportsTheTop30HighestFirst() throws Exception {
        // Thirty-one players score 10 to 310; the top 30 highest first runs from player_31 at 310
        // down to player_2 at 20, and player_1 at 10 is dropped.
        for (int i = 1; i <= 31; i++) {
            Games.Leaderboards.submitScore(leaderboardId, "player_" + i, i * 10);
        }
        callFromNative(MainActivity.class, "loadMMRRating");

        String ratings = lastNativeCall();
        assertTrue(ratings, ratings.startsWith("nativeRatingsReceived([#1 player_31 310, #2 player_30 300, "));
        assertTrue(ratings, ratings.endsWith(", #30 player_2 20])"));
    }
}
