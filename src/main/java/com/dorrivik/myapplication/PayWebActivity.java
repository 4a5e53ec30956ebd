/*
 * Opens a payment page in a WebView, with an order id from OrderUtlis.buildOrderid() appended as
 * the snscpparam query value. Links the page follows are loaded back into the same WebView, and a
 * link whose URL contains "about:black" finishes the screen. The shared settings from
 * MethodUtils.webSetting are applied before the first load.
 */
package com.dorrivik.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.OrderUtlis;

public class PayWebActivity extends AppCompatActivity {

    LinearLayout back_llayout;
    TextView title_tv;
    WebView web;


    Intent intent;
    String order;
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
        if (MethodUtils.isNotEmpty(intent.getStringExtra("order"))){
            order = intent.getStringExtra("order");
        }
        title_tv.setText("");
        back_llayout = findViewById(R.id.back_llayout);
        back_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayWebActivity.this.finish();
            }
        });
        web = findViewById(R.id.web);
        // The client is set before any load so that every navigation the page starts, redirects
        // included, passes through shouldOverrideUrlLoading.
        web.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String str = request.getUrl().toString();
                if (str.contains("about:black")){
                    PayWebActivity.this.finish();
                }
                view.loadUrl(request.getUrl().toString());
                // Returning true tells the WebView the navigation is handled here; the loadUrl
                // call above keeps it inside this view instead of handing it to another app.
                return true;
            }
        });
        MethodUtils.webSetting(web,this);
        settingWeb(web);
    }

    private void settingWeb(WebView web) {
        // Each call builds a fresh order id, so reloading through this method sends a new
        // snscpparam value.
        web.loadUrl("http://pay.example:9102/snsPay/UnionBaoYue?spCode=YOUR_SP_CODE&channelCode=YOUR_CHANNEL_CODE&serviceID=YOUR_SERVICE_ID&snscpparam="+ OrderUtlis.buildOrderid());
    }
}
