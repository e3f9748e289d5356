/*
 * Sets up a titled card screen from its layout and keeps a reference to its image view. onCreate
 * finds the views in initView before calling loadData.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.widget.ImageView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class HuiminCardActivity extends BaseActivity {

    private ImageView imgView;
    private MyTitleLayout title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huimin_card);

        initView();

        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("海澜汇民医保卡");

        // The image view is looked up here so later code can reach it, but nothing in this class
        // changes what the layout displays.
        imgView = (ImageView) findViewById(R.id.imgView);

    }

    private void loadData() {

    }
}
