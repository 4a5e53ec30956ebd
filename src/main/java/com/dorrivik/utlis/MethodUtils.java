/*
 * Static helpers shared by the activities: debug-gated logging, a recursive emptiness test,
 * package, uid and version lookups, the current Wi-Fi SSID, the common WebView configuration and
 * Gson serialization. APP_DEBUG is mutable state read by both the log methods and webSetting, so
 * changing it affects later logging and WebViews configured afterwards.
 */
package com.dorrivik.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrivik.myapplication.WebActivity;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.Map;

public class MethodUtils {

    /**
     * Public and non-final: setting it to false silences d, e, i and w and stops webSetting from
     * enabling WebView contents debugging.
     */
    public static boolean APP_DEBUG = true;//是否是测试模式
    public static String TAG = "APP:";//默认Log标签
    public static void d(String tag, String msg) {
        // Null or empty messages are dropped even in debug mode, so callers can log values that
        // may be missing without checking them first.
        if(APP_DEBUG && !TextUtils.isEmpty(msg)){
            Log.d(tag, msg);
        }
    }
    public static void d(String msg) {
        d(TAG, msg);
    }
    public static void e(String tag, String msg) {
        if(APP_DEBUG && !TextUtils.isEmpty(msg)){
            Log.e(tag, msg);
        }
    }
    public static void e(String msg) {
        e(TAG, msg);
    }
    public static void i(String tag, String msg) {
        if(APP_DEBUG && !TextUtils.isEmpty(msg)){
            Log.i(tag, msg);
        }
    }
    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if(APP_DEBUG && !TextUtils.isEmpty(msg)){
            Log.w(tag, msg);
        }
    }

    /**
     * 先写Empty，即为空。反义isNotEmpty为不为空
     * @param obj
     * @return
     */
    public static boolean isEmpty(Object obj) {
        // Null is empty; text, collections and maps are empty at length or size 0; any other
        // object, such as an Integer 0 or an Intent, is not empty, and neither is a primitive
        // array like int[], which is not an Object[].
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection<?>) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map<?, ?>) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            Object[] object = (Object[]) obj;
            if (object.length == 0) {
                return true;
            }
            // An object array counts as empty only if every element is empty by this same test:
            // {null, ""} is empty, while {null, "a"} stops at "a" and is not.
            boolean empty = true;
            for (int i = 0; i < object.length; i++) {
                if (!isEmpty(object[i])) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }
        return false;
    }
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String getPackageName(Context context){
        // 获取包管理器
        PackageManager pkManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up the app's own package, so on success the name equals
            // context.getPackageName(); null comes back only when the lookup throws
            // NameNotFoundException.
            packageInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            MethodUtils.e("TAG","自身包名为：" + packageInfo.packageName);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          return null;
        }

    }
    /**
     * 得到当前应用的uid
     * @param context
     * @return
     */

    public static int getUid(Context context){
        try {
            String packname = getPackageName(context);
            // Returns 0 when the package lookup fails.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packname, PackageManager.GET_ACTIVITIES);
            Log.d("UID", "getUid:"+appInfo.uid);
            return appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前wifi的ssid
     * @param cx
     * @return
     */
    public static String getWIFISSID(Activity cx){
        final WifiManager wifiManager = (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // getSSID wraps a UTF-8 network name in double quotes, and the replace strips them, so a
        // quoted Home becomes Home.
        final String ssid = connectionInfo.getSSID().replace("\"", "");
        return ssid;
    }

    public static void webSetting(WebView web,Activity activity){
        web.getSettings().setGeolocationEnabled(true);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        // Only WebActivity pages get 220 percent text; other activities, such as PayWebActivity,
        // keep the default of 100.
        if (activity instanceof WebActivity){
            web.getSettings().setTextZoom(220);
        }

        web.getSettings().setJavaScriptEnabled(true);
        //设置可以访问文件
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setDomStorageEnabled(true);

        web.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);  // 缓存最多8M
        web.getSettings().setAppCacheEnabled(true);
        //设置缓存模式
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        web.getSettings().setBlockNetworkImage(false);
        //重要!!!!!!!!!!!!
        web.getSettings().setUserAgentString(web.getSettings().getUserAgentString()+"#snsapp#");


        //系统默认地址 data/data/packagename/cache
        String appCachePath = web.getContext().getCacheDir().getAbsolutePath();
        //设置缓存路径
        web.getSettings().setAppCachePath(appCachePath);
        //开启数据库缓存
        web.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 an HTTPS page may not load any HTTP subresource; older versions keep
            // their default behaviour.
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (APP_DEBUG){
                // Debugging is switched on process-wide for every WebView, not just the one passed
                // in.
                WebView.setWebContentsDebuggingEnabled(true);
            }

        }
    }

    public static String toJsonStr (Object obj) {
        // A new Gson instance is built on each call.
        return new Gson().toJson(obj);
    }

    public static String getPackageVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Returns null when the package is not installed or the lookup throws.
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Returns -1 on failure, while the name lookup above returns null.
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
