/*
 * Shows three order-list fragments in a ViewPager, with three tab labels and a sliding indicator
 * view above them. initView builds the views, the fragment list and the adapter. bindClick has to
 * run after initView because its click handlers use the tabs array that initView fills. Tab clicks
 * and page swipes both update currentIndex, which names the one tab drawn as selected: a click
 * moves the pager, and the page listener keeps the indicator and the selection in step during
 * swipes. The back control finishes the activity.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.fragment.my.FactoryHelpAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryHelpFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryHelpProcessFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：工厂帮采清单
 */
public class FactoryMyHelpActivity extends BaseActivity {
    private Activity context;
    private MyTitleLayout my_title;
    private View tab;                                                                  //viewpage滑动的图片
    private ViewPager viewpage;
    private List<Fragment> list;                                                       //创建fragment的集合
    private int tabIndex;                                                              //上一频道的索引
    /**
     * currentIndex indexes tabs directly, so it must stay within 0..2, matching the three
     * fragments added in initView.
     */
    private int currentIndex;                                                          //当前频道的索引
    private TextView[] tabs;                                                           //底部组件
    public static FactorySpellOrderActivity instance;
    private List<Fragment> Fraglist = new ArrayList<>();                               //ViewPager整合Fragment的集合
    private List<String> tabTilte = new ArrayList<>();                                 //Tab的标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_my_help);
        initView();
        bindClick();
    }

    /**
     * The tab views are looked up before the fragments are created, and the adapter is set before
     * the page listener is attached.
     */
    private void initView() {
        context = FactoryMyHelpActivity.this;
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("帮采订单");
        viewpage = (ViewPager) findViewById(R.id.viewpage);
        tab = findViewById(R.id.message_tab0);
        tabs = new TextView[3];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        tabs[2] = (TextView) findViewById(R.id.message_tv2);
        // Position in this list is the page index, so its order (all, processing, finished) must
        // match tabs[0..2] and the three click handlers in bindClick.
        list = new ArrayList<>();
        FactoryHelpAllFragment factoryHelpAllFragment = new FactoryHelpAllFragment();
        list.add(factoryHelpAllFragment);
        FactoryHelpProcessFragment factoryHelpProcessFragment = new FactoryHelpProcessFragment();
        list.add(factoryHelpProcessFragment);
        FactoryHelpFinishFragment factoryHelpFinishFragment = new FactoryHelpFinishFragment();
        list.add(factoryHelpFinishFragment);
        viewpage.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The display metrics read here are not used in the offset calculation below.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int space = DisplayUtil.dip2px(context, 10);
                // One step of the indicator is its own width plus the spacing returned by
                // DisplayUtil.dip2px for 10, so each page shifts it by one tab slot.
                int width = (tab.getWidth() + space);
                // Offset = page index times step, plus the fraction scrolled. For example, with a
                // 100 px indicator and 20 px spacing the step is 120. Halfway from page 1 to page
                // 2 gives 1*120 + 60 = 180 px.
                ViewHelper.setTranslationX(tab, position * width + (int) (positionOffset * width));
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();
                // The previous tab is cleared before currentIndex moves. When a click has already
                // set currentIndex to this position, both calls hit the same tab and it ends up
                // selected.
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // tabIndex is never assigned in this class, so it keeps its default 0 and the first page
        // is shown first.
        currentIndex = tabIndex;
        viewpage.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);
    }

    private void bindClick() {
        //全部
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old tab is deselected before currentIndex changes; reversing the order would
                // leave two tabs highlighted. The page listener then sees the same index and
                // changes nothing.
                tabs[currentIndex].setSelected(false);
                currentIndex = 0;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });
        //处理中
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 1;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });
        //已完成
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 2;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });
        //返回
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //适配器
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getItem returns the instance built in initView. FragmentPagerAdapter asks for it only
         * when no fragment for that position is already in the FragmentManager.
         */
        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The count is 3, so the pager asks only for positions 0 to 2.
            return list.size();
        }
    }
}
