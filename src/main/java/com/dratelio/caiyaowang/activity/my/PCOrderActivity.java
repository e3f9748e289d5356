/*
 * Hosts five order-list fragments in a ViewPager, paired with a row of five tab labels and a
 * sliding underline. The starting tab comes from the "tab" intent extra. currentIndex records the
 * selected label, and both tab clicks and page swipes update it, so exactly one label follows the
 * visible page. onPageScrolled slides the underline according to the scroll offset. A switch
 * button opens OrderActivity, and the live activity is also exposed through a static field that is
 * cleared on destroy.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.my.PCOrderAllFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderCancelledFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderFinishFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderProcessedFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderReceivedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PCOrderActivity extends BaseActivity {
    /**
     * Points to the most recently created instance, or is null after that instance is destroyed.
     */
    public static PCOrderActivity instance;
    // 顶部五个Tab
    private TextView[] tabs;
    // 当前Tab的索引值
    private int currentIndex = 0;
    /**
     * Taken from the "tab" extra, defaulting to 0. It must be in 0..4 because it indexes both tabs
     * and the pager pages.
     */
    private int tabIndex;
    // 小下划线Tab
    private View tab;

    private PCOrderActivity context;// 当前Activity的引用
    private List<Fragment> list; // Fragment集合
    private RelativeLayout relback;
    private RelativeLayout btn_switch;
    // ViewPager显示项
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_order);

        context = this;
        instance = this;
        getLastIntent();
        initView();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still refers to this activity, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        tabIndex = getIntent().getIntExtra("tab", 0);
    }


    private void initView(){
        relback = (RelativeLayout)findViewById(R.id.rlBack);
        btn_switch = (RelativeLayout)findViewById(R.id.btn_switch);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        // Label i corresponds to page i, so the label order must match the order in which
        // fragments are added to list below.
        tabs = new TextView[5];
        tabs[0] = (TextView) findViewById(R.id.message_tv01);
        tabs[1] = (TextView) findViewById(R.id.message_tv11);
        tabs[2] = (TextView) findViewById(R.id.message_tv21);
        tabs[3] = (TextView) findViewById(R.id.message_tv31);
        tabs[4] = (TextView) findViewById(R.id.message_tv41);
        list = new ArrayList<Fragment>();
        PCOrderAllFragment pcOrderAllFragment = new PCOrderAllFragment();
        PCOrderProcessedFragment pcOrderProcessedFragment = new PCOrderProcessedFragment();
        PCOrderCancelledFragment pcOrderCancelledFragment = new PCOrderCancelledFragment();
        PCOrderReceivedFragment pcOrderReceivedFragment = new PCOrderReceivedFragment();
        PCOrderFinishFragment pcOrderFinishFragment = new PCOrderFinishFragment();
        list.add(pcOrderAllFragment);
        list.add(pcOrderProcessedFragment);
        list.add(pcOrderCancelledFragment);
        list.add(pcOrderReceivedFragment);
        list.add(pcOrderFinishFragment);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {
                // The old label is deselected before currentIndex moves on; without this, two
                // labels would stay selected after a swipe.
                tab.clearAnimation();
                tabs[currentIndex].setSelected(false);
                tabs[postion].setSelected(true);
                currentIndex = postion;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                DisplayMetrics dm = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Each page step moves the underline by its own width plus a 10dp gap. For
                // example, with a 100px underline and a 30px gap, margin is 130; at page 1
                // scrolled halfway, x = 65 + 130 = 195. The cast truncates the fractional offset.
                int space = DisplayUtil.dip2px(PCOrderActivity.this, 10.0F);
                int margin = tab.getWidth() + space;
                float x = (int) (arg1 * margin) + arg0 * margin;
                ViewHelper.setTranslationX(tab, x);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // currentIndex is set before the pager moves, so a page-selected callback deselects and
        // reselects the same label. The label is also selected directly rather than relying on
        // that callback.
        currentIndex=tabIndex;
        viewPager.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);

    }

    private void bindClick(){
        // Each tab click deselects the current label, selects its own and smooth-scrolls the
        // pager; the page-selected callback that follows repeats the same selection.
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex=0;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex=1;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex=2;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex=3;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex=4;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        relback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens OrderActivity on top of this screen without finishing it.
                Intent intent = new Intent(PCOrderActivity.this,OrderActivity.class);
                startActivity(intent);
            }
        });

    }
    // ViewPager适配器
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragment for a position; FragmentPagerAdapter only calls this when
         * its manager has no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
