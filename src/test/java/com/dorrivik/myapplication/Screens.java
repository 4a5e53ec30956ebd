package com.dorrivik.myapplication;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: opening a screen as the app does, and running the main looper while work goes on. */
final class Screens {

    private Screens() {
    }

    /** Opens the home screen, with the location permission granted as after the system's dialog. */
    static MainActivity home() {
        // This is granted before the screen is built, so it does not ask on start; tests that need
        // the request skip home().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen that activity started last, with the intent that it was given. */
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A null intent or another class fails here and names what was started instead.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // The new screen gets the same intent, so its extras reach it as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock along with the real one, until done, for 20 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit uses wall time, since replies on other threads move with the real clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the looper clock by 50 ms and then sleeps 50 ms, so posted
            // delays and background threads both progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
