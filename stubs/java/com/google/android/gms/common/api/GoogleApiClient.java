package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client. It plays the Play Games sign-in in process: the
 * stand-in player is signed in unless a test signs them out, and connect() reports to the
 * registered listeners on the main looper.
 */
public class GoogleApiClient {
    /** Set by a test: whether the player is signed in, and whether a failed sign-in can be resolved. */
    public static boolean signedIn = true;
    public static boolean resolvable = true;

    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            client.connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        /**
         * addApi and addScope ignore their argument, unlike the library, where they choose the
         * APIs and scopes the client connects to.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    public void connect() {
        connect(0);
    }

    /**
     * signInMode is ignored here; in the library it selects whether sign-in is required or
     * optional.
     */
    public void connect(int signInMode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = signedIn;
            if (connected) {
                for (ConnectionCallbacks listener : connectionCallbacks) {
                    listener.onConnected(null);
                }
            } else {
                ConnectionResult result = new ConnectionResult(
                        resolvable ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.SERVICE_INVALID);
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
