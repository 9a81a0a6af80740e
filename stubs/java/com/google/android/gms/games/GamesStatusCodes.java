package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games services: the status of a call.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
