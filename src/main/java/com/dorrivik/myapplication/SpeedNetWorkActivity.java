/*
 * Shows network test results passed in as the string extras "dns_tv", "now_tv" and "average_tv",
 * plus a bandwidth figure derived from the average value.
 */
package com.dorrivik.myapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.utlis.MethodUtils;

public class SpeedNetWorkActivity extends AppCompatActivity {

    LinearLayout back_llayout;
    TextView speed_tv;
    TextView dns_tv;
    TextView now_tv;
    TextView average_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        initView();
    }

    private void initView() {
        speed_tv = findViewById(R.id.speed_tv);
        dns_tv = findViewById(R.id.dns_tv);
        now_tv = findViewById(R.id.now_tv);
        average_tv = findViewById(R.id.average_tv);
        // An Intent is none of the types isEmpty inspects, so this is true for any non-null
        // intent.
        if (MethodUtils.isNotEmpty(getIntent())){
            dns_tv.setText(getIntent().getStringExtra("dns_tv"));
            now_tv.setText(getIntent().getStringExtra("now_tv"));
            average_tv.setText(getIntent().getStringExtra("average_tv"));
        }
        // The average is parsed as an integer and multiplied by 8, so "12" gives 96 and the text
        // reads 相当于96M宽带; a missing or non-integer extra makes parseInt throw.
        int now =Math.round(Integer.parseInt(getIntent().getStringExtra("average_tv"))*8);
        speed_tv.setText("相当于"+now+"M宽带");

        back_llayout = findViewById(R.id.back_llayout);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedNetWorkActivity.this.finish();
            }
        });
    }
}
