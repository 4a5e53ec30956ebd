/*
 * Robolectric tests of logging in through LogInDialog and of the VIP screens, driven by clicks on
 * the views. StandIn supplies the issued code and records what the app asked for. Login state
 * lives in SPUtils under "tk" and "phone": a test either stores these first or checks that logging
 * in wrote them. openLogIn and logIn work on one dialog. The first opens it and types the phone,
 * and the second types the code and submits.
 */
package com.dorrivik.myapplication;

import static com.dorrivik.myapplication.Screens.home;
import static com.dorrivik.myapplication.Screens.idleUntil;
import static com.dorrivik.myapplication.Screens.text;
import static com.dorrivik.myapplication.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrivik.dialog.LogInDialog;
import com.dorrivik.dialog.OpenVipSuccessDialog;
import com.dorrivik.dialog.VipDialog;
import com.dorrivik.standin.StandIn;
import com.dorrivik.utlis.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginVipTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks the home login label, requires the latest dialog to be a showing LogInDialog, and
     * types the phone; the dialog's ids come from a different R class than the activity's.
     */
    private static Dialog openLogIn(MainActivity activity, String phone) {
        activity.findViewById(R.id.login_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogInDialog && dialog.isShowing());
        ((TextView) dialog.findViewById(com.cesudashi.jinli.R.id.phone_tv)).setText(phone);
        return dialog;
    }

    /**
     * Only types and clicks; callers wait afterwards, as the outcome arrives later.
     */
    private static void logIn(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(com.cesudashi.jinli.R.id.yzm_tv)).setText(code);
        dialog.findViewById(com.cesudashi.jinli.R.id.login_tv).performClick();
    }

    @Test
    public void logInWithIssuedCodeStoresTokenAndChecksVip() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity activity = home();
            Dialog dialog = openLogIn(activity, "13800000002");
            TextView getCode = dialog.findViewById(com.cesudashi.jinli.R.id.getyzm_tv);
            getCode.performClick();
            // await returns the text StandIn recorded under "sms" and this phone, which the test
            // later enters as the code.
            String code = standIn.await("sms 13800000002");
            // Once a code is requested, the button shows "60S" and stops taking clicks.
            idleUntil(() -> getCode.getText().toString().equals("60S"));
            assertFalse(getCode.isClickable());

            logIn(dialog, code);
            // The dialog closes only on a successful login, after which a non-empty token and the
            // phone are expected in preferences.
            idleUntil(() -> !dialog.isShowing());
            assertTrue(((String) SPUtils.get(context, "tk", "")).length() > 0);
            assertEquals("13800000002", SPUtils.get(context, "phone", ""));
            assertEquals("已登录", text(activity, R.id.login_tv));
            assertEquals("0", standIn.await("state 13800000002"));
        }
    }

    @Test
    public void wrongCodeEmptyPhoneAndNoNetwork() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity activity = home();
            Dialog dialog = openLogIn(activity, "13800000003");
            // The code "000000" was never requested, so the login must fail: a toast, the dialog
            // still open, no token stored.
            logIn(dialog, "000000");
            idleUntil(() -> "请检查您的手机号跟验证码".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(dialog.isShowing());
            assertEquals("", SPUtils.get(context, "tk", ""));

            TextView getCode = dialog.findViewById(com.cesudashi.jinli.R.id.getyzm_tv);
            ((TextView) dialog.findViewById(com.cesudashi.jinli.R.id.phone_tv)).setText("");
            getCode.performClick();
            assertEquals("获取验证码", getCode.getText().toString());

            // Without an active network, the same button shows a toast instead.
            shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            getCode.performClick();
            assertEquals("请检查您的网络状态", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void vipPackagesLogInAndPayPage() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity home = home();
            // The charge view appears only after the screen's later setup, so the test waits
            // before clicking it.
            idleUntil(() -> home.findViewById(R.id.charge_tv).getVisibility() == View.VISIBLE);
            home.findViewById(R.id.charge_tv).performClick();
            OpenVipActivity vip = next(home, OpenVipActivity.class);
            // These three packages only toast; the toast shadow is reset before each click so the
            // check sees that click's toast and not an earlier one.
            for (int id : new int[]{R.id.flow_llayout, R.id.vip10_llayout, R.id.vip20_llayout}) {
                ShadowToast.reset();
                vip.findViewById(id).performClick();
                assertEquals("整理中请期待", ShadowToast.getTextOfLatestToast());
            }
            // With no token stored, the vip15 package opens the login dialog instead of VipDialog.
            vip.findViewById(R.id.vip15_llayout).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LogInDialog);
            ShadowDialog.getLatestDialog().dismiss();

            // Once a token and phone are stored, the same click opens VipDialog, whose button
            // starts PayWebActivity.
            SPUtils.put(context, "tk", "token");
            SPUtils.put(context, "phone", "13800000004");
            vip.findViewById(R.id.vip15_llayout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof VipDialog);
            dialog.findViewById(com.cesudashi.jinli.R.id.open_vip_tv).performClick();
            WebView web = next(vip, PayWebActivity.class).findViewById(R.id.web);
            // The pattern checks the payment path and that the query ends with snscpparam set to
            // sns followed by digits.
            assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*/snsPay/UnionBaoYue\\?.*&snscpparam=sns\\d+"));
        }
    }

    @Test
    public void resumeChecksVipStateAndAddsRuns() throws Exception {
        SPUtils.put(context, "tk", "token");
        SPUtils.put(context, "phone", "13800000005");
        try (StandIn standIn = StandIn.start()) {
            // setup runs create, start and resume; on the way the activity asks about the stored
            // phone, and 20 is then expected under "vipCount".
            ActivityController<OpenVipActivity> controller = Robolectric.buildActivity(OpenVipActivity.class).setup();
            assertEquals("0", standIn.await("state 13800000005"));
            idleUntil(() -> SPUtils.get(context, "vipCount", 0).equals(20));
            assertEquals(View.GONE, controller.get().findViewById(R.id.vip15_tip).getVisibility());

            // markPaid makes StandIn report this phone as paid; a pause and resume makes the
            // activity ask again, show OpenVipSuccessDialog and the tip, and raise vipCount from
            // 20 to 40.
            standIn.markPaid("13800000005");
            controller.pause().resume();
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OpenVipSuccessDialog);
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.vip15_tip).getVisibility());
            assertEquals(40, SPUtils.get(context, "vipCount", 0));
        }
    }
}
