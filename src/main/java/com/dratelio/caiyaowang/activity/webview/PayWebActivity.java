/*
 * Loads a payment page, given as the "url" intent extra, into a WebView. onCreate binds the views,
 * reads the extra, and then configures the WebView. The page is loaded only when isWebUrl accepts
 * the address. getLastIntent has to run before loadData, or the url field would still be null and
 * nothing would load.
 */
package com.dratelio.caiyaowang.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * Payment page loaded from the "url" extra. As on the drug details page, and unlike the other
 * WebView screens, file access is turned off.
 */
public class PayWebActivity extends AppCompatActivity {

    private PayWebActivity context;
    /**
     * 标题栏
     */
    private MyTitleLayout title;
    private WebView web_view;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        context=this;
        initView();
        bindClick();
        getLastIntent();
        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("支付");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    /**
     * 获得传递过来的值
     */
    private void getLastIntent() {
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");

    }

    private void loadData() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A null, schemeless or non-web address leaves the WebView blank, and no message is shown.
        if (isWebUrl(this.url)) {
            // The untrimmed value is loaded; only the scheme check works on a trimmed copy.
            web_view.loadUrl(this.url);
        }
    }

    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }




    private void bindClick() {

    }
}
