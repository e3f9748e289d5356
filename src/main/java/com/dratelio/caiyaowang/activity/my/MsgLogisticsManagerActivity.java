/*
 * Hosts two logistics fragments in one container and switches between them with two tab rows, one
 * showing and the other hiding. Both fragments are added once under the tags "other" and "pc",
 * with "pc" hidden, and are looked up by tag so that a recreated activity reuses them. Each tab
 * click swaps the icon and text colours and commits a hide-and-show transaction.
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
import com.dratelio.caiyaowang.fragment.my.MsgLogisticsOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgPCOtherLogisticsFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

/**
 * 物流数据管理（有其他共享和普通共享）
 */
public class MsgLogisticsManagerActivity extends AppCompatActivity {
    private View view;
    private Activity context;
    private FragmentManager fm;
    private MyTitleLayout title;
    private RelativeLayout rl_title;
    private RelativeLayout rl_other_share;
    private ImageView img_other_share;
    private TextView tv_other_share;
    private RelativeLayout rl_ordinary_share;
    private ImageView img_ordinary_share;
    private TextView tv_ordinary_share;
    private FrameLayout frameLayout;
    private MsgLogisticsOtherFragment factoryLogisticsOtherFragment;
    private MsgPCOtherLogisticsFragment factoryLogisticsPCFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_manager);
        initView();
        bindClick();
    }

    private void initView() {
        MyTitleLayout my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("物流数据管理");
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_other_share = (RelativeLayout) findViewById(R.id.rl_other_share);
        img_other_share = (ImageView) findViewById(R.id.img_other_share);
        tv_other_share = (TextView) findViewById(R.id.tv_other_share);
        rl_ordinary_share = (RelativeLayout) findViewById(R.id.rl_ordinary_share);
        img_ordinary_share = (ImageView) findViewById(R.id.img_ordinary_share);
        tv_ordinary_share = (TextView) findViewById(R.id.tv_ordinary_share);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        //2.得到FragmentManager
        fm = getSupportFragmentManager();
        // Looked up by tag, so fragments the FragmentManager restored after recreation are reused
        // instead of added again.
        factoryLogisticsOtherFragment = (MsgLogisticsOtherFragment) fm.findFragmentByTag("other");
        factoryLogisticsPCFragment = (MsgPCOtherLogisticsFragment) fm.findFragmentByTag("pc");
        // If either tag is missing, two new fragments are created and both are added.
        if (factoryLogisticsOtherFragment == null || factoryLogisticsPCFragment == null) {
            //创建fragment的对象
            factoryLogisticsOtherFragment = new MsgLogisticsOtherFragment();
            factoryLogisticsPCFragment = new MsgPCOtherLogisticsFragment();
            //3.开启事务
            FragmentTransaction transaction = fm.beginTransaction();
            //4.添加碎片（参数：容器的ID 碎片的对象）
            transaction.add(R.id.frameLayout, factoryLogisticsOtherFragment, "other");
            transaction.add(R.id.frameLayout, factoryLogisticsPCFragment, "pc");
            // Hidden at start so the "other" tab's fragment is the one shown first.
            transaction.hide(factoryLogisticsPCFragment);

            //提交事务
            transaction.commit();
        }
    }

    private void bindClick() {
        rl_other_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_other_share.setImageResource(R.mipmap.other_share_a);
                tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
                // Marks the "other" tab active and the "ordinary" tab inactive, then shows the
                // other fragment; both fragments stay attached.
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
                // Reverses the previous click: the ordinary tab turns active and the pc fragment
                // is shown.
                fm.beginTransaction().hide(factoryLogisticsOtherFragment).show(factoryLogisticsPCFragment).commit();
            }
        });
    }

}
