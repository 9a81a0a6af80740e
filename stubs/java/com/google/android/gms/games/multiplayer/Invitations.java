package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games services' invitations, played in process: what other players do
 * comes from a test's call and goes to the registered listener while its client is connected.
 */
public class Invitations {
    private OnInvitationReceivedListener listener;
    private GoogleApiClient client;

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        this.listener = listener;
        this.client = client;
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    /** Another player invites the signed-in player: a test's call. */
    public void invite(String invitationId) {
        if (listener != null && client.isConnected()) {
            listener.onInvitationReceived(new Invitation(invitationId));
        }
    }

    /** The invitation is withdrawn: a test's call. */
    public void remove(String invitationId) {
        if (listener != null && client.isConnected()) {
            listener.onInvitationRemoved(invitationId);
        }
    }
}
