/*
 * Runs the game's activity: it signs in to Google Play Games, builds real-time multiplayer rooms,
 * reads and writes the rating leaderboard, and passes results to native methods. onCreate stores
 * the instance in the static self and builds the static GoogleApiClient and RoomMgr, which the
 * static helpers below depend on, so those must run only after onCreate. Store and sign-in flows
 * started elsewhere report back through onActivityResult, which dispatches on the request code.
 * Sign-in failures are resolved at most once at a time, guarded by mResolvingConnectionFailure
 * until the sign-in result arrives.
 */
package com.bramevia.game;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.bramevia.game.castlewars2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity: connects to Google Play Games Services, handles real-time
 * multiplayer rooms, leaderboards and in-app purchase results, and forwards
 * the results to native code.
 */
public class MainActivity extends com.bramevia.engine.Activity
       implements GoogleApiClient.ConnectionCallbacks,
                  GoogleApiClient.OnConnectionFailedListener {

    /**
     * Serves as the room, message, status and invitation listener for every room this activity
     * creates or joins.
     */
    static RoomMgr roomMgr;
    /**
     * Set before super.onCreate so static helpers and GameApplication.buySku can reach the current
     * activity.
     */
    static MainActivity self;
    // Client used to interact with Google APIs.
    static GoogleApiClient googleApiClient;
    // Are we currently resolving a connection failure?
    boolean mResolvingConnectionFailure = false;

    // Sign-in mode passed to GoogleApiClient.connect()
    public static final int SIGN_IN_MODE = 1;

    // Log tag
    static final String TAG = "MainActivity";
  
    
    
    public MainActivity() {
    }
    public native void onConnectedOK(@Nullable Bundle bundle);
    public native void onConnectFailed();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Each new activity instance replaces the previous one here.
    	self = this;
        super.onCreate(savedInstanceState);

        // Keep the screen on and run fullscreen
        getWindow().setFlags(-1,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any earlier client is replaced here, and RoomMgr is built with this one.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        Log.i(TAG, "mGoogleApiClient=" + googleApiClient);
        roomMgr = new RoomMgr(this, googleApiClient);

        Intent intent = getIntent();
        // When launched with the test-loop action, runs the numbered scenario in native code and
        // skips automatic sign-in.
        if ("com.google.intent.action.TEST_LOOP".equals(intent.getAction())){
            int scenario = intent.getIntExtra("scenario", 0);
            // Run the test scenario.
            onAndroidTest(scenario);
        } else {
            // Attempt to sign in to Google Play Games Services automatically
            googleApiClient.connect(SIGN_IN_MODE);
        }

    }

    @Override
    public void onDestroy() {
        // The client is static: only the activity that built it disconnects it.
        if (self == this) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }
    
    /**
     * Connects to Google Play Games Services if not connected yet.
     */
    public static void gpgConnect(){
        try {
            // Skips the call when already connected; errors, including a client not yet built, are
            // only printed.
            if (googleApiClient.isConnected() == false) {
                googleApiClient.connect(SIGN_IN_MODE);
            }
        } catch (Throwable err) {
        	err.printStackTrace();
        }

    }
    /**
     * Returns -1 if the package info cannot be found.
     */
    private static int versionCode() {
    	try {
    		PackageInfo pInfo = self.getPackageManager().getPackageInfo(self.getPackageName(), 0);
    	    return pInfo.versionCode;
    	    
    	} catch (PackageManager.NameNotFoundException e) {
    	}
    	return -1;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Re-applied on every resume, added to the flags already set on the root view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Immersive fullscreen
            View v = getWindow().getDecorView().getRootView();
            int uiOptions = v.getSystemUiVisibility();
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            v.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Native code is notified first, then invitations start arriving at roomMgr.
        onConnectedOK(bundle);
        Games.Invitations.registerInvitationListener(googleApiClient, roomMgr);
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended=" + i);
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
      Log.d(TAG, "connectionResult=" + connectionResult);
      Log.d(TAG, "onConnectionFailed() called, result: " + connectionResult);
      // The flag is cleared only when the RC_SIGN_IN result arrives, so failures in between are
      // only logged.
      if (mResolvingConnectionFailure) {
          // already resolving
          Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
      } else {
          // try to resolve the connection failure
          mResolvingConnectionFailure =
          		resolveConnectionFailure(googleApiClient, 
                  connectionResult,
                  RC_SIGN_IN, 
                  "signin_other_error");
      }
  }


    /**
     * Returns true only when a resolution activity was launched, whose result comes back under
     * requestCode; otherwise it retries connecting or shows the Play Services error dialog.
     */
    public boolean resolveConnectionFailure(GoogleApiClient googleApiClient, 
    		ConnectionResult connectionResult,
    		int requestCode,
    		String fallbackErrorMessage) {
    	    	
    	    if (connectionResult.hasResolution()) {
    	        try {
    	            connectionResult.startResolutionForResult(this, requestCode);
    	            return true;
    	        } catch (IntentSender.SendIntentException e) {
    	            // The intent was canceled before it was sent.  Return to the default
    	            // state and attempt to connect to get an updated ConnectionResult.
    	            googleApiClient.connect();
    	            return false;
    	        }
    	    } else {
    	        // not resolvable... so show an error message
    	        int errorCode = connectionResult.getErrorCode();
    	        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, 
    	        		this, requestCode);
    	        if (dialog != null) {
    	            dialog.show();
    	        } else {
    	        	Log.d(TAG, "resolveConnectionFailure=super fail");
    	        }
    	        return false;
    	    }
    }

    // activity result codes.
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    static final int RC_SIGN_IN = 9001;
    static final int BLLNG = 1001;
    
    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Request codes not listed here are left to the base class.
        switch (requestCode) {
        case RC_SELECT_PLAYERS:
            handleSelectPlayersResult(responseCode, intent);
            break;
        case RC_INVITATION_INBOX:
            handleInvitationInboxResult(responseCode, intent);
            break;
        case RC_WAITING_ROOM:
            // Any other result from the waiting room is ignored and the game does not start.
            if (responseCode == RESULT_OK) {
                // player wants to start playing
                Log.d(TAG, "Starting game (waiting room returned OK).");
            	onStartGame();
            }
            break;
        case BLLNG:        	
        	 handleBuyResult(responseCode, intent);        	 
        	 break;
         
        case RC_SIGN_IN:
            Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
                    + responseCode + ", intent=" + intent);
            // Cleared first so a later failure can start a new resolution.
            mResolvingConnectionFailure = false;
            if (responseCode == RESULT_OK) {
                // After a successful resolution, connecting again yields the signed-in state and
                // onConnected.
                googleApiClient.connect();
            } else {
                Log.d(TAG, "RC_SIGN_IN failed: responseCode=" + responseCode + ", intent=" + intent);
 
                onConnectFailed();
            }
            break;
        }

        super.onActivityResult(requestCode, responseCode, intent);
    }
    
    /**
     * Reports the bought product id through the same native callback used for restoring owned
     * items; JSON errors are printed and nothing is reported.
     */
    private void handleBuyResult(int responseCode, Intent intent) {
        int responseCodeJ = intent.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
  	  if (responseCode == RESULT_OK) {
  		  try {
              JSONObject o = new JSONObject(purchaseData);
              String sku = o.getString("productId");
              GameApplication.nativeOnPurchaseReady(sku);
		} catch (JSONException e) {
			e.printStackTrace();
		}
  	  
  	  }

	}

	// Handle the result of the "Select players UI". We react by creating a room with those players.
    private void handleSelectPlayersResult(int response, Intent data) {
        if (response != RESULT_OK) {
            Log.w(TAG, "*** select players UI cancelled, " + response);

            return;
        }

        Log.d(TAG, "Select players UI succeeded.");

        // get the invitee list
        final ArrayList<String> invitees = data.getStringArrayListExtra("players");
        Log.d(TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
        // Criteria are added only when the UI asked for automatch slots; with 0 and 0 only the
        // invitees are used.
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Log.d(TAG, "Creating room...");
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(roomMgr);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(roomMgr);
        rtmConfigBuilder.setRoomStatusUpdateListener(roomMgr);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        Games.RealTimeMultiplayer.create(googleApiClient, rtmConfigBuilder.build());
        Log.d(TAG, "Room created, waiting for it to be ready...");
    }

    // Handle the result of the invitation inbox UI, where the player can pick an invitation
    // to accept. We react by accepting the selected invitation.
    private void handleInvitationInboxResult(int response, Intent data) {
        if (response != RESULT_OK) {
            Log.w(TAG, "*** invitation inbox UI cancelled, " + response);

            return;
        }

        Log.d(TAG, "Invitation inbox UI succeeded.");
        // The chosen invitation's id is passed to roomMgr to join its room.
        Invitation inv = data.getExtras().getParcelable("invitation");
        roomMgr.acceptInviteToRoom(inv.getInvitationId());
    }

    private static native void nativeRatingsReceived(List<LeaderboardScore> list);
    private static native void nativeSelfRatingReceived(LeaderboardScore sc);
	private static native void onAndroidTest(int scenario);
    
    private static void commitScore(long score) {
    	// The leaderboard id comes from a string resource, shared by all the leaderboard helpers
    	// below.
    	String id = self.getString(R.string.mmr_rating);
    	Games.Leaderboards.submitScore(googleApiClient, id, score);

    }

    
    private static void loadCurrentScore() {
    	String id = self.getString(R.string.mmr_rating);         
    	PendingResult<Leaderboards.LoadPlayerScoreResult> ret = 
    		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
    	// The callback runs asynchronously and passes the player's all-time public score to native
    	// code.
    	if (ret != null) ret.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult score) {
			    nativeSelfRatingReceived(score.getScore());			
			}});
    }

    private static void loadMMRRating() {
    	String id = self.getString(R.string.mmr_rating);    	
       // Loads the all-time public board for the rating id.
       loadMMRRating(googleApiClient, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
    }


    private static void loadMMRRating(GoogleApiClient googleApiClient, String id, int timeSpan, int collection) {
             
        // Top 30 entries, with true forcing a fresh load.
        final PendingResult<Leaderboards.LoadScoresResult> pendingScores = Games.Leaderboards.loadTopScores(
        		googleApiClient, id, timeSpan, collection, 30, true);
        
        // Filled only inside the callback, so native code receives it after the load completes.
        final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        pendingScores.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(@NonNull final Leaderboards.LoadScoresResult loadScoresResult) {
            	MainActivity.extractScores(scores, loadScoresResult);
            	nativeRatingsReceived(scores);
                   }
        });
    }
    
    /**
     * Clears and refills the list passed in and returns the same list.
     */
    private static List<LeaderboardScore> extractScores(List<LeaderboardScore> scores, final Leaderboards.LoadScoresResult loadScoresResult) {
        LeaderboardScoreBuffer scoreBuffer = loadScoresResult.getScores();
        scores.clear();
        for (int i = 0; i < scoreBuffer.getCount(); i++) {
            LeaderboardScore score = scoreBuffer.get(i);
            // freeze copies each entry so it stays valid after the buffer is released below.
            scores.add(score.freeze());
        }
        scoreBuffer.release();
        return scores;   	
    }
    

    private static void gpgQuickGame() {
   
    	try {

    		// Does nothing while signed out.
    		if (googleApiClient.isConnected()) {
           
    		// One automatched opponent at minimum and maximum, with an exclusive bitmask of 0.
    		final int MIN_PLAYERS = 1;
    		final int MAX_PLAYERS = 1;
    		
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_PLAYERS, MAX_PLAYERS, 0);
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            if (roomConfigBuilder != null) {
 
                // Only players with the same app version are matched
                int variant = versionCode();
            	roomConfigBuilder.setVariant(variant);
            	
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            	RoomConfig roomConfig = roomConfigBuilder.build();
            	
            	// Room progress is reported to roomMgr through the listeners set in
            	// makeBasicRoomConfigBuilder.
            	Games.RealTimeMultiplayer.create(googleApiClient, roomConfig);
            	
            }        
            

            	
    		}
    	}
    	catch(Throwable err) {
    		err.printStackTrace();
   	}

    }
    private static RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // roomMgr receives room updates, messages and status changes.
        return RoomConfig.builder(roomMgr)
                .setMessageReceivedListener(roomMgr)
                .setRoomStatusUpdateListener(roomMgr);
    }

    public native void onStartGame();

}
