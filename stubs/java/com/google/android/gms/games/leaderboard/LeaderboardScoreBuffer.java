package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Stand-in for Google Play Games services: the scores that a leaderboard query gives.
 */
public class LeaderboardScoreBuffer {
    private List<LeaderboardScore> scores;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    public void release() {
        scores = List.of();
    }
}
