package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Google Play Games services: receives peers' messages.
 */
public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
