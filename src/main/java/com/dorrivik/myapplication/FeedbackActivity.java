/*
 * Screen that collects a feedback message and a contact number and submits them. onCreate inflates
 * the layout before initView binds views and attaches listeners. Submit checks connectivity first,
 * then requires both trimmed fields to be non-blank. It then reads the stored token and passes all
 * three values to the HTTP helper. A watcher on the message field shows a notice when its trimmed
 * length hits 100.
 */
package com.dorrivik.myapplication;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.http.HttpUtlis;
import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.NetWorkUtlis;
import com.dorrivik.utlis.SPUtils;

public class FeedbackActivity extends AppCompatActivity {
    LinearLayout back_llayout;
    EditText conent_tv;
    EditText phone_tv;
    TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        back_llayout = findViewById(R.id.back_llayout);
        conent_tv = findViewById(R.id.conent_tv);
        phone_tv = findViewById(R.id.phone_tv);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit_tv = findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of -1 from the network helper means no connection; any other value
                // proceeds.
                if (NetWorkUtlis.getNetWorkInfo(FeedbackActivity.this) == -1) {
                    Toast.makeText(FeedbackActivity.this, "请检查您的网络状态", Toast.LENGTH_SHORT).show();
                } else {
                    if (MethodUtils.isNotEmpty(conent_tv.getText().toString().trim()) && MethodUtils.isNotEmpty(phone_tv.getText().toString().trim())) {
                        // The token is read from shared preferences under key "tk", with an
                        // empty-string default when absent.
                        String token= (String) SPUtils.get(FeedbackActivity.this,"tk","");
                        HttpUtlis.submitComments(conent_tv.getText().toString().trim(),phone_tv.getText().toString().trim(),token);
                        // The screen closes right after the request is issued; no response is
                        // awaited or shown here.
                        finish();
                    }else {
                        Toast.makeText(FeedbackActivity.this, "意见内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        conent_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed length of exactly 100 triggers the toast, so each edit that lands
                // on 100 repeats it, while longer text stays silent.
                if(MethodUtils.isNotEmpty(conent_tv.getText().toString().trim())&&conent_tv.getText().toString().trim().length()==100){
                Toast.makeText(FeedbackActivity.this,"已到达输入的最大长度！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
