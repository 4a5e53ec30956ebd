/*
 * Shows a purchase screen with four tiles, and only the vip15 tile does more than show a toast.
 * Tapping it with a non-empty stored "tk" value opens VipDialog unless isVip is already true.
 * Without one it opens LogInDialog, and a successful login calls HttpUtlis.chenkVip with the
 * stored "phone". The same check runs in onResume whenever "tk" is present. Its callbacks set
 * isVip and switch the vip15 tip and image, so the click handler and the resume check share isVip
 * and those two views.
 */
package com.dorrivik.myapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.dialog.LogInDialog;
import com.dorrivik.dialog.OpenVipSuccessDialog;
import com.dorrivik.dialog.VipDialog;
import com.dorrivik.http.HttpUtlis;
import com.dorrivik.irface.ChenkVipInterface;
import com.dorrivik.irface.MactInterface;
import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.SPUtils;

public class OpenVipActivity extends AppCompatActivity {

    LinearLayout back_llayout;
    ImageView update_iv;

    TextView vip10_tip;
    TextView vip15_tip;
    TextView vip20_tip;

    ImageView vip10_im;
    ImageView vip15_im;
    ImageView vip20_im;

    LinearLayout flow_llayout;//流量包
    LinearLayout vip10_llayout;//vip10
    LinearLayout vip15_llayout;//vip15
    LinearLayout vip20_llayout;//vip20
    /**
     * Starts false and is written only by the chenkVip callbacks; until a check succeeds, a tap on
     * the vip15 tile with a stored token still opens VipDialog.
     */
    private boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, since every findViewById call there looks
        // up views in it.
        setContentView(R.layout.activity_open_vip);
        initView();
    }

    private void initView() {
        back_llayout = findViewById(R.id.back_llayout);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipActivity.this.finish();
            }
        });
        update_iv = findViewById(R.id.update_iv);
        update_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vip10_tip = findViewById(R.id.vip10_tip);
        vip15_tip = findViewById(R.id.vip15_tip);
        vip20_tip = findViewById(R.id.vip20_tip);

        vip10_im = findViewById(R.id.vip10_im);
        vip15_im = findViewById(R.id.vip15_im);
        vip20_im = findViewById(R.id.vip20_im);

        flow_llayout = findViewById(R.id.flow_llayout);
        vip10_llayout = findViewById(R.id.vip10_llayout);
        vip15_llayout = findViewById(R.id.vip15_llayout);
        vip20_llayout = findViewById(R.id.vip20_llayout);

        // The flow, vip10 and vip20 tiles only show the same short toast; they never read the
        // token or isVip.
        flow_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OpenVipActivity.this,"整理中请期待",Toast.LENGTH_SHORT).show();
            }
        });
        vip10_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OpenVipActivity.this,"整理中请期待",Toast.LENGTH_SHORT).show();
            }
        });
        vip20_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OpenVipActivity.this,"整理中请期待",Toast.LENGTH_SHORT).show();
            }
        });
        vip15_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SPUtils.get is given "" as default, so a missing "tk" key fails isNotEmpty the
                // same way an empty value does.
                if (MethodUtils.isNotEmpty(SPUtils.get(OpenVipActivity.this, "tk", ""))) {
                    // Once a check has marked the user as VIP, the tap is ignored and no dialog
                    // opens.
                    if (isVip) {
                        return;
                    } else {
                        VipDialog dialog = new VipDialog(OpenVipActivity.this);
                        dialog.create();
                        dialog.show();
                    }
                } else {
                    LogInDialog dialog = new LogInDialog(OpenVipActivity.this, new MactInterface() {
                        @Override
                        public void onSuccess() {
                            // The phone is read only once login has succeeded, and the empty
                            // default is passed on to chenkVip if none was stored.
                            String phone = (String) SPUtils.get(OpenVipActivity.this, "phone", "");
                            MethodUtils.e(phone);
                            HttpUtlis.chenkVip(phone, new ChenkVipInterface() {
                                @Override
                                public void onSuccess() {
                                    // Marks the account as VIP here too, so the next tap returns
                                    // early instead of opening VipDialog.
                                    isVip = true;
                                    vip15_tip.setVisibility(View.VISIBLE);
                                    vip15_im.setBackgroundResource(R.drawable.select20);
                                }

                                @Override
                                public void onFail() {
                                    isVip = false;
                                }
                            });
                        }

                        // A failed login leaves the screen unchanged.
                        @Override
                        public void onFail() {

                        }
                    });
                    dialog.create();
                    dialog.show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again each time the screen returns to the foreground,
        // so the check repeats on every return while a token is stored.
        if (MethodUtils.isNotEmpty(SPUtils.get(OpenVipActivity.this, "tk", ""))) {
            String phone = (String) SPUtils.get(OpenVipActivity.this, "phone", "");
            MethodUtils.e(phone);
            HttpUtlis.chenkVip(phone, new ChenkVipInterface() {
                @Override
                public void onSuccess() {
                    isVip = true;
                    vip15_tip.setVisibility(View.VISIBLE);
                    vip15_im.setBackgroundResource(R.drawable.select20);

                    // The stored count is cast to int with 0 as default, so with nothing stored it
                    // becomes 20 and a stored 40 becomes 60; each successful resume check adds 20
                    // again and shows OpenVipSuccessDialog again.
                    int vipCount = (int) SPUtils.get(OpenVipActivity.this,"vipCount",0);
                        SPUtils.put(OpenVipActivity.this,"vipCount",vipCount+20);
                    OpenVipSuccessDialog dialog = new OpenVipSuccessDialog(OpenVipActivity.this);
                    dialog.create();
                    dialog.show();
                }

                @Override
                public void onFail() {
                    isVip = false;
                    int vipCount = (int) SPUtils.get(OpenVipActivity.this,"vipCount",0);
                    SPUtils.put(OpenVipActivity.this,"vipCount",vipCount+20);
                }
            });
        }
    }
}
