/*
 * Shows a titled page whose body is a WebView loading the tips address resolved through
 * HttpManager. onCreate finds the views first because loadData needs the WebView.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.utils.HttpManager;

public class KeepHealthActivity extends AppCompatActivity {

    private MyTitleLayout title;
    private KeepHealthActivity context;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_health);
        context = this;
        initView();

        bindClick();

        loadData();
    }

    private void loadData() {
        // Must run after initView, because webView is only assigned there and would otherwise be
        // null. The address is resolved the same way as on the health food page.
        webView.loadUrl(HttpManager.resolve("http://api.pharmacy.example:81/api/tips").toString());
    }

    private void initView() {

        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("精品药妆");
        webView = (WebView) findViewById(R.id.web_view);
    }

    //响应监听
    private void bindClick() {

    }

}
