/*
 * Shows a fixed hospital screen: onCreate inflates the layout and initView finds the title bar and
 * sets its text. There is no data loading or click handling.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 该类的功能页面：医院
 */
public class HospitalActivity extends BaseActivity {

    private MyTitleLayout titleLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        initView();

    }

    private void initView() {
        titleLayouts = (MyTitleLayout) findViewById(R.id.title);
        titleLayouts.setTitle("医院");
    }
}
