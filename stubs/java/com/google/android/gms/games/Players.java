package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games services: the players. One stand-in player is signed in.
 */
public class Players {
    public static final String CURRENT_PLAYER_ID = "player_me";

    /**
     * Fixed id here; the client is ignored.
     */
    public String getCurrentPlayerId(GoogleApiClient client) {
        return CURRENT_PLAYER_ID;
    }
}
