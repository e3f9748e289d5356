/*
 * Shows a titled screen whose WebView loads a page from a fixed tips address resolved through
 * HttpManager. It extends AppCompatActivity directly rather than BaseActivity, and bindClick
 * registers no listeners.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.utils.HttpManager;

public class MedicalInstrumentActivity extends AppCompatActivity {
    private MyTitleLayout title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_instrument);
        initView();
        bindClick();
        loadData();
    }

    /**
     * initView has to run first because it looks up web_view; no WebView settings are changed
     * before the page loads.
     */
    private void loadData() {
        //加载一个网页
        web_view.loadUrl(HttpManager.resolve("http://api.medshop.example:81/api/tips").toString());
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("医疗器械");
        web_view = (WebView) findViewById(R.id.web_view);
    }

    private void bindClick() {

    }
}
