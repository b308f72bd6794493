package com.melvidor.gps365;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melvidor.gps365.stub.TrackerServer;
import com.melvidor.gps365.util.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** What every app test shares: the server stand-in, the server name, idling until a reply arrives. */
public final class TestSupport {
    public static final String SERVER = "http://www.locate-main.example/";

    private TestSupport() {
    }

    /** Starts the stand-in (once per JVM) and points the app at it, as WelcomeGoActivity does. */
    public static void server() {
        try {
            TrackerServer.ensureStarted();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Config.setServerUrl(SERVER);
    }

    /** Idles the main looper until the condition holds (replies arrive on a background thread), for at most a minute. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("condition not reached in time", done.getAsBoolean());
    }

    /** Lets queued and delayed work (timers posted for later) run. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Builds the Activity that the app started next, as Android would, and brings it up. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent, intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }
}
