/*
 * Shows a carousel entry's detail page in a WebView. onCreate binds the title and the web view and
 * reads type, url and id from the intent. loadData then builds the page address from those values
 * and loads it through HttpManager.resolve. Type 0 requests an article by id, and any other type
 * passes the given link as the url parameter of the same endpoint.
 */
package com.dratelio.caiyaowang.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class CarouselDetailsActivity extends BaseActivity {

    private CarouselDetailsActivity context;
    /**
     * 标题栏
     */
    private MyTitleLayout title;
    private int type;//类型 0内容      1 链接
    private String url;
    private int id;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel_details);

        initView();
        // Must run before loadData, because loadData builds the address from type, url and id.
        getLastIntent();
        bindClick();
        loadData();
    }

    /**
     * 获得传递过来的值
     */
    private void getLastIntent() {
        Intent intent = this.getIntent();
        // The default of 1 sends an intent with no "type" extra down the link branch.
        type = intent.getIntExtra("type",1);
        url = intent.getStringExtra("url");
        // Read only by the type 0 branch; it defaults to 0 when the extra is missing.
        id = intent.getIntExtra("id",0);

    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("活动详情");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    private void loadData() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Mixed content mode can only be set from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String url1 = "";
        // Any value other than 0, not only 1, takes the link branch.
        if (type==0){
            url1 = "http://api.shop.example:81/api/get_article_detail?aid=" + id;
        }else {
            // The link from the extra is URL-encoded before it is appended.
            url1 = "http://api.shop.example:81/api/get_article_detail?type=1&url=" + Uri.encode(url);
        }
        web_view.loadUrl(HttpManager.resolve(url1).toString());
    }


    private void bindClick() {

    }
}
