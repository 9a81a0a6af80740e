/*
 * Drives real-time multiplayer through the paths native code and the Play Games screens use. A
 * room is made in one of three ways: from a quick game, from the select-players screen's result,
 * or from an invitation chosen in the inbox. Each test then checks the room in the stub's rooms
 * list and what reached native code. MainActivity is launched and signed in before each test, so
 * the first native call is always the sign-in report.
 */
package com.bramevia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs 8 to 15: real-time rooms and invitations. */
public class RoomTest extends JobTest {
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = Start.launch(Start.launcherIntent());
    }

    /**
     * The stub's rooms list starts empty for each test, so the new room is at index 0.
     */
    private Room quickGame() throws Exception {
        callFromNative(MainActivity.class, "gpgQuickGame");
        return Games.RealTimeMultiplayer.rooms.get(0);
    }

    // The select players screen's result: a friend invited, one player auto-matched.
    private Room gameWithFriend() {
        // These extras are what onActivityResult reads for RC_SELECT_PLAYERS: the invited ids and
        // the auto-match bounds.
        Intent selected = new Intent()
                .putStringArrayListExtra("players", new ArrayList<>(List.of("friend")))
                .putExtra("min_automatch_players", 1)
                .putExtra("max_automatch_players", 1);
        activity.onActivityResult(MainActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK, selected);
        return Games.RealTimeMultiplayer.rooms.get(0);
    }

    private void chooseInvitation(int result, String invitationId) {
        // The chosen invitation travels as the invitation extra, which MainActivity reads to join
        // its room.
        Intent chosen = new Intent().putExtra("invitation", new Invitation(invitationId));
        activity.onActivityResult(MainActivity.RC_INVITATION_INBOX, result, chosen);
    }

    @Test
    public void quickGameMatchesOneOpponentAndStartsFromTheWaitingRoom() throws Exception {
        Room room = quickGame();

        assertEquals(1, room.getVariant());
        // A quick game must open the waiting room under RC_WAITING_ROOM before the game can start.
        assertEquals(MainActivity.RC_WAITING_ROOM, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The participants are the player and one auto-matched opponent, with the player's own id
        // first.
        assertEquals("nativeOnRoomComplete(p_player_me, [p_player_me, p_auto_1])", lastNativeCall());
        // Only the waiting room's RESULT_OK starts the game, reported as onStartGame.
        activity.onActivityResult(MainActivity.RC_WAITING_ROOM, Activity.RESULT_OK, null);
        assertEquals("onStartGame()", lastNativeCall());
    }

    @Test
    public void selectedPlayersAreInvitedToANewRoom() {
        // The player, the invited friend and one auto-matched player, in that order.
        assertEquals(List.of("p_player_me", "p_friend", "p_auto_1"), gameWithFriend().getParticipantIds());
    }

    @Test
    public void anInvitationOpensTheInboxWhoseChoiceJoinsItsRoom() {
        // An incoming invitation alone opens the inbox screen.
        Games.Invitations.invite("inv1");
        assertEquals(MainActivity.RC_INVITATION_INBOX, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A cancelled choice must join nothing, so the rooms list stays empty.
        chooseInvitation(Activity.RESULT_CANCELED, "inv1");
        assertTrue(Games.RealTimeMultiplayer.rooms.isEmpty());
        chooseInvitation(Activity.RESULT_OK, "inv1");
        assertEquals("room_inv1", Games.RealTimeMultiplayer.rooms.get(0).getRoomId());
        // The inviter comes first here, unlike rooms the player creates.
        assertEquals("nativeOnRoomComplete(p_player_me, [p_inviter_inv1, p_player_me])", lastNativeCall());
    }

    @Test
    public void onlyTheSavedInvitationsRemovalClearsIt() throws Exception {
        Games.Invitations.invite("inv1");
        // Removing a different invitation id must leave the saved one in place.
        Games.Invitations.remove("inv2");
        assertEquals("inv1", field(RoomMgr.class, MainActivity.roomMgr, "incomingInvitationId"));
        Games.Invitations.remove("inv1");
        assertNull(field(RoomMgr.class, MainActivity.roomMgr, "incomingInvitationId"));
    }

    @Test
    public void sendBytesSendsSendSizeBytesToEachPeerOnceTheRoomConnects() throws Exception {
        // sendBuf and sendSize are static, and sendSize is a one-element array, so the test fills
        // in two bytes as native code would before calling sendBytes.
        byte[] sendBuf = (byte[]) field(RoomMgr.class, null, "sendBuf");
        sendBuf[0] = 1;
        sendBuf[1] = 2;
        ((int[]) field(RoomMgr.class, null, "sendSize"))[0] = 2;
        // With no room yet, sendBytes reports false and sends nothing.
        assertEquals(false, callFromNative(RoomMgr.class, "sendBytes"));

        gameWithFriend();
        // Once the room connects, the two bytes go once to each other participant, friend then
        // auto-match, and never to the player.
        assertEquals(true, callFromNative(RoomMgr.class, "sendBytes"));
        List<RealTimeMultiplayer.Sent> sent = Games.RealTimeMultiplayer.sent;
        assertEquals(2, sent.size());
        assertEquals("p_friend", sent.get(0).recipientId());
        assertEquals("p_auto_1", sent.get(1).recipientId());
        assertEquals("room_1", sent.get(1).roomId());
        assertArrayEquals(new byte[] {1, 2}, sent.get(1).data());
    }

    @Test
    public void aPeersMessageGoesToNative() throws Exception {
        // Bytes delivered to the quick game's room reach native code as they are.
        Games.RealTimeMultiplayer.receive(quickGame(), new byte[] {4, 5});
        assertEquals("nativeMessageReceived([4, 5])", lastNativeCall());
    }

    @Test
    public void leaveRoomLeavesTheRoom() throws Exception {
        quickGame();
        callFromNative(RoomMgr.class, "leaveRoom");
        assertTrue(Games.RealTimeMultiplayer.rooms.isEmpty());
    }

    @Test
    public void peersGoneAndOwnDropAreReported() {
        Room room = gameWithFriend();
        // The friend's drop reports the dropped ids and a count, while the player's own disconnect
        // is a separate nativeOnDisconnect.
        Games.RealTimeMultiplayer.disconnectPeers(room, List.of("p_friend"));
        assertEquals("nativePeersDisconnected([p_friend], 2)", lastNativeCall());
        Games.RealTimeMultiplayer.disconnect(room);
        assertEquals("nativeOnDisconnect()", lastNativeCall());
    }

    @Test
    public void aFailedRoomReportsItsStatusAndShowsNoWaitingRoom() throws Exception {
        // A nonzero status makes both creating and joining fail. Each reports the status once, and
        // no waiting room is started; the join is tried without any invitation having arrived.
        Games.RealTimeMultiplayer.status = 7000;
        callFromNative(MainActivity.class, "gpgQuickGame");
        chooseInvitation(Activity.RESULT_OK, "inv1");

        assertEquals(List.of("onConnectedOK(null)", "nativeOnError(7000)", "nativeOnError(7000)"), nativeCalls());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
