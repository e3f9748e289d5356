/*
 * Shows a titled page whose only content is a WebView that loads a fixed tips address after
 * passing it through HttpManager.resolve.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.utils.HttpManager;

public class HealthFoodActivity extends AppCompatActivity {

    private MyTitleLayout title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_food);
        initView();
        bindClick();
        loadData();
    }

    private void loadData() {
        // The address goes through HttpManager.resolve and back to a string, so whatever
        // resolution HttpManager applies also decides which page loads. This runs after initView
        // because web_view is only assigned there.
        web_view.loadUrl(HttpManager.resolve("http://api.pharmacy.example:81/api/tips").toString());
    }

    private void initView() {

        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("健康食品");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    private void bindClick() {

    }
}
