package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games services: a real-time room. A player's participant id in it is
 * "p_" and the player id.
 */
public class Room {
    private final String roomId;
    final RoomConfig config;
    private final ArrayList<String> participantIds = new ArrayList<>();

    Room(String roomId, RoomConfig config, List<String> playerIds) {
        this.roomId = roomId;
        this.config = config;
        for (String playerId : playerIds) {
            // Real Play Games participant ids are assigned by the server, not built from player
            // ids as here.
            participantIds.add("p_" + playerId);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public int getVariant() {
        return config.variant;
    }

    public ArrayList<String> getParticipantIds() {
        return new ArrayList<>(participantIds);
    }

    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<>();
        for (String participantId : participantIds) {
            participants.add(new Participant(participantId));
        }
        return participants;
    }

    public String getParticipantId(String playerId) {
        String participantId = "p_" + playerId;
        return participantIds.contains(participantId) ? participantId : null;
    }

    @Override
    public String toString() {
        return "Room{" + roomId + " " + participantIds + "}";
    }
}
