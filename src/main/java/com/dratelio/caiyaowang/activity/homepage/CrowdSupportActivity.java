/*
 * Shows the activity_support layout with the title 支付. onClick is called after initView but has an
 * empty body, so no listeners are attached.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class CrowdSupportActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initView();
        onClick();
    }

    private void initView() {
        MyTitleLayout myTitleLayout = findViewById(R.id.my_title);
        myTitleLayout.setTitle("支付");

    }

    private void onClick() {
    }

}
