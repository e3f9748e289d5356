/*
 * Shows a fixed layout whose title is set in code; it loads no data and handles no input.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 医保数据预警系统管理
 */

public class MsgMedicalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_medical_acitivy);
        initView();
    }

    private void initView() {

        MyTitleLayout my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("医保数据预警系统管理");
    }
}
