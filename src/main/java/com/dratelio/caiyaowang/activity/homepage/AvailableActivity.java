/*
 * Shows the activity_available layout and sets its title bar text to 产品众筹. It extends
 * AppCompatActivity directly, not BaseActivity, and does nothing else.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 产品众筹
 */
public class AvailableActivity extends AppCompatActivity {
    private MyTitleLayout myTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);
        initView();
    }

    private void initView() {
        myTitleLayout = findViewById(R.id.my_title);
        myTitleLayout.setTitle("产品众筹");

    }
}
