/*
 * Shows the settings screen: back closes it, two rows open WebActivity with a title and page
 * address for the privacy policy and the user agreement, and code_tv shows the app version name
 * looked up by package name.
 */
package com.dorrivik.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.utlis.MethodUtils;

public class MyActivity extends AppCompatActivity {
    LinearLayout back_llayout;
    TextView yszc_tv,yhxy_tv,code_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
    }

    /**
     * Runs once from onCreate; each click listener builds a fresh intent.
     */
    private void initView() {
        yszc_tv=findViewById(R.id.yszc_tv);
        yhxy_tv=findViewById(R.id.yhxy_tv);
        back_llayout = findViewById(R.id.back_llayout);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yszc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyActivity.this,WebActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","https://files.example/apk/rawnew/app/csdh/yszc.html");
                startActivity(intent);
            }
        });
        yhxy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyActivity.this,WebActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","https://files.example/apk/rawnew/app/csdh/yhxy.html");
                startActivity(intent);
            }
        });
        code_tv=findViewById(R.id.code_tv);
        String packageName = MethodUtils.getPackageName(MyActivity.this);
        // Joining with "" turns the result into a String, so a null result is shown as the text
        // "null".
        code_tv.setText(""+MethodUtils.getPackageVersionName(MyActivity.this,packageName));
    }
}
