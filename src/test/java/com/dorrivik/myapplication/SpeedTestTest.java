/*
 * Robolectric tests of a speed run from the home screen: the free-run count, the result screen and
 * the failure paths. A run with StandIn started finishes by starting SpeedNetWorkActivity. The
 * test waits for that with peekNextStartedActivity and then opens it through Screens.next. Without
 * StandIn, or without a network, the run stops, shows a toast and leaves the buttons clickable.
 */
package com.dorrivik.myapplication;

import static com.dorrivik.myapplication.Screens.home;
import static com.dorrivik.myapplication.Screens.idleUntil;
import static com.dorrivik.myapplication.Screens.next;
import static com.dorrivik.myapplication.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import com.dorrivik.standin.StandIn;
import com.dorrivik.utlis.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Test
    public void freeRunReachesResultScreenWithMeasuredValues() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity activity = home();
            View count = activity.findViewById(R.id.count_tv);
            // The count is shown only after later setup, so the test waits before starting a run.
            idleUntil(() -> count.getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.start_tv).performClick();
            // A click takes one free run at once, so the 3 becomes 2 before the run ends.
            assertEquals("剩余免费次数2", text(activity, R.id.count_tv));

            // peek leaves the intent in place, so next can still take it.
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            SpeedNetWorkActivity result = next(activity, SpeedNetWorkActivity.class);
            int peak = Integer.parseInt(text(result, R.id.now_tv));
            int average = Integer.parseInt(text(result, R.id.average_tv));
            // The result screen's first value is the delay shown on the home screen.
            assertEquals(text(activity, R.id.ms_tv), text(result, R.id.dns_tv));
            assertTrue("peak " + peak + ", average " + average, peak > 0 && average > 0);
            // The speed text is the average times 8, so an average of 3 reads 24.
            assertEquals("相当于" + average * 8 + "M宽带", text(result, R.id.speed_tv));
            assertEquals("重新测速", text(activity, R.id.again_tv));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_llayout).getVisibility());

            // Running again takes another free run, leaving 1.
            activity.findViewById(R.id.again_tv).performClick();
            assertEquals("剩余免费次数1", text(activity, R.id.count_tv));
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            next(activity, SpeedNetWorkActivity.class);
        }
    }

    @Test
    public void usedUpFreeRunsOpenVipScreen() throws Exception {
        // With 3 stored under "count", no free run is left, so start opens OpenVipActivity and the
        // button keeps its idle text.
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "count", 3);
        try (StandIn standIn = StandIn.start()) {
            MainActivity activity = home();
            idleUntil(() -> activity.findViewById(R.id.count_tv).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.start_tv).performClick();

            next(activity, OpenVipActivity.class);
            assertTrue(activity.findViewById(R.id.start_tv).isClickable());
            assertEquals("开始测速", text(activity, R.id.start_tv));
        }
    }

    @Test
    public void failedDownloadShowsToastAndTurnsButtonsBackOn() throws Exception {
        // Without StandIn nothing answers the download, so the run fails; the test waits until
        // start is clickable again.
        MainActivity activity = home();
        View start = activity.findViewById(R.id.start_tv);
        start.performClick();

        idleUntil(start::isClickable);
        assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
        assertEquals("开始测速", text(activity, R.id.start_tv));
        assertTrue(activity.findViewById(R.id.again_tv).isClickable());
    }

    @Test
    public void noNetworkShowsToastAndStartsNothing() {
        MainActivity activity = home();
        // With no active network, the click only shows a toast, and no activity is started.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.start_tv).performClick();

        assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
        assertEquals("开始测速", text(activity, R.id.start_tv));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
