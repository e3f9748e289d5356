/*
 * Trading record screen with a two-tab layout: two fragments share one FrameLayout, and tab clicks
 * restyle the tab rows and swap the visible fragment by hiding and showing. initView adds the
 * fragments only when the manager does not already hold both tags. bindClick relies on initView
 * having set both fragment fields.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.fragment.my.MsgTradingOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.MsgTradingOtherFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 交易记录
 */

public class MsgTradingRecordActivity extends AppCompatActivity {
    private MyTitleLayout my_title;
    private RelativeLayout rl_other_share;
    private ImageView img_other_share;
    private TextView tv_other_share;
    private RelativeLayout rl_ordinary_share;
    private ImageView img_ordinary_share;
    private TextView tv_ordinary_share;
    private FrameLayout frameLayout;
    /**
     * Support fragment manager used to add the fragments and for every tab switch.
     */
    private FragmentManager fm;
    /**
     * Tagged "tradingOther"; it is visible after a fresh add.
     */
    private MsgTradingOtherFragment tradingotherFragment;
    /**
     * Tagged "tradingOrdinary"; it is hidden when first added.
     */
    private MsgTradingOrdinaryFragment tradingOrdinaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_record);
        initView();
        // bindClick must follow initView, since the handlers refer to both fragment fields.
        bindClick();
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("交易记录");
        rl_other_share = (RelativeLayout) findViewById(R.id.rl_other_share);
        img_other_share = (ImageView) findViewById(R.id.img_other_share);
        tv_other_share = (TextView) findViewById(R.id.tv_other_share);
        rl_ordinary_share = (RelativeLayout) findViewById(R.id.rl_ordinary_share);
        img_ordinary_share = (ImageView) findViewById(R.id.img_ordinary_share);
        tv_ordinary_share = (TextView) findViewById(R.id.tv_ordinary_share);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        fm = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager restores fragments under these tags
        // before this lookup runs.
        tradingotherFragment = (MsgTradingOtherFragment) fm.findFragmentByTag("tradingOther");
        tradingOrdinaryFragment = (MsgTradingOrdinaryFragment) fm.findFragmentByTag("tradingOrdinary");
        // When both tags are found, no transaction runs, so each restored fragment keeps whatever
        // shown or hidden state was restored. Otherwise two new instances are added under the tags
        // in one transaction.
        if (tradingotherFragment == null || tradingOrdinaryFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            tradingotherFragment = new MsgTradingOtherFragment();
            tradingOrdinaryFragment = new MsgTradingOrdinaryFragment();
            transaction.add(R.id.frameLayout, tradingotherFragment, "tradingOther");
            transaction.add(R.id.frameLayout, tradingOrdinaryFragment, "tradingOrdinary");
            // Only the ordinary fragment is hidden; the other stays visible because an added
            // fragment is shown unless it is hidden.
            transaction.hide(tradingOrdinaryFragment);
            transaction.commit();
        }
    }

    private void bindClick() {
        rl_other_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a tab shows its icon and text in red and returns the other tab to its
                // normal look, then swaps the fragments in one transaction.
                img_other_share.setImageResource(R.mipmap.other_share_a);
                tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
                fm.beginTransaction().hide(tradingOrdinaryFragment).show(tradingotherFragment).commit();
            }
        });
        rl_ordinary_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_other_share.setImageResource(R.mipmap.other_share_n);
                tv_other_share.setTextColor(getResources().getColor(R.color.text_color_28));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_a);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.red_text));
                // Hiding and showing, rather than replacing, keeps the hidden fragment and its
                // state inside the container.
                fm.beginTransaction().hide(tradingotherFragment).show(tradingOrdinaryFragment).commit();
            }
        });
    }
}
