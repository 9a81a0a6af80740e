package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/**
 * Stand-in for Google Play Games services. Its parts play the Play Games server in process; a test
 * may replace them to start from an empty server.
 */
public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static Players Players = new Players();
    public static Invitations Invitations = new Invitations();
    public static Leaderboards Leaderboards = new Leaderboards();
    public static RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
}
