/*
 * Robolectric tests of the side menu and the screens it opens: feedback, settings, the web pages,
 * application settings, logging out and the result screen. Each screen is reached by clicking the
 * view the user would click, and Screens.next then opens the activity from the intent that was
 * started. Only the feedback test needs StandIn, which records the submitted text. The other tests
 * work offline, so a failed or refused request must leave the screen open.
 */
package com.dorrivik.myapplication;

import static com.dorrivik.myapplication.Screens.home;
import static com.dorrivik.myapplication.Screens.idleUntil;
import static com.dorrivik.myapplication.Screens.text;
import static com.dorrivik.myapplication.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrivik.standin.StandIn;
import com.dorrivik.utlis.SPUtils;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the text as typing would; the view's text listeners still run, and the length-limit
     * check relies on that.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the intent that from started, so it must follow exactly one click. It checks the
     * title, the loaded URL, that mixed content is never allowed, and that back finishes the page.
     */
    private static void assertWebPage(Activity from, String title, String url) {
        WebActivity web = next(from, WebActivity.class);
        assertEquals(title, text(web, R.id.title_tv));
        WebView page = web.findViewById(R.id.web);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        web.findViewById(R.id.back_llayout).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void feedbackReachesServerAndCloses() throws Exception {
        // The token is stored so the feedback request carries it, as tk=token in StandIn's record.
        SPUtils.put(context, "tk", "token");
        try (StandIn standIn = StandIn.start()) {
            MainActivity home = home();
            home.findViewById(R.id.left_note).performClick();
            FeedbackActivity feedback = next(home, FeedbackActivity.class);
            type(feedback, R.id.conent_tv, "测速很准 ok");
            type(feedback, R.id.phone_tv, "13800000006");
            feedback.findViewById(R.id.submit_tv).performClick();

            assertTrue(feedback.isFinishing());
            // await returns StandIn's record of the feedback as phone, token and message on one
            // line, matching what was typed.
            assertEquals("p=13800000006 tk=token m=测速很准 ok", standIn.await("feedback"));
        }
    }

    @Test
    public void feedbackRejectsEmptyFieldWarnsAtLimitAndNeedsNetwork() {
        // No StandIn is started here, so each rejected submit must keep the activity open.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.conent_tv, "意见");
        // Content alone, with the phone field still empty, is refused with this toast.
        feedback.findViewById(R.id.submit_tv).performClick();
        assertEquals("意见内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // new char[100] is 100 NUL characters, each replaced by 'a', giving a 100-character
        // string; typing it is expected to show the limit toast at once.
        type(feedback, R.id.conent_tv, new String(new char[100]).replace('\0', 'a'));
        assertEquals("已到达输入的最大长度！", ShadowToast.getTextOfLatestToast());

        // Both fields are filled now, so only the missing network stops the submit.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(feedback, R.id.phone_tv, "13800000006");
        feedback.findViewById(R.id.submit_tv).performClick();
        assertEquals("请检查您的网络状态", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void settingsShowVersionOpenPoliciesAndClose() {
        MainActivity home = home();
        home.findViewById(R.id.left_setting).performClick();
        MyActivity settings = next(home, MyActivity.class);
        // The version text is expected to be 1.0.
        assertEquals("1.0", text(settings, R.id.code_tv));

        settings.findViewById(R.id.yszc_tv).performClick();
        assertWebPage(settings, "隐私政策", "https://files.example/apk/rawnew/app/csdh/yszc.html");
        settings.findViewById(R.id.yhxy_tv).performClick();
        assertWebPage(settings, "用户协议", "https://files.example/apk/rawnew/app/csdh/yhxy.html");
        // Back finishes the settings screen itself, after both pages were opened and closed.
        settings.findViewById(R.id.back_llayout).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void drawerOpensClosesAndOpensPages() throws Exception {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // The drawer slides as the screen is drawn, which Robolectric doesn't do by itself.
        Canvas screen = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        // Each check draws the window onto the bitmap first so the drawer advances its slide;
        // idleUntil calls it again and again while the looper runs.
        BooleanSupplier open = () -> {
            home.getWindow().getDecorView().draw(screen);
            return drawer.isDrawerOpen(Gravity.START);
        };
        home.findViewById(R.id.open_llayout).performClick();
        idleUntil(open);
        // The home entry closes the drawer; the same button that opened it also closes it, as the
        // next two clicks show.
        home.findViewById(R.id.left_home).performClick();
        idleUntil(() -> !open.getAsBoolean());
        home.findViewById(R.id.open_llayout).performClick();
        idleUntil(open);
        home.findViewById(R.id.open_llayout).performClick();
        idleUntil(() -> !open.getAsBoolean());

        home.findViewById(R.id.left_documents).performClick();
        assertWebPage(home, "用户协议", "https://files.example/apk/rawnew/app/csdh/yhxy.html");
        home.findViewById(R.id.left_suo).performClick();
        assertWebPage(home, "隐私政策", "https://files.example/apk/rawnew/app/csdh/yszc.html");
        // This entry starts the system's application-details settings for this package, not an app
        // screen, so only the intent is checked.
        home.findViewById(R.id.left_maleuser).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + context.getPackageName(), details.getDataString());
    }

    @Test
    @SuppressWarnings("removal")
    public void logOutAsksToLogInOrClearsPreferencesAndExits() {
        MainActivity home = home();
        home.findViewById(R.id.left_power).performClick();
        // With no token stored, the entry only shows a toast.
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());

        SPUtils.put(context, "tk", "token");
        SPUtils.put(context, "count", 2);
        // A SecurityManager whose checkExit throws turns System.exit into an exception the test
        // can catch and read the status from. checkPermission is overridden to allow everything
        // else. The previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // With a token stored, the click clears preferences and then exits with status 0; the
            // exception carries that out through performClick.
            home.findViewById(R.id.left_power).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The token and the unrelated "count" key are both gone, showing the whole file was
        // cleared.
        assertEquals("", SPUtils.get(context, "tk", ""));
        assertEquals(0, SPUtils.get(context, "count", 0));
    }

    @Test
    public void resultScreenShowsValuesAndCloses() {
        // The values are passed as strings, under extra names matching the view ids.
        Intent intent = new Intent(context, SpeedNetWorkActivity.class)
                .putExtra("dns_tv", "12").putExtra("now_tv", "5").putExtra("average_tv", "3");
        SpeedNetWorkActivity result = Robolectric.buildActivity(SpeedNetWorkActivity.class, intent).setup().get();
        assertEquals("12", text(result, R.id.dns_tv));
        assertEquals("5", text(result, R.id.now_tv));
        // The speed text is the average times 8: 3 * 8 = 24.
        assertEquals("相当于24M宽带", text(result, R.id.speed_tv));
        result.findViewById(R.id.back_llayout).performClick();
        assertTrue(result.isFinishing());
    }
}
