package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games services: a leaderboard's time span and collection.
 */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
