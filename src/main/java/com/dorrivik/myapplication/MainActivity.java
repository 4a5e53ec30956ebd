/*
 * Runs a network speed test from the home screen and hands its results to SpeedNetWorkActivity.
 * The screen also shows the carrier or Wi-Fi name. A test starts from start_tv or again_tv and
 * goes through chenkMeasure, startMeasure, a flip animation, a ping through NetPingManager, then
 * downApk on a worker thread. downApk calls calculatesize, whose timer samples the growing file
 * once a second on the UI thread and posts a summary after five samples. A server config flag
 * decides whether runs are counted against a quota stored with SPUtils. The stored "tk" token
 * decides the login state and triggers a VIP check.
 */
package com.dorrivik.myapplication;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrivik.dialog.LogInDialog;
import com.dorrivik.http.BaseConstant;
import com.dorrivik.http.HttpUtlis;
import com.dorrivik.irface.AnimationInterface;
import com.dorrivik.irface.ChenkVipInterface;
import com.dorrivik.irface.MactInterface;
import com.dorrivik.irface.OnConfigInterface;
import com.dorrivik.utlis.DnsDelayUtlis;
import com.dorrivik.utlis.FileSizeUtil;
import com.dorrivik.utlis.FlipAnimationUtlis;
import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.NetPingManager;
import com.dorrivik.utlis.NetWorkUtlis;
import com.dorrivik.utlis.NotificationUtils;
import com.dorrivik.utlis.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts true, so chenkMeasure skips the quota until initData receives set == 1; a failed or
     * missing config therefore never blocks a test.
     */
    private boolean isShield = true;
    ImageView average_iv;
    TextView average_tv;
    /**
     * Read once in onCreate and not refreshed on resume. setNetWorkType treats 0 as mobile, 1 as
     * Wi-Fi and anything else as no network.
     */
    int netWorkType;
    TextView ms_tv;
    ImageView ms_iv;
    ImageView now_iv;
    TextView now_tv;
    DrawerLayout drawerLayout;
    LinearLayout open_llayout, nework_llayout, dns_llayout, bottom_llayout, speed_llayout, left_home, left_setting, left_note, left_documents, left_suo, left_maleuser, left_power;
    TextView network_tv, count_tv, login_tv, charge_tv, phone_tv;
    TextView history_tv, again_tv, dns_tv, start_tv;
    ImageView dns_iv, network_type_img;
    private boolean isVip = false;
    /**
     * One-second MB increments of the current run; calculatesize recreates it, and its maximum
     * becomes the peak value sent to the result screen.
     */
    List list;
    /**
     * Whole-MB file size seen at the previous sample; each new sample minus this gives nowMb, the
     * bytes downloaded in that second.
     */
    int numsizeMb;
    int nowMb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A notification failure is swallowed so the screen still opens.
        try {
            NotificationUtils.showNotification(this);
        } catch (Exception e) {
        }
        drawerLayout = findViewById(R.id.drawerLayout);
        // Locked closed, the drawer cannot be swiped open, but the openDrawer call in onClick
        // still opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        netWorkType = NetWorkUtlis.getNetWorkInfo(this);
        network_tv = findViewById(R.id.network_tv);
        network_type_img = findViewById(R.id.network_type_img);

        //使用rxpermission
        RxPermissions rxPermissions = new RxPermissions(MainActivity.this);
        // setNetWorkType runs whether or not the user grants the permission, because the
        // subscriber ignores the granted value.
        if (rxPermissions.isGranted(ACCESS_FINE_LOCATION)) {
            setNetWorkType();
        } else {
            rxPermissions.request(ACCESS_FINE_LOCATION)
                    .subscribe(granted -> {
                        setNetWorkType();
                    });
        }

        // 检测网络的时延
        try {
            // Only logs the delay; any failure is printed and startup goes on.
            MethodUtils.e("55555555:"+DnsDelayUtlis.getNetworkDelay());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配置信息
     */
    private void initData() {
        // Runs on every onResume and after a login. The response field set == 1 turns the quota on
        // and shows the counter and charge button; set == 0 turns it off and hides them; any other
        // value or a failure leaves isShield and the views unchanged.
        HttpUtlis.getConfig(new OnConfigInterface() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (MethodUtils.isNotEmpty(jsonObject)) {
                    int set = jsonObject.optInt("set");
                    MethodUtils.e("set:" + set);
                    if (set == 1) {
                        if (MethodUtils.isNotEmpty(charge_tv)) {
                            charge_tv.setVisibility(View.VISIBLE);
                        }
                        isShield = false;
                        count_tv.setVisibility(View.VISIBLE);
                        int count = (int) SPUtils.get(MainActivity.this, "count", 0);
                        int vipCount = (int) SPUtils.get(MainActivity.this, "vipCount", 0);
                        // Remaining runs are COUNT - count + vipCount; for example, if COUNT were
                        // 3, with count 1 and vipCount 2 the label shows 4.
                        count_tv.setText("剩余免费次数" + (BaseConstant.COUNT - count + vipCount));
                    } else if (set == 0) {
                        isShield = true;
                        count_tv.setVisibility(View.GONE);
                        if (MethodUtils.isNotEmpty(charge_tv)) {
                            charge_tv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFail() {

            }
        });
    }


    /**
     * 设置网络类型
     */
    private void setNetWorkType() {
        // Mobile data: the SIM operator code is matched against fixed codes. An unknown code
        // leaves the text unchanged but still sets the size; a null operator skips both.
        if (netWorkType == 0) {
            network_type_img.setBackgroundResource(R.drawable.phonesignal);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if (operator != null) {
                if (operator.equals("46000") || operator.equals("46002")) {
                    network_tv.setText("中国移动");
                } else if (operator.equals("46001")) {
                    network_tv.setText("中国联通");
                } else if (operator.equals("46003")) {
                    network_tv.setText("中国电信");
                }
                network_tv.setTextSize(14);
            }
        } else if (netWorkType == 1) {
            // Wi-Fi: the label shows the SSID that MethodUtils returns.
            String wifiSSID = MethodUtils.getWIFISSID(MainActivity.this);
            network_type_img.setBackgroundResource(R.drawable.wlan);
            network_tv.setText(wifiSSID);
        } else {
            // No network: only the label changes and the icon keeps its layout default.
            network_tv.setText("无网络");
        }
    }

    /**
     * Called from onResume, so views are looked up and listeners set again on each resume.
     * initData and the login check depend on count_tv, charge_tv and login_tv being set here
     * first. phone_tv shows manufacturer and model joined by a colon.
     */
    private void initView() {
        count_tv = findViewById(R.id.count_tv);
        speed_llayout = findViewById(R.id.speed_llayout);
        login_tv = findViewById(R.id.login_tv);
        charge_tv = findViewById(R.id.charge_tv);
        phone_tv = findViewById(R.id.phone_tv);
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.MANUFACTURER;
        phone_tv.setText(brand + ":" + model);
        nework_llayout = findViewById(R.id.nework_llayout);
        dns_llayout = findViewById(R.id.dns_llayout);
        bottom_llayout = findViewById(R.id.bottom_llayout);
        history_tv = findViewById(R.id.history_tv);
        again_tv = findViewById(R.id.again_tv);
        dns_iv = findViewById(R.id.dns_iv);
        ms_iv = findViewById(R.id.ms_iv);
        now_iv = findViewById(R.id.now_iv);
        average_iv = findViewById(R.id.average_iv);
        dns_tv = findViewById(R.id.dns_tv);
        ms_tv = findViewById(R.id.ms_tv);
        now_tv = findViewById(R.id.now_tv);
        average_tv = findViewById(R.id.average_tv);
        open_llayout = findViewById(R.id.open_llayout);
        start_tv = findViewById(R.id.start_tv);

        left_home = findViewById(R.id.left_home);
        left_setting = findViewById(R.id.left_setting);
        left_note = findViewById(R.id.left_note);
        left_documents = findViewById(R.id.left_documents);
        left_suo = findViewById(R.id.left_suo);
        left_maleuser = findViewById(R.id.left_maleuser);
        left_power = findViewById(R.id.left_power);
        open_llayout.setOnClickListener(this);
        start_tv.setOnClickListener(this);
        again_tv.setOnClickListener(this);
        history_tv.setOnClickListener(this);
        left_home.setOnClickListener(this);
        left_setting.setOnClickListener(this);
        left_note.setOnClickListener(this);
        left_documents.setOnClickListener(this);
        left_suo.setOnClickListener(this);
        left_maleuser.setOnClickListener(this);
        left_power.setOnClickListener(this);
        charge_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        MethodUtils.e("onResume");
        initView();
        initData();
        // A non-empty "tk" token means logged in: the login button is disabled and VIP status is
        // checked with the stored "phone" value.
        if (MethodUtils.isNotEmpty(SPUtils.get(MainActivity.this, "tk", ""))) {
            login_tv.setText("已登录");
            login_tv.setClickable(false);
            HttpUtlis.chenkVip((String) SPUtils.get(MainActivity.this, "phone", ""), new ChenkVipInterface() {
                @Override
                public void onSuccess() {
                    isVip = true;
                }

                @Override
                public void onFail() {
                    isVip = false;
                }
            });
        } else {
            login_tv.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.again_tv:
                // -1 from getNetWorkInfo means offline; the toast shows and the button stays
                // clickable.
                if (NetWorkUtlis.getNetWorkInfo(MainActivity.this) == -1) {
                    Toast.makeText(MainActivity.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled to block a second run. It is re-enabled when the free
                    // runs are used up, the result is shown or the test fails.
                    again_tv.setClickable(false);
                    chenkMeasure();
                }
                break;
            case R.id.history_tv:
                break;
            case R.id.open_llayout:
                // Toggles the drawer; the programmatic open works despite the locked mode set in
                // onCreate.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.start_tv:
                if (NetWorkUtlis.getNetWorkInfo(MainActivity.this) == -1) {
                    Toast.makeText(MainActivity.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                } else {
                    start_tv.setClickable(false);
                    chenkMeasure();
                }
                break;

            case R.id.left_home:
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.left_setting:
                startActivity(new Intent(MainActivity.this, MyActivity.class));
                break;
            case R.id.login_tv:
                LogInDialog logInDialog = new LogInDialog(MainActivity.this, new MactInterface() {
                    @Override
                    public void onSuccess() {
                        // The dialog's success is checked against the stored token again; only
                        // when "tk" is present is the UI switched to logged in. initData then
                        // refreshes the counter.
                        if (MethodUtils.isNotEmpty(SPUtils.get(MainActivity.this, "tk", ""))) {
                            login_tv.setText("已登录");
                            login_tv.setClickable(false);
                            HttpUtlis.chenkVip((String) SPUtils.get(MainActivity.this, "phone", ""), new ChenkVipInterface() {
                                @Override
                                public void onSuccess() {
                                    isVip = true;
                                }

                                @Override
                                public void onFail() {
                                    isVip = false;
                                }
                            });
                            initData();
                        } else {
                            login_tv.setClickable(true);
                        }

                    }

                    @Override
                    public void onFail() {

                    }
                });
                logInDialog.create();
                logInDialog.show();
                break;
            case R.id.charge_tv:
                startActivity(new Intent(MainActivity.this, OpenVipActivity.class));
                break;
            case R.id.left_note:
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                break;

            case R.id.left_documents:
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://files.example/apk/rawnew/app/csdh/yhxy.html");
                startActivity(intent);
                break;
            case R.id.left_suo:
                Intent intent1 = new Intent(MainActivity.this, WebActivity.class);
                intent1.putExtra("title", "隐私政策");
                intent1.putExtra("url", "https://files.example/apk/rawnew/app/csdh/yszc.html");
                startActivity(intent1);
                break;
            case R.id.left_maleuser:
                // Opens the system app-details settings page for this package.
                Uri packageURI = Uri.parse("package:" + MethodUtils.getPackageName(MainActivity.this));
                Intent packageIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(packageIntent);
                break;
            case R.id.left_power:
                // Logout applies only when a token is stored. It calls SPUtils.clear and then ends
                // the process with System.exit, so no further lifecycle callbacks run.
                if (MethodUtils.isNotEmpty(SPUtils.get(MainActivity.this, "tk", ""))) {
                    SPUtils.clear(MainActivity.this);
                    System.exit(0);
                } else {
                    Toast.makeText(MainActivity.this, "您还没有登录", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 检测是显行网络测速，还是弹窗
     */
    private void chenkMeasure() {
        if (isShield) {
            startMeasure();
        } else {
            int count = (int) SPUtils.get(MainActivity.this, "count", 0);
            int vipCount = (int) SPUtils.get(MainActivity.this, "vipCount", 0);
            if (count < (BaseConstant.COUNT + vipCount)) {

                count++;
                count_tv.setText("剩余免费次数" + (BaseConstant.COUNT - count + vipCount));
                SPUtils.put(MainActivity.this, "count", count);
                startMeasure();

            } else {
                again_tv.setClickable(true);
                start_tv.setClickable(true);
                startActivity(new Intent(MainActivity.this, OpenVipActivity.class));
            }
        }

    }


    /**
     * 开始测网络
     */
    private void startMeasure() {
        // Both labels change because after the first run start_tv is hidden and again_tv starts
        // later runs.
        start_tv.setText("测速中...");
        again_tv.setText("测速中...");
        // The ping starts only in ennAnimation, that is after the flip animation ends.
        FlipAnimationUtlis.flipAnimation(nework_llayout, new AnimationInterface() {
            @Override
            public void ennAnimation() {
                // The download starts only after the ping returns. If onError fires, measureFail
                // resets the buttons and the labels.
                new NetPingManager(MainActivity.this, "www.baidu.com", new NetPingManager.IOnNetPingListener() {
                    @Override
                    public void ontDelay(long delay) {
                        // The ping result may arrive off the UI thread, so the views are updated
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MethodUtils.e(delay + "");
                                ms_iv.setVisibility(View.GONE);
                                ms_tv.setVisibility(View.VISIBLE);
                                ms_tv.setText(delay + "");
                                FlipAnimationUtlis.startAnimation(speed_llayout);
                                // The delay is passed along so that the summary can put it into
                                // the result intent.
                                downApk(delay);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        measureFail();
                    }
                }).startGetDelay();
            }
        });
    }

    /**
     * 下载文件
     */
    private void downApk(long delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file;
                    // From Q onward the file goes in the app's own external Documents folder; on
                    // older releases it goes in a folder under the shared external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File documentsFile = MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        file = new File(documentsFile + "/testfile.apk");
                    } else {
                        File documentsFile = Environment.getExternalStorageDirectory();
                        file = new File(documentsFile + "/worldCall/testfile.apk");
                    }
                    // Any leftover file is deleted so size samples start from zero; otherwise the
                    // first second would count bytes from an earlier run.
                    if (file.exists()) {
                        file.delete();
                    }
                    // startTime is taken before connecting, so connection setup counts toward both
                    // the five-second cutoff and the average.
                    long startTime = System.currentTimeMillis();
                    URL url = new URL("https://files.example/apk/rawnew/app/csdh/hytxj.apk");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // A connect or read timeout throws an IOException, which is caught below and
                    // ends in measureFail.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.connect();
                    // 判断是否请求成功
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取文件的输入流
                        InputStream inputStream = connection.getInputStream();
                        FileOutputStream outputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        // Called after FileOutputStream has created the file, so the sampler finds
                        // it. It only posts to the UI thread and returns at once, so reading
                        // starts right away.
                        calculatesize(file, startTime, delay);
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                            // Writing stops once five whole seconds have passed since startTime;
                            // the sampler reads whatever size the file has reached.
                            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
                            if (time >= 5) {
                                break;
                            }
                        }
                        outputStream.close();
                        inputStream.close();
                    } else {
                        // Any status other than 200 is treated like a failed download.
                        measureFail();
                    }
                } catch (IOException e) {
                    measureFail();
                }
            }
        }).start();
    }

    /**
     * A failed ping or download shows a toast and turns both buttons back on.
     */
    private void measureFail() {
        // Posting to the UI thread lets both the download thread and the ping callback call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                start_tv.setText("开始测速");
                again_tv.setText("重新测速");
                start_tv.setClickable(true);
                again_tv.setClickable(true);
            }
        });
    }

    /**
     * A java.util.Timer cannot be scheduled again after cancel, so the summary cancels it and
     * nulls it, and calculatesize creates a new one when the field is null.
     */
    private Timer timer = new Timer();
    /**
     * Non-null while a run is sampling; calculatesize schedules a task only when this is null, so
     * a second call during a run adds no second sampler.
     */
    TimerTask task;
    /**
     * Number of one-second samples taken before the summary runs on the next tick.
     */
    private int number = 5;

    /**
     * 拿到文件大小
     */
    private void calculatesize(File file, long startTime, long delay) {
        MethodUtils.e("calculatesize");
        // A fresh list per run, so the peak never includes values from an earlier test.
        list = new ArrayList();

        //开始测试
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset so the first sample equals the whole file size after the first second.
                numsizeMb = 0;
                nowMb = 0;
                now_iv.setVisibility(View.GONE);
                now_tv.setVisibility(View.VISIBLE);
                //开启定时器，每秒获取一次
                if (MethodUtils.isEmpty(timer)) {
                    timer = new Timer();
                }
                if (MethodUtils.isEmpty(task)) {
                    MethodUtils.e("calculatesize  task");
                    task = new TimerTask() {
                        // Counts ticks: ticks 0 to 4 take samples, and tick 5 posts the summary
                        // and stops the task.
                        int count = 0;

                        @Override
                        public void run() {
                            if (count < number) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 3: size in MB
                                        int sizeMb = (int) (FileSizeUtil.getFileOrFilesSize(file.getPath(), 3));
                                        // Example: sizes of 2, 5 and 9 MB at successive ticks give
                                        // nowMb 2, 3 and 4, and list [2, 3, 4]; sizes are whole
                                        // MB, so parts of an MB are dropped.
                                        nowMb = sizeMb - numsizeMb;
                                        list.add(nowMb);
                                        now_tv.setText(nowMb + "");
                                        numsizeMb = sizeMb;
                                        MethodUtils.e("大小numsizeMb：" + numsizeMb);
                                    }
                                });

                            } else {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Whole seconds since startTime, raised to 1 to avoid
                                        // dividing by zero; for example, 12 MB at 6 s gives an
                                        // average of 2.
                                        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
                                        if (time == 0) {
                                            time = 1;
                                        }
                                        int downloadSpeed = (int) (FileSizeUtil.getFileOrFilesSize(file.getPath(), 3) / time);
                                        MethodUtils.e("downloadSpeed" + downloadSpeed);
                                        average_iv.setVisibility(View.GONE);
                                        average_tv.setVisibility(View.VISIBLE);
                                        average_tv.setText(String.valueOf(downloadSpeed));
                                        MethodUtils.e(MethodUtils.toJsonStr(list));
                                        if (MethodUtils.isNotEmpty(timer)) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                        if (MethodUtils.isNotEmpty(task)) {
                                            task.cancel();
                                            task = null;
                                        }
                                        Intent intent = new Intent(MainActivity.this, SpeedNetWorkActivity.class);
                                        intent.putExtra("dns_tv", String.valueOf(delay));
                                        // The peak is the largest one-second increment. The sample
                                        // runnables were posted to the UI queue before this one,
                                        // so list already holds them.
                                        intent.putExtra("now_tv", String.valueOf(Collections.max(list)));
                                        intent.putExtra("average_tv", String.valueOf(downloadSpeed));
                                        startActivity(intent);
                                        // After the first result the start button is hidden and
                                        // the bottom bar with again_tv and history_tv takes its
                                        // place.
                                        start_tv.setVisibility(View.GONE);
                                        bottom_llayout.setVisibility(View.VISIBLE);
                                        again_tv.setClickable(true);
                                        again_tv.setText("重新测速");
                                    }
                                });
                                // Stops this task on the timer thread. The posted summary cancels
                                // the timer and sets the field to null, which may happen first.
                                cancel();
                            }
                            count++;
                        }
                    };
                    // The first sample comes one second after scheduling, then one every second.
                    timer.schedule(task, 1000, 1000);
                }

            }
        });

    }
}
