package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games services' real-time rooms, played in process. A room is made at
 * once, of the player, the invited players and auto-matched stand-in players up to the criteria's
 * minimum. What other players do comes from a test's call and goes to the room config's listeners.
 */
public class RealTimeMultiplayer {
    /** A reliable message that the player sent. */
    public record Sent(byte[] data, String roomId, String recipientId) {
    }

    /** Set by a test: the status that creating or joining a room reports. */
    public int status = GamesStatusCodes.STATUS_OK;
    /** The rooms the player is in, and the messages the player sent: a test reads them. */
    public final List<Room> rooms = new ArrayList<>();
    public final List<Sent> sent = new ArrayList<>();
    private int roomCount;

    /**
     * When the status is OK, onRoomConnected follows onRoomCreated within this call, while Play
     * Games sends it later, once the peers have joined.
     */
    public void create(GoogleApiClient client, RoomConfig config) {
        List<String> players = new ArrayList<>();
        players.add(Players.CURRENT_PLAYER_ID);
        players.addAll(config.invitees);
        int autoMatched = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt("min_automatch_players");
        for (int i = 1; i <= autoMatched; i++) {
            players.add("auto_" + i);
        }
        Room room = open("room_" + ++roomCount, config, players);
        config.roomUpdateListener.onRoomCreated(status, room);
        connect(room);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Room room = open("room_" + config.invitationId, config, List.of("inviter_" + config.invitationId, Players.CURRENT_PLAYER_ID));
        config.roomUpdateListener.onJoinedRoom(status, room);
        connect(room);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        rooms.removeIf(room -> room.getRoomId().equals(roomId));
        // The room is left at once here, always with OK.
        listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }

    /**
     * The message is only recorded: the callback is never called, and the returned token is the
     * count of sent messages, so a send never reports failure.
     */
    public int sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData, String roomId, String recipientParticipantId) {
        sent.add(new Sent(messageData, roomId, recipientParticipantId));
        return sent.size();
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room", room.getRoomId())
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    /** A peer sends the player a message: a test's call. */
    public void receive(Room room, byte[] messageData) {
        room.config.messageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(messageData));
    }

    /** Peers drop out of the room: a test's call. */
    public void disconnectPeers(Room room, List<String> participantIds) {
        room.config.roomStatusUpdateListener.onPeersDisconnected(room, participantIds);
    }

    /** The player's own connection to the room drops: a test's call. */
    public void disconnect(Room room) {
        room.config.roomStatusUpdateListener.onDisconnectedFromRoom(room);
    }

    private Room open(String roomId, RoomConfig config, List<String> players) {
        Room room = new Room(roomId, config, players);
        if (status == GamesStatusCodes.STATUS_OK) {
            rooms.add(room);
        }
        return room;
    }

    private void connect(Room room) {
        if (status == GamesStatusCodes.STATUS_OK) {
            room.config.roomUpdateListener.onRoomConnected(status, room);
        }
    }
}
