/*
 * Shows a phone-and-code sign-in form and drives both server calls through HttpUtlis. Tapping the
 * code button asks the server to send a code to the typed phone and turns the button into a
 * 60-second countdown. Tapping login sends phone and code. A reply carrying a token is saved with
 * SPUtils, reported to the MactInterface passed in, and closes the dialog. The countdown
 * subscription is kept in a field so that dismiss can stop it.
 */
package com.dorrivik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cesudashi.jinli.R;
import com.dorrivik.http.HttpUtlis;
import com.dorrivik.irface.LoginInterface;
import com.dorrivik.irface.MactInterface;
import com.dorrivik.irface.VerificationCodeInterface;
import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.NetWorkUtlis;
import com.dorrivik.utlis.SPUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogInDialog  extends Dialog {

    private EditText phone_tv;
    private EditText yzm_tv;
    private TextView login_tv;
    private TextView getyzm_tv;
    /**
     * Gets onSuccess only after the token and phone have been stored, so both already exist when
     * it runs.
     */
    MactInterface mactInterface;
    /**
     * Holds the latest countdown; it is replaced on each code request and disposed in dismiss so
     * ticks stop updating the button once the dialog closes.
     */
    private Disposable countdownDisposable;
    public LogInDialog(Context context, MactInterface mactInterface) {
        // The back key and taps outside both cancel the dialog, and cancelling goes through
        // dismiss, which also stops the countdown.
        super(context, R.style.popup_dialog_anim);
        setCancelable(true); // 点返回键
        this.mactInterface = mactInterface;
        this.setCanceledOnTouchOutside(true); // 点边界处
        View view = View.inflate(context, R.layout.dialog_log_in, null);
        this.setContentView(view);
        setYesOncliceListener(view);

    }


    private void setYesOncliceListener(View view) {
        phone_tv = view.findViewById(R.id.phone_tv);
        yzm_tv = view.findViewById(R.id.yzm_tv);
        login_tv = view.findViewById(R.id.login_tv);
        getyzm_tv = view.findViewById(R.id.getyzm_tv);

        getyzm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A result of -1 from NetWorkUtlis is treated as no connection, so the request is
                // skipped and a toast is shown.
                if (NetWorkUtlis.getNetWorkInfo(getContext()) == -1) {

                    Toast.makeText(getContext(), "请检查您的网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With an empty phone field nothing happens: no request is sent and no countdown
                // starts.
                if(MethodUtils.isNotEmpty(phone_tv.getText().toString())){

                    HttpUtlis.getVerificationCode(phone_tv.getText().toString(), new VerificationCodeInterface() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {

                        }
                    });

                    // Emits 1 through 61, the first at once and then one per second; the countdown
                    // starts as soon as the request is queued, without waiting for its reply.
                    countdownDisposable = Flowable.intervalRange(1, 61, 0, 1, TimeUnit.SECONDS)

                            //描述回调在UI线程
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {

                                    getyzm_tv.setClickable(false);

                                    // Shows 61 minus the tick: tick 1 shows 60S and tick 61 shows
                                    // 0S, so the label runs from 60S down to 0S over about a
                                    // minute.
                                    getyzm_tv.setText((61-aLong) + "S");

                                }
                            })
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {

                                    // Runs after tick 61, re-enabling the button and restoring its
                                    // label so a new code can be requested.
                                    getyzm_tv.setClickable(true);

                                    getyzm_tv.setText("获取验证码");
                                }
                            })
                            //描述连接
                            .subscribe();
                }
            }
        });

        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (NetWorkUtlis.getNetWorkInfo(getContext()) == -1) {

                    Toast.makeText(getContext(), "请检查您的网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both fields are trimmed before the emptiness check and before sending, so
                // whitespace-only input sends nothing.
                if(MethodUtils.isNotEmpty(phone_tv.getText().toString().trim()) && MethodUtils.isNotEmpty(yzm_tv.getText().toString().trim())){

                    HttpUtlis.Login(phone_tv.getText().toString().trim(), yzm_tv.getText().toString().trim(), new LoginInterface() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // A success reply without a token leaves the dialog open and shows no
                            // message.
                            if (MethodUtils.isNotEmpty(jsonObject) && MethodUtils.isNotEmpty(jsonObject.optString("tk"))) {


                                SPUtils.put(getContext(),"tk",jsonObject.optString("tk"));
                                SPUtils.put(getContext(),"phone",phone_tv.getText().toString().trim());
                                mactInterface.onSuccess();
                                dismiss();
                            }
                        }

                        @Override
                        public void onFail() {

                            // Shown for every failure HttpUtlis.Login reports, including network
                            // errors and replies that can't be parsed, not only a wrong code.
                            Toast.makeText(getContext(), "请检查您的手机号跟验证码", Toast.LENGTH_SHORT).show();
                        }
                    });
                }



            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposes only when a countdown was started; disposing one that has already completed has
        // no effect.
        if(MethodUtils.isNotEmpty(countdownDisposable)){
            countdownDisposable.dispose();
        }
    }
}
