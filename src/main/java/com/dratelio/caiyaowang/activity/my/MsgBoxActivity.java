/*
 * Shows a message-box menu of seven rows, each opening its own message screen. onCreate finds the
 * rows and sets the title in initView, then onClick registers the activity itself as the listener
 * for every row. The click handler picks the target screen by view id.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class MsgBoxActivity extends AppCompatActivity implements View.OnClickListener{

    private MyTitleLayout my_title;
    private RelativeLayout rel_deal;
    private RelativeLayout rel_userinfo;
    private RelativeLayout rel_purchasing;
    private RelativeLayout rel_vip;
    private RelativeLayout rel_product;
    private RelativeLayout rel_logistcs;
    private RelativeLayout rel_early;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box);
        initView();
        onClick();
    }
    /**
     * Relies on initView having already filled the row fields, so the two calls in onCreate must
     * keep their order.
     */
    private void onClick() {
        rel_early.setOnClickListener(this);
        rel_logistcs.setOnClickListener(this);
        rel_product.setOnClickListener(this);
        rel_vip.setOnClickListener(this);
        rel_purchasing.setOnClickListener(this);
        rel_userinfo.setOnClickListener(this);
        rel_deal.setOnClickListener(this);
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("消息盒子");
        rel_deal = (RelativeLayout) findViewById(R.id.rel_deal);
        rel_userinfo = (RelativeLayout) findViewById(R.id.rel_userinfo);
        rel_purchasing = (RelativeLayout) findViewById(R.id.rel_purchasing);
        rel_vip = (RelativeLayout) findViewById(R.id.rel_vip);
        rel_product = (RelativeLayout) findViewById(R.id.rel_product);
        rel_logistcs = (RelativeLayout) findViewById(R.id.rel_logistcs);
        rel_early = (RelativeLayout) findViewById(R.id.rel_early);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one target activity, started with no extras; for example,
        // rel_logistcs opens MsgLogisticsManagerActivity, and a click from any other view does
        // nothing.
        switch (v.getId()){
            case R.id.rel_deal:
                startActivity(new Intent(MsgBoxActivity.this,MsgTradingRecordActivity.class));
                break;
            case R.id.rel_userinfo:
                startActivity(new Intent(MsgBoxActivity.this,MsgUserInfoActivity.class));
                break;
            case R.id.rel_purchasing:
                startActivity(new Intent(MsgBoxActivity.this,MsgPurchaseManagerActivity.class));
                break;
            case R.id.rel_vip:
                startActivity(new Intent(MsgBoxActivity.this,MsgVipActivity.class));
                break;
            case R.id.rel_product:
                startActivity(new Intent(MsgBoxActivity.this,MsgProductActivity.class));
                break;
            case R.id.rel_logistcs:
                startActivity(new Intent(MsgBoxActivity.this,MsgLogisticsManagerActivity.class));
                break;
            case R.id.rel_early:
                startActivity(new Intent(MsgBoxActivity.this,MsgMedicalActivity.class));
                break;

        }
    }
}
