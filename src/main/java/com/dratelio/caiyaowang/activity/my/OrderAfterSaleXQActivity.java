/*
 * Displays the after-sale order detail layout and looks up its title bar; no data is loaded here.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 售后订单详情
 */
public class OrderAfterSaleXQActivity extends AppCompatActivity{
    private MyTitleLayout my_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_after_sale_xq);
        initView();
    }
    private void initView(){
        my_title = (MyTitleLayout)findViewById(R.id.my_title);

    }
}
