/*
 * Shows a two-tab sales data screen in which two fragments share one FrameLayout and only one of
 * them is visible at a time. onCreate inflates the layout, initView finds the views and makes sure
 * both fragments are attached, and then bindClick wires the two tab rows. A tab click recolours
 * both tabs and swaps fragment visibility with a hide/show transaction instead of replacing
 * fragments, so a hidden fragment keeps its state. bindClick relies on initView having already
 * filled fm and both fragment fields.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.my.FactorySellOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySellOtherFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 厂家：销售数据管理
 */

public class FactorySellDataActivity extends BaseActivity {
    private Activity context;

    private MyTitleLayout title;
    private RelativeLayout rl_title, rl_other_share, rl_ordinary_share;
    private ImageView img_other_share, img_ordinary_share;
    private TextView tv_other_share, tv_ordinary_share;
    // 定义Fragment对象
    private FactorySellOtherFragment factorySellOtherFragment;
    /**
     * Both fragment fields are filled in initView, either from the FragmentManager by tag or as
     * new instances, before any tab listener can run.
     */
    private FactorySellOrdinaryFragment factorySellOrdinaryFragment;
    // 定义FragmentManager对象管理器
    private FragmentManager fm;
    private FrameLayout frameLayout;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_sell_data);
        context = this;
        initView();
        bindClick();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("销售数据管理");

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_other_share = (RelativeLayout) findViewById(R.id.rl_other_share);
        img_other_share = (ImageView) findViewById(R.id.img_other_share);
        tv_other_share = (TextView) findViewById(R.id.tv_other_share);
        rl_ordinary_share = (RelativeLayout) findViewById(R.id.rl_ordinary_share);
        img_ordinary_share = (ImageView) findViewById(R.id.img_ordinary_share);
        tv_ordinary_share = (TextView) findViewById(R.id.tv_ordinary_share);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager already holds the fragments it
        // restored, so they are looked up under the same tags the add calls below use.
        factorySellOtherFragment = (FactorySellOtherFragment) fm.findFragmentByTag("factorySellOther");
        factorySellOrdinaryFragment = (FactorySellOrdinaryFragment) fm.findFragmentByTag("factorySellOrdinary");
        // When both are restored there is nothing to add, and each keeps whatever shown or hidden
        // state the manager restored.
        if (factorySellOtherFragment != null && factorySellOrdinaryFragment != null) {
            return;
        }

        factorySellOtherFragment = new FactorySellOtherFragment();
        factorySellOrdinaryFragment = new FactorySellOrdinaryFragment();

        // 开启事务
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frameLayout, factorySellOtherFragment, "factorySellOther");
        ft.add(R.id.frameLayout, factorySellOrdinaryFragment, "factorySellOrdinary");
        // The "other" tab is the starting page, so the ordinary fragment starts hidden. Both are
        // added now so that later tab clicks only toggle visibility.
        ft.hide(factorySellOrdinaryFragment);
        ft.commit();
    }

    private void bindClick() {
        rl_other_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets the _a icon and red text, and the other tab gets the _n
                // icon and text_color_28. The ordinary listener below mirrors this.
                img_other_share.setImageResource(R.mipmap.other_share_a);
                tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
                fm.beginTransaction().hide(factorySellOrdinaryFragment).show(factorySellOtherFragment).commit();
            }
        });
        rl_ordinary_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_other_share.setImageResource(R.mipmap.other_share_n);
                tv_other_share.setTextColor(getResources().getColor(R.color.text_color_28));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_a);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.red_text));
                fm.beginTransaction().hide(factorySellOtherFragment).show(factorySellOrdinaryFragment).commit();
            }
        });
    }

}
