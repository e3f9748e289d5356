/*
 * Hosts two logistics fragments in one frame container and switches between them with two tab
 * headers. initView adds both fragments once under the tags "other" and "pc", hiding "pc", so the
 * "other" fragment is shown first. The two click listeners set the tab icons and text colours,
 * then hide one fragment and show the other, so both stay attached and keep their state across
 * switches.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.fragment.my.MsgFactoryLogisticsOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgFactoryLogisticsPCFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 我
 */
public class MsgFactoryLogisticsActivity extends AppCompatActivity
      {
    private Activity context;
    private View view;
    private RelativeLayout rl_title;
    private RelativeLayout rl_other_share;
    private ImageView img_other_share;
    private TextView tv_other_share;
    private RelativeLayout rl_ordinary_share;
    private ImageView img_ordinary_share;
    private TextView tv_ordinary_share;
    private FrameLayout frameLayout;
    private FragmentManager fm;
    private MsgFactoryLogisticsOtherFragment factoryLogisticsOtherFragment;
    private MsgFactoryLogisticsPCFragment factoryLogisticsPCFragment;
    private MyTitleLayout title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_factory_logistics);
        initView();
        bindClick();
    }

    /**
     * init
     */
    private void initView() {

        MyTitleLayout my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("物流数据管理");

        rl_title = (RelativeLayout)findViewById(R.id.rl_title);

        rl_other_share = (RelativeLayout)findViewById(R.id.rl_other_share);
        img_other_share = (ImageView)findViewById(R.id.img_other_share);
        tv_other_share = (TextView)findViewById(R.id.tv_other_share);

        rl_ordinary_share = (RelativeLayout)findViewById(R.id.rl_ordinary_share);
        img_ordinary_share = (ImageView)findViewById(R.id.img_ordinary_share);
        tv_ordinary_share = (TextView)findViewById(R.id.tv_ordinary_share);

        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);

        fm = getSupportFragmentManager();
        // Looking the fragments up by tag reuses instances the FragmentManager restored after
        // recreation, so a second pair is not stacked into the frame.
        factoryLogisticsOtherFragment = (MsgFactoryLogisticsOtherFragment) fm.findFragmentByTag("other");
        factoryLogisticsPCFragment = (MsgFactoryLogisticsPCFragment) fm.findFragmentByTag("pc");
        // If either tag is missing, both fragments are created and added, with the tags that the
        // lookup above expects.
        if (factoryLogisticsOtherFragment == null || factoryLogisticsPCFragment == null) {
            factoryLogisticsOtherFragment = new MsgFactoryLogisticsOtherFragment();
            factoryLogisticsPCFragment = new MsgFactoryLogisticsPCFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.frameLayout, factoryLogisticsOtherFragment, "other");
            transaction.add(R.id.frameLayout, factoryLogisticsPCFragment, "pc");
            // Only "other" is visible after the commit; "pc" is attached but hidden until its tab
            // is tapped.
            transaction.hide(factoryLogisticsPCFragment);
            transaction.commit();
        }

    }

    /**
     * Relies on initView having set fm and both fragment fields, so it must run after initView.
     */
    private void bindClick() {
        rl_other_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tab gets the red_text colour and its icon variant; the other tab gets
                // text_color_28.
                img_other_share.setImageResource(R.mipmap.other_share_a);
                tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
                // Hide and show, rather than replace, keep both fragments' views and state alive
                // between switches.
                fm.beginTransaction().hide(factoryLogisticsPCFragment).show(factoryLogisticsOtherFragment).commit();
            }
        });
        rl_ordinary_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_other_share.setImageResource(R.mipmap.other_share_n);
                tv_other_share.setTextColor(getResources().getColor(R.color.text_color_28));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_a);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.red_text));
                // Mirror of the other listener: "pc" becomes visible and "other" is hidden in one
                // transaction.
                fm.beginTransaction().hide(factoryLogisticsOtherFragment).show(factoryLogisticsPCFragment).commit();
            }
        });
    }

}
