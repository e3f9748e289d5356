/*
 * Shows a screen for medical insurance data alerts; it only inflates its layout and sets the
 * title.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class FactoryMsgYiliaoActivity extends AppCompatActivity {
    private MyTitleLayout title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_msg_yiliao);

        initView();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("医保数据预警系统管理");


    }
}
