package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games services: one player's score on a leaderboard, with its rank.
 */
public class LeaderboardScore {
    private final long rank;
    private final String playerId;
    private final long rawScore;

    LeaderboardScore(long rank, String playerId, long rawScore) {
        this.rank = rank;
        this.playerId = playerId;
        this.rawScore = rawScore;
    }

    /** The stand-in's scores are plain values, so the frozen copy is the score itself. */
    public LeaderboardScore freeze() {
        return this;
    }

    String getPlayerId() {
        return playerId;
    }

    @Override
    public String toString() {
        return "#" + rank + " " + playerId + " " + rawScore;
    }
}
