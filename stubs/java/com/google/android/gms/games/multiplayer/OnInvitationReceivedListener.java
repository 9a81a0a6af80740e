package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for Google Play Games services: receives invitations.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
