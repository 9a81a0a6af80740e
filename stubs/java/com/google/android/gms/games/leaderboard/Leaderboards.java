package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services' leaderboards, played in process: each leaderboard keeps
 * the best score of each player. Other players' scores come from a test's call.
 */
public class Leaderboards {
    public interface LoadPlayerScoreResult {
        LeaderboardScore getScore();
    }

    public interface LoadScoresResult {
        LeaderboardScoreBuffer getScores();
    }

    // leaderboard id -> player id -> best score
    private final Map<String, Map<String, Long>> scores = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        submitScore(leaderboardId, Players.CURRENT_PLAYER_ID, score);
    }

    /** Another player's score: a test's call. */
    public void submitScore(String leaderboardId, String playerId, long score) {
        // Higher scores always win here, while Play Games also has leaderboards where the lower
        // score is better.
        scores.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(playerId, score, Math::max);
    }

    /**
     * The time span and collection are ignored here: every query reads one table of best scores,
     * while Play Games keeps one for each time span and collection.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
        LeaderboardScore own = null;
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getPlayerId().equals(Players.CURRENT_PLAYER_ID)) {
                own = score;
            }
        }
        final LeaderboardScore result = own;
        return new PendingResult<>(() -> result);
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId,
            int timeSpan, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        LeaderboardScoreBuffer top = new LeaderboardScoreBuffer(ranked.subList(0, Math.min(maxResults, ranked.size())));
        return new PendingResult<>(() -> top);
    }

    // The leaderboard's scores, highest first, ranked from 1.
    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(scores.getOrDefault(leaderboardId, Map.of()).entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            ranked.add(new LeaderboardScore(ranked.size() + 1, entry.getKey(), entry.getValue()));
        }
        return ranked;
    }
}
