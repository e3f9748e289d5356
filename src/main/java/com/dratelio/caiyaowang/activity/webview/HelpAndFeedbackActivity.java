/*
 * Displays the help and feedback page in a WebView. onCreate inflates the layout and binds the
 * title and the web view. loadData then allows JavaScript, DOM storage, file access and multiple
 * windows, and loads the help page address via HttpManager.resolve. On API 21 and later it also
 * allows mixed content. The class extends AppCompatActivity directly rather than the BaseActivity
 * used by the agreement screen.
 */
package com.dratelio.caiyaowang.activity.webview;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class HelpAndFeedbackActivity extends AppCompatActivity {
    private HelpAndFeedbackActivity context;
    /**
     * 标题栏
     */
    private MyTitleLayout title;
    private WebView web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        context=this;
        initView();
        bindClick();
        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("帮助反馈");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    private void loadData() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // The mixed content setting only exists from Lollipop, so older devices keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String url = "http://api.shop.example:81/api/help_opinion";
        web_view.loadUrl(HttpManager.resolve(url).toString());
    }


    private void bindClick() {

    }
}
