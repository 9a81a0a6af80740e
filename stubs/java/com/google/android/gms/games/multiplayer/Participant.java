package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games services: a player in a room.
 */
public class Participant {
    private final String participantId;

    public Participant(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantId() {
        return participantId;
    }
}
