package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for Google Play Games services: a message from a peer in a room.
 */
public class RealTimeMessage {
    private final byte[] messageData;

    /**
     * Carries no sender id, unlike Play Games.
     */
    RealTimeMessage(byte[] messageData) {
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
