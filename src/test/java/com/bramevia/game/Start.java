package com.bramevia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android does, with Robolectric as the host: the Play Store's billing service
 * is there to bind, GameApplication is created from the manifest and MainActivity is launched.
 * It asserts nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The Play Store's billing service, as on a device with the Play Store. GameApplication bound it
     * as Robolectric created it, before a test could set the stand-in up, so the stand-in answers
     * a binding for the billing intent once Robolectric has answered it with no service.
     */
    static PlayStoreBillingService installBilling() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService billing = new PlayStoreBillingService(app);
        // Idling lets the pending bind finish, so the app's connection is registered before it is
        // answered below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (bind.filterEquals(shadowOf(app).getNextStartedService())) {
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                connection.onServiceConnected(new ComponentName("com.android.vending", "InAppBillingService"), billing);
            }
        }
        return billing;
    }

    /** Launches MainActivity with the intent and runs the main looper. */
    static MainActivity launch(Intent intent) {
        // setup runs create, start and resume; idling afterwards delivers the posted sign-in
        // result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void start() {
        // Billing must be installed before the launch, as the launch binds the service.
        installBilling();
        MainActivity activity = launch(launcherIntent());
        Log.i("Start", "started " + activity.getApplication() + " and " + activity);
    }
}
