package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games services: what a room is made of and who hears of it.
 */
public class RoomConfig {
    RoomUpdateListener roomUpdateListener;
    RealTimeMessageReceivedListener messageReceivedListener;
    RoomStatusUpdateListener roomStatusUpdateListener;
    final List<String> invitees = new ArrayList<>();
    Bundle autoMatchCriteria;
    int variant = -1;
    String invitationId;

    /**
     * A null listener passes here; the real builder rejects it.
     */
    public static Builder builder(RoomUpdateListener listener) {
        Builder builder = new Builder();
        builder.config.roomUpdateListener = listener;
        return builder;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static class Builder {
        private final RoomConfig config = new RoomConfig();

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder addPlayersToInvite(List<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            // Each build() returns the builder's one config, so later setter calls alter it; the
            // real builder builds a fresh config.
            return config;
        }
    }
}
