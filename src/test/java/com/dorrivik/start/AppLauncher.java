package com.dorrivik.start;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrivik.standin.StandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host here. It starts the stand-in server, boots Robolectric,
 * launches the manifest's launcher activity through its intent, lets the main looper run and prints
 * the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * When run as a plain program, StandIn lives for the whole JUnit run, and failures print their
     * traces.
     */
    public static void main(String[] args) throws Exception {
        Result result;
        try (StandIn standIn = StandIn.start()) {
            result = new JUnitCore().run(AppLauncher.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when launch passed, and exit ends the JVM even with threads
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As an install that grants the permissions that the app asks for.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The manifest's launcher intent picks the activity, so no class is named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // This gives 30 rounds of 100 ms on both the looper clock and the real one, about 3 s, for
        // the start requests to be answered.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and their children are skipped, so only shown, non-empty texts print, in
        // tree order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
