/*
 * Shows five order-list fragments in a ViewPager, with five tab labels and a sliding indicator.
 * The starting page comes from the "tab" intent extra, which getLastIntent reads before initView
 * uses it to select the first page. bindClick runs last because its handlers use the tabs array
 * filled in initView. Clicks and swipes share currentIndex, which marks the one selected tab; a
 * click moves the pager, and the page listener keeps the indicator and the selection in step.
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
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherAlreadyFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherCompletedFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherProcessedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：工厂端其余全部订单界面
 */
public class FactoryOtherOrderActivity extends BaseActivity{
    private TextView[] tabs;             //底部组件
    private FactoryOtherOrderActivity context;
    private ViewPager viewPager;
    private View tab;                   //viewpage滑动的图片
    private List<Fragment> list;        //创建fragment的集合
    private int tabIndex;              //上一频道的索引
    /**
     * currentIndex indexes tabs directly, so it must stay within 0..4.
     */
    private int currentIndex;          //当前频道的索引
    private MyTitleLayout myTitleLayout;
    public static FactoryGeneralActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_other_order);
        getLastIntent();
        initView();
        bindClick();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // With no "tab" extra the index defaults to 0. A value outside 0..4 makes initView throw
        // when it selects tabs[currentIndex].
        tabIndex = intent.getIntExtra("tab", 0);
    }

    //绑定监听
    private void bindClick(){
        //全部
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old tab is deselected before currentIndex changes, or two tabs would stay
                // highlighted. onPageSelected then sees the same index, so the selection does not
                // change again.
                tabs[currentIndex].setSelected(false);
                currentIndex = 0;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        //正常
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 1;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        //已归档
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 2;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        //已完成
        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 3;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        //已取消
        tabs[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 4;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
    }

    /**
     * The title, tab views and fragments are set up before the adapter and the page listener are
     * attached.
     */
    private void initView() {
        myTitleLayout = (MyTitleLayout) findViewById(R.id.my_title);
        myTitleLayout.setTitle("常用订单");
        context = FactoryOtherOrderActivity.this;
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        // Five labels, one per fragment added below. The tab order in this array must match the
        // fragment order in list.
        tabs = new TextView[5];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        tabs[2] = (TextView) findViewById(R.id.message_tv2);
        tabs[3] = (TextView) findViewById(R.id.message_tv3);
        tabs[4] = (TextView) findViewById(R.id.message_tv4);
        list = new ArrayList<>();
        FactoryOtherAllFragment factoryOtherAllFragment = new FactoryOtherAllFragment();
        FactoryOtherProcessedFragment factoryOtherProcessedFragment = new FactoryOtherProcessedFragment();
        FactoryOtherAlreadyFragment factoryOtherAlreadyFragment = new FactoryOtherAlreadyFragment();
        FactoryOtherCompletedFragment factoryOtherCompletedFragment = new FactoryOtherCompletedFragment();
        FactoryOtherFinishFragment factoryOtherFinishFragment = new FactoryOtherFinishFragment();
        // Adding order sets the page index: 0 all, 1 processed, 2 already, 3 completed, 4 finish,
        // in line with the click handlers in bindClick.
        list.add(factoryOtherAllFragment);
        list.add(factoryOtherProcessedFragment);
        list.add(factoryOtherAlreadyFragment);
        list.add(factoryOtherCompletedFragment);
        list.add(factoryOtherFinishFragment);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int space = DisplayUtil.dip2px(context, 10);
                // One indicator step is its width plus the spacing returned by DisplayUtil.dip2px
                // for 10.
                int width = (tab.getWidth() + space);
                // For a 100 px indicator with 20 px spacing the step is 120. A quarter of the way
                // from page 3 to page 4 gives 3*120 + 30 = 390 px.
                ViewHelper.setTranslationX(tab, position * width + (int) (positionOffset * width));
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();
                // The previously selected tab is cleared first, then the new position becomes
                // currentIndex, so exactly one tab is marked selected.
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The intent index both picks the opening page and marks its tab. setCurrentItem here runs
        // after the listener is attached, so the indicator is positioned by onPageScrolled.
        currentIndex = tabIndex;
        viewPager.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);
    }

    //适配器
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position. FragmentPagerAdapter calls this only
            // when that position has no fragment in the FragmentManager yet.
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The count is 5, so valid positions are 0 to 4, the same range as the tabs array.
            return list.size();
        }
    }

}
