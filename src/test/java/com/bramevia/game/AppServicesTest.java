package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Jobs 18 to 21: analytics, loading an image, rating the app, the JNI check. */
public class AppServicesTest extends JobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackScreenSendsAScreenViewAndTheEventCarriesTheScreen() {
        Start.launch(Start.launcherIntent());
        GameApplication.trackScreen("shop");
        GameApplication.trackEvent("purchase", "buy", "gold", 5);

        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // Tracker.send stamps each hit with the screen set last and the config's tracking id, so
        // the event sent after trackScreen("shop") carries screen shop too; the value 5 arrives as
        // the string "5".
        assertEquals(List.of(Map.of("type", "screenview", "trackingId", "UA-00000000-1", "screen", "shop"),
                Map.of("type", "event", "trackingId", "UA-00000000-1", "screen", "shop", "category", "purchase",
                        "action", "buy", "label", "gold", "value", "5")), app.getDefaultTracker().hits);
    }

    @Test
    public void loadImageHandsTheBitmapToNativeOrLogsTheError() throws Exception {
        Start.launch(Start.launcherIntent());
        File image = folder.newFile("image.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        String url = image.toURI().toString();

        // The missing file goes first and must end only in an Error log, adding no native call.
        GameApplication.loadImage(url + ".missing");
        GameApplication.loadImage(url);
        // The serial executor runs its tasks one at a time in submission order, so this countdown
        // runs after work queued there earlier; the wait is capped at ten seconds.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        List<String> calls = nativeCalls();
        // The first entry is the launch's sign-in report and the second is the bitmap for the file
        // that exists.
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("nativeOnBitmap(" + url + ", android.graphics.Bitmap"));
        assertFalse(ShadowLog.getLogsForTag("Error").isEmpty());
    }

    @Test
    public void rateAppOpensTheStorePageInANewTask() throws Exception {
        callFromNative(GameApplication.class, "rateApp");

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.bramevia.game.castlewars2", intent.getDataString());
        // Masking checks that the new-task flag is set whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void testJNILogsItsMessageUnderTagTest() {
        GameApplication.testJNI("hello");
        assertEquals(List.of("hello"), nativeCalls());
    }
}
