/*
 * Shows the user agreement page in a WebView. onCreate inflates the layout, binds the title bar
 * and the web view, then configures the WebView and loads the agreement article through
 * HttpManager.resolve. The settings enable JavaScript, DOM storage, file access and multiple
 * windows. On API 21 and later they also allow mixed HTTP and HTTPS content.
 */
package com.dratelio.caiyaowang.activity.webview;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class AgreementActivity extends BaseActivity {
    private AgreementActivity context;
    private MyTitleLayout title;
    private WebView web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        context=this;
        initView();
        bindClick();
        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("用户协议");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    private void loadData() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The type query value picks which article the endpoint returns; this screen asks for type
        // 2.
        String url = "http://api.shop.example:81/api/get_article_detail?type=2";
        web_view.loadUrl(HttpManager.resolve(url).toString());
    }


    private void bindClick() {
    }
}
