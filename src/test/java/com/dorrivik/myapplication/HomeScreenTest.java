/*
 * Robolectric tests of what the home screen shows: the network label, the device text, a posted
 * notification, the free-run count and the login state. Each test sets the shadowed system
 * services and SPUtils values first, and then opens MainActivity. Work that finishes later is
 * waited for with idleUntil before asserting. Tests that need StandIn's answers or records open it
 * in try-with-resources, so it is closed when the test ends.
 */
package com.dorrivik.myapplication;

import static android.os.Looper.getMainLooper;
import static com.dorrivik.myapplication.Screens.home;
import static com.dorrivik.myapplication.Screens.idleUntil;
import static com.dorrivik.myapplication.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dorrivik.standin.StandIn;
import com.dorrivik.utlis.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsNetworkPhoneNotificationAndFreeRuns() throws Exception {
        // The operator code is set before home() so the activity sees it when it starts.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        try (StandIn standIn = StandIn.start()) {
            MainActivity activity = home();
            TextView count = activity.findViewById(R.id.count_tv);
            // The count view turns visible only after later work finishes, so the looper runs
            // until then; asserting at once would see the initial screen.
            idleUntil(() -> count.getVisibility() == View.VISIBLE);

            // With nothing stored under "count", the text ends in 3; SpeedTestTest shows it
            // falling by one for each run.
            assertEquals("剩余免费次数3", count.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.charge_tv).getVisibility());
            assertEquals("中国移动", text(activity, R.id.network_tv));
            assertEquals(Build.MANUFACTURER + ":" + Build.MODEL, text(activity, R.id.phone_tv));
            assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());
        }
    }

    @Test
    public void shieldedConfigHidesFreeRunsAndCharge() throws Exception {
        // The extra arguments to StandIn.start make the home screen take the path that hides the
        // count and charge views.
        try (StandIn standIn = StandIn.start("--set", "0")) {
            MainActivity activity = home();
            // The view is made visible by hand first, so that reaching GONE proves the screen hid
            // it, rather than that it was never shown.
            activity.findViewById(R.id.count_tv).setVisibility(View.VISIBLE);
            idleUntil(() -> activity.findViewById(R.id.count_tv).getVisibility() == View.GONE);

            assertEquals(View.GONE, activity.findViewById(R.id.charge_tv).getVisibility());
        }
    }

    @Test
    public void storedTokenShowsLoggedInAndChecksVip() throws Exception {
        // Token and phone are stored before the activity starts, as the login label is read when
        // the screen opens.
        SPUtils.put(context, "tk", "token");
        SPUtils.put(context, "phone", "13800000001");
        try (StandIn standIn = StandIn.start()) {
            TextView login = home().findViewById(R.id.login_tv);

            assertEquals("已登录", login.getText().toString());
            assertFalse(login.isClickable());
            // await blocks until StandIn has a record for "state" with the stored phone, proving
            // the screen asked about this number; its value is expected to be "0".
            assertEquals("0", standIn.await("state 13800000001"));
        }
    }

    @Test
    public void networkTextAfterPermissionAnswerForWifiAndNoNetwork() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        // Built without Screens.home, so the permission is not granted and the activity asks for
        // it.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // A denial still lets the screen fill in the network label, here from the operator code
        // set above.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The looper is idled so work posted by the answer runs before the check.
        shadowOf(getMainLooper()).idle();
        assertEquals("中国联通", text(asking, R.id.network_tv));

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network and a connection whose SSID is wrapped in quotes; the label is
        // expected to show the name without them.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("HomeNet", text(home(), R.id.network_tv));

        // With no active network, a freshly opened home screen shows the no-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("无网络", text(home(), R.id.network_tv));
    }
}
