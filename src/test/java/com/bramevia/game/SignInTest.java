/*
 * Covers start-up and sign-in. Launching binds billing, sets up the window and connects. A failed
 * sign-in either starts its resolution or shows an error dialog. gpgConnect reconnects, and a
 * test-loop intent skips sign-in to run its scenario. Connection results arrive through the stub
 * client's posted task, so tests that trigger a connect after launch run the main looper before
 * asserting.
 */
package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 1 to 4: start and sign in, sign-in failure, reconnect, the test loop. */
public class SignInTest extends JobTest {
    @Test
    public void startBindsBillingSetsUpTheWindowAndSignsIn() {
        PlayStoreBillingService store = Start.installBilling();
        MainActivity activity = Start.launch(Start.launcherIntent());

        assertSame(store, GameApplication.billing);
        // Masking checks that both flags are set whatever other window flags exist.
        int screenFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(screenFlags, activity.getWindow().getAttributes().flags & screenFlags);
        int immersive = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, immersive & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        assertTrue(MainActivity.googleApiClient.isConnected());
        assertEquals(List.of("onConnectedOK(null)"), nativeCalls());
    }

    @Test
    public void aSignInFailureStartsItsResolutionWhoseResultConnectsOrFails() {
        // Signed out and resolvable, the connection fails with a sign-in error that has a
        // resolution, so the sign-in screen starts under RC_SIGN_IN.
        GoogleApiClient.signedIn = false;
        MainActivity activity = Start.launch(Start.launcherIntent());
        assertEquals(MainActivity.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A cancelled resolution reports onConnectFailed without retrying.
        activity.onActivityResult(MainActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        GoogleApiClient.signedIn = true;
        // An OK result connects again; the result is posted, so idle runs it before the check.
        activity.onActivityResult(MainActivity.RC_SIGN_IN, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("onConnectFailed()", "onConnectedOK(null)"), nativeCalls());
    }

    @Test
    public void anUnresolvableFailureShowsTheErrorDialog() {
        GoogleApiClient.signedIn = false;
        // Without a resolution, the failure shows the error dialog and starts no screen.
        GoogleApiClient.resolvable = false;
        MainActivity activity = Start.launch(Start.launcherIntent());

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void gpgConnectConnectsWhenNotConnected() {
        // A test-loop launch does not sign in, which leaves the client disconnected for
        // gpgConnect.
        Start.launch(new Intent("com.google.intent.action.TEST_LOOP"));
        assertFalse(MainActivity.googleApiClient.isConnected());

        MainActivity.gpgConnect();
        idle();
        assertTrue(MainActivity.googleApiClient.isConnected());
        assertEquals("onConnectedOK(null)", lastNativeCall());
    }

    @Test
    public void theTestLoopRunsItsScenarioWithoutSigningIn() {
        // The scenario extra reaches native code as onAndroidTest(7), and no sign-in is attempted.
        Start.launch(new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 7));

        assertEquals(List.of("onAndroidTest(7)"), nativeCalls());
        assertFalse(MainActivity.googleApiClient.isConnected());
    }
}
