/*
 * Presents a menu of nine rows, each of which opens a separate factory message screen. initView
 * sets the title and finds the rows by id. bindClick then registers this activity as the single
 * click listener for all nine rows, so it must run after initView. onClick picks the target
 * activity from the id of the clicked view.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class FactoryMessageBoxActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reference to this activity, used as the context of the intents built in onClick.
     */
    private FactoryMessageBoxActivity context;
    private MyTitleLayout title;
    /**
     * The nine menu rows. Each id must also appear as a case in onClick, or tapping that row does
     * nothing.
     */
    private LinearLayout rl_customer_info, rl_trading_record, rl_sales_data, rl_shopping_data, rl_member_of_the_rebate, rl_early_warning, rl_inventory, rl_logistics, rl_yibao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_message_box);
        context = this;
        initView();
        bindClick();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("消息盒子");
        rl_customer_info = (LinearLayout) findViewById(R.id.rl_customer_info);
        rl_trading_record = (LinearLayout) findViewById(R.id.rl_trading_record);
        rl_sales_data = (LinearLayout) findViewById(R.id.rl_sales_data);
        rl_shopping_data = (LinearLayout) findViewById(R.id.rl_shopping_data);
        rl_member_of_the_rebate = (LinearLayout) findViewById(R.id.rl_member_of_the_rebate);
        rl_early_warning = (LinearLayout) findViewById(R.id.rl_early_warning);
        rl_inventory = (LinearLayout) findViewById(R.id.rl_inventory);
        rl_logistics = (LinearLayout) findViewById(R.id.rl_logistics);
        rl_yibao = (LinearLayout) findViewById(R.id.rl_yibao);
    }
    private void bindClick() {
        rl_customer_info.setOnClickListener(this);
        rl_trading_record.setOnClickListener(this);
        rl_sales_data.setOnClickListener(this);
        rl_shopping_data.setOnClickListener(this);
        rl_member_of_the_rebate.setOnClickListener(this);
        rl_early_warning.setOnClickListener(this);
        rl_inventory.setOnClickListener(this);
        rl_logistics.setOnClickListener(this);
        rl_yibao.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Each case starts one screen with a bare intent, so no extras reach the opened screen. An
        // id without a case matches nothing and the tap is ignored.
        switch (view.getId()) {
            case R.id.rl_customer_info:
                // This case passes this instead of context; both refer to the same activity.
                startActivity(new Intent(this, MsgFactoryClientActivity.class));
                break;
            case R.id.rl_trading_record:
                startActivity(new Intent(context, FactoryTradingRecordActivity.class));
                break;
            case R.id.rl_sales_data:
                startActivity(new Intent(context, FactorySellDataActivity.class));
                break;
            case R.id.rl_shopping_data:
                startActivity(new Intent(context, FactoryShoppingDataActivity.class));
                break;
            case R.id.rl_member_of_the_rebate:
                startActivity(new Intent(context, MsgFactoryVipActivity.class));
                break;
            case R.id.rl_early_warning:
                startActivity(new Intent(context, MsgFactoryStockActivity.class));
                break;
            case R.id.rl_inventory:
                startActivity(new Intent(context, MsgFactoryInventoryActivity.class));
                break;
            case R.id.rl_logistics:
                startActivity(new Intent(context, MsgFactoryLogisticsActivity.class));
                break;
            case R.id.rl_yibao:
                startActivity(new Intent(context, FactoryMsgYiliaoActivity.class));
                break;
        }
    }
}
