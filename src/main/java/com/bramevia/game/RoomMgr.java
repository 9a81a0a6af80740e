/*
 * Connects the Google Play Games real-time multiplayer room to native game code. Room callbacks
 * save the room ID, the participant list and the local participant ID, pass successes and error
 * statuses to native methods, and open the waiting-room and invitation-inbox screens through the
 * Activity. Native code calls the static sendBytes and leaveRoom methods, which reach the most
 * recently built instance through a weak reference. Sending works only after onRoomConnected has
 * stored the participants, and leaving clears that state again. Incoming messages go straight to
 * native code as byte arrays.
 */
package com.bramevia.game;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.bramevia.engine.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class RoomMgr
    implements
    RoomUpdateListener,
    RealTimeMessageReceivedListener,
    RoomStatusUpdateListener,
    OnInvitationReceivedListener {
    
    static private final String TAG = "Room";
    
    /**
     * Holds outgoing message bytes; sendBytesImpl copies only the first sendSize[0] bytes at send
     * time, so the buffer can be reused between sends.
     */
    @SuppressWarnings("unused")
    private static byte[] sendBuf = new byte[1400];
    /**
     * One-element holder for the message length in sendBuf; a length above 1400 gives a
     * zero-padded copy, and a negative one throws, which sendBytes catches and turns into false.
     */
    @SuppressWarnings("unused")
    private static int[] sendSize = new int[1];
    
    /**
     * Lets the static native entry points reach an instance without keeping it alive; once the
     * instance is collected, sends return false and leaves do nothing.
     */
    static private WeakReference<RoomMgr> self;
    
    /**
     * Set when a room is created or connected and cleared by implLeaveRoom; both sends and leaving
     * use it as the room key.
     */
    private String roomId = null;
    
    /**
     * Holds the latest invitation ID until the service reports that same invitation removed.
     */
    private String incomingInvitationId = null;
    
    /**
     * Set only in onRoomConnected, together with participantSelf; sendBytesImpl refuses to send
     * while either is null.
     */
    private ArrayList<Participant> participants = null;
    
    private String participantSelf = null;
    
    private final Activity context;
    
    private final GoogleApiClient googleApiClient;
    
    /**
     * Each new instance replaces the static reference, so later native calls go to the newest
     * manager.
     */
    RoomMgr( Activity context, GoogleApiClient googleApiClient ) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        
        self = new WeakReference<RoomMgr>( this );
    }
    
    @Override
    public void onRoomCreated( int statusCode, Room room ) {
        // On failure nothing is stored; only the status reaches native code.
        if ( statusCode != GamesStatusCodes.STATUS_OK ) {
            Log.e( TAG, "*** Error: onRoomCreated, status " + statusCode );
            showGameError( statusCode );
            return;
        }
        
        // save room ID so we can leave cleanly before the game starts.
        roomId = room.getRoomId();
        
        showWaitingRoom( room );
    }
    
    @Override
    public void onRoomConnected( int statusCode, Room room ) {
        Log.d( TAG, "onRoomConnected(" + statusCode + ", " + room + ")" );
        if ( statusCode != GamesStatusCodes.STATUS_OK ) {
            Log.e( TAG, "*** Error: onRoomConnected, status " + statusCode );
            showGameError( statusCode );
            return;
        }
        
        // Saved here as well because onJoinedRoom does not store it, so a room joined by
        // invitation can still be left.
        roomId = room.getRoomId();
        participants = room.getParticipants();
        
        // Maps the signed-in player's ID to this room's participant ID, which sendBytesImpl uses
        // to skip the local player.
        final String participantSelfLocal = room.getParticipantId(
            Games.Players.getCurrentPlayerId( googleApiClient )
            );
        
        final ArrayList<String> participantIds = room.getParticipantIds();
        
        // Copies the IDs into a plain array for the native call, in the same order; for example,
        // IDs [a, b, c] become a three-element array.
        final String[] pl = new String[ participantIds.size() ];
        for ( int i = 0; i < pl.length; ++i ) {
            pl[ i ] = participantIds.get( i );
        }
        
        nativeOnRoomComplete( participantSelfLocal, pl );
        
        // sendBytesImpl can only succeed after this assignment, because it needs both participants
        // and participantSelf.
        participantSelf = participantSelfLocal;
    }
    
    @Override
    public void onJoinedRoom( int statusCode, Room room ) {
        Log.d( TAG, "onJoinedRoom(" + statusCode + ", " + room + ")" );
        if ( statusCode != GamesStatusCodes.STATUS_OK ) {
            Log.e( TAG, "*** Error: onRoomConnected, status " + statusCode );
            showGameError( statusCode );
            return;
        }
        
        // A room joined by invitation shows the same waiting room as a created one.
        showWaitingRoom( room );
    }
    
    @Override
    public void onLeftRoom( int statusCode, String roomId ) {
        Log.i( TAG, "left " + roomId );
    }
    
    @Override
    public void onRoomConnecting( Room room ) {
        Log.i( TAG, "onRoomConnecting " + room.toString() );
    }
    
    @Override
    public void onRoomAutoMatching( Room room ) {
        Log.i( TAG, "onRoomAutoMatching " + room.toString() );
    }
    
    @Override
    public void onPeerInvitedToRoom( Room room, List<String> peerIds ) {
        Log.i( TAG, "onPeerInvitedToRoom " + room.toString() );
    }
    
    @Override
    public void onPeerLeft( Room room, List<String> peerIds ) {}
    
    @Override
    public void onPeerDeclined( Room room, List<String> peerIds ) {}
    
    @Override
    public void onPeerJoined( Room room, List<String> peerIds ) {}
    
    @Override
    public void onPeersConnected( Room room, List<String> peers ) {}
    
    @Override
    public void onConnectedToRoom( Room room ) {}
    
    @Override
    public void onDisconnectedFromRoom( Room room ) {
        // Only native code is told; roomId and the participant state stay as they were until a
        // leave.
        nativeOnDisconnect();
    }
    
    @Override
    public void onPeersDisconnected( Room room, List<String> peerIds ) {
        // number of participants still in the room
        final int peerCount = room.getParticipantIds().size() - peerIds.size();
        
        // For example, a room listing 4 IDs with 1 disconnected peer gives peerCount 3, passed
        // along with the disconnected IDs.
        nativePeersDisconnected( peerIds, peerCount );
    }
    
    @Override
    public void onP2PConnected( String participantId ) {
    }
    
    @Override
    public void onP2PDisconnected( String participantId ) {
    }
    
    private native void nativePeersDisconnected( List<String> peers, final int peerCount );
    
    // Shows the waiting room, which waits for every participant; its RESULT_OK starts the game.
    private void showWaitingRoom( Room room ) {
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent( googleApiClient, room, Integer.MAX_VALUE );
        // The result goes back to the activity under request code RC_WAITING_ROOM.
        context.startActivityForResult( i, MainActivity.RC_WAITING_ROOM );
    }
    
    // Reports the error status to native code
    private void showGameError( int status ) {
        nativeOnError( status );
    }
    
    private native void nativeOnError( int status );
    
    private native void nativeOnRoomComplete( String participantSelf, final String[] participantIds );
    
    private native void nativeMessageReceived( byte[] buf );
    
    private native void nativeOnDisconnect();
    
    @Override
    public void onInvitationReceived( Invitation invitation ) {
        // save the invitation
        incomingInvitationId = invitation.getInvitationId();
        
        // Each new invitation overwrites the saved ID and opens the inbox, where the player picks
        // which invitation to take.
        showInvitationInbox();
    }
    
    @Override
    public void onInvitationRemoved( String invitationId ) {
        // Clears only the matching saved invitation; with "x" saved, removing "y" leaves "x" in
        // place.
        if ( ( incomingInvitationId != null ) && incomingInvitationId.equals( invitationId ) ) {
            incomingInvitationId = null;
        }
    }
    
    // Opens the invitation inbox
    private void showInvitationInbox() {
        Intent i = Games.Invitations.getInvitationInboxIntent( googleApiClient );
        context.startActivityForResult( i, MainActivity.RC_INVITATION_INBOX );
    }
    
    public void acceptInviteToRoom( String invitationId ) {
        // accept the invitation
        Log.d( TAG, "Accepting invitation: " + invitationId );
        
        // This object is passed as the update, message and status listener, so join results come
        // back to onJoinedRoom and onRoomConnected in this class.
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder( this );
        roomConfigBuilder.setInvitationIdToAccept( invitationId )
            .setMessageReceivedListener( this )
            .setRoomStatusUpdateListener( this );
        RoomConfig roomConfig = roomConfigBuilder.build();
        
        Games.RealTimeMultiplayer.join( googleApiClient, roomConfig );
    }
    
    @SuppressWarnings("unused")
    // called from native
    private static boolean sendBytes() {
        
        // Static so native code needs no object reference; any Throwable is printed and reported
        // as false so nothing is thrown into the native caller.
        final RoomMgr self = RoomMgr.self == null
            ? null
            : RoomMgr.self.get();
        
        boolean result = false;
        
        try {
            result = self == null
                ? false
                : self.sendBytesImpl();
        }
        catch ( Throwable e ) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    private boolean sendBytesImpl() {
        boolean result = false;
        
        if ( participants != null && participantSelf != null ) {
            
            // One copy is shared by every send; for example, sendSize[0] = 12 with three
            // participants sends the same 12 bytes twice, skipping the local participant.
            byte[] message = Arrays.copyOf( sendBuf, sendSize[ 0 ] );
            
            for ( Participant p : participants ) {
                if ( ! p.getParticipantId().equals( participantSelf ) ) {
                    // Reliable delivery with a null callback, so per-peer send outcomes are not
                    // reported here.
                    Games.RealTimeMultiplayer.sendReliableMessage(
                        googleApiClient, null, message, roomId, p.getParticipantId()
                        );
                }
            }
            
            // True means the loop ran, not that any peer received the data; with only the local
            // participant listed it is true and nothing is sent.
            result = true;
        }
        
        return result;
    }
    
    @Override
    public void onRealTimeMessageReceived( RealTimeMessage realTimeMessage ) {
         byte[] data = realTimeMessage.getMessageData();
        
        // The payload goes to native code unchanged; the sender's ID is not passed along.
        nativeMessageReceived( data );
        
    }
    
    @SuppressWarnings("unused")
    // called from native
    private static void leaveRoom() {
        // Does nothing when no live instance exists; any Throwable from leaving is printed, not
        // thrown into native code.
        final RoomMgr self = RoomMgr.self == null
            ? null
            : RoomMgr.self.get();
        
        if ( self != null ) {
            try {
                self.implLeaveRoom();
            }
            catch ( Throwable e ) {
                e.printStackTrace();
            }
        }
    }
    
    private void implLeaveRoom() {
        // Skips null or empty IDs, so a call before any room is recorded makes no service request.
        if ( roomId != null && !"".equals( roomId ) ) {
            // Passing this as the listener sends the leave result to onLeftRoom, which logs it.
            Games.RealTimeMultiplayer.leave( this.googleApiClient, this, roomId );
            // Once left, sends return false and a second leave does nothing.
            roomId = null;
            participants = null;
            participantSelf = null;
        }
    }
}
