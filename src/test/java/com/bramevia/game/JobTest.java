package com.bramevia.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs' tests share one Robolectric configuration, since the native stand-in loads once. Each
 * starts from a signed-in player and an empty Play Games server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * The stubs keep their state in static fields, so each test restores a signed-in player with a
     * resolvable failure mode and fresh, empty invitation, leaderboard and room servers.
     */
    @Before
    public void emptyPlayGamesServer() {
        GoogleApiClient.signedIn = true;
        GoogleApiClient.resolvable = true;
        Games.Invitations = new Invitations();
        Games.Leaderboards = new Leaderboards();
        Games.RealTimeMultiplayer = new RealTimeMultiplayer();
    }

    /** What the native stand-in received, in order. */
    static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static String lastNativeCall() {
        List<String> calls = nativeCalls();
        // Throws IndexOutOfBoundsException when nothing was logged under tag test.
        return calls.get(calls.size() - 1);
    }

    /** Calls a static method as native code does through JNI, private ones too. */
    static Object callFromNative(Class<?> type, String name, Object... args) throws Exception {
        // Matches on name and argument count only, so with two same-count overloads either one may
        // be taken; boxed arguments such as 120L are unboxed by invoke for a long parameter.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // The null receiver means only static methods work; an instance method would throw
                // NullPointerException.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field as native code reads it through JNI, private ones too. */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        // Looks only in the given class, not its superclasses; pass a null owner for a static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as the stub client's posted connect
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
