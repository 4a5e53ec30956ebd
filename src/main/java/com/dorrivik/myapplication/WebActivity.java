/*
 * Generic in-app browser that loads the "url" extra into a WebView and shows the "title" extra in
 * the header. MethodUtils.webSetting gives this class, and only this class, a 220 percent text
 * zoom.
 */
package com.dorrivik.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.utlis.MethodUtils;

public class WebActivity extends AppCompatActivity {

    LinearLayout back_llayout;
    TextView title_tv;
    WebView web;


    Intent intent;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        intent = getIntent();
        initView();
    }

    private void initView() {
        title_tv = findViewById(R.id.title_tv);
        if (MethodUtils.isNotEmpty(intent.getStringExtra("title"))){
            title_tv.setText(intent.getStringExtra("title"));
        }
        // When the extra is missing or empty, url keeps its null default and settingWeb passes
        // that null to loadUrl.
        if (MethodUtils.isNotEmpty(intent.getStringExtra("url"))){
            url = intent.getStringExtra("url");
        }
        back_llayout = findViewById(R.id.back_llayout);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        web = findViewById(R.id.web);
        // Settings are applied before settingWeb so the first page load already uses them.
        MethodUtils.webSetting(web,this);
        settingWeb(web);
    }

    private void settingWeb(WebView web) {
        web.loadUrl(url);
    }
}
