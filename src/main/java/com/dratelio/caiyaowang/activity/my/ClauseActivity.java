/*
 * Shows a static statement page whose only setup is finding the title bar and setting its text.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class ClauseActivity extends BaseActivity{
    private MyTitleLayout title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rel_clause);
        initView();

        // initData uses the title view found in initView, so the two calls must stay in this
        // order.
        initData();
    }

    private void initData() {
        title.setTitle("特别声明");

    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
    }
}
