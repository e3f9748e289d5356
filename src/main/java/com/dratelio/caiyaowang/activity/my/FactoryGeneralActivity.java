/*
 * Shows five order lists as swipeable pages under a row of five tab labels, with an indicator view
 * that slides along as the pages are swiped. The start page comes from the intent's "tab" extra.
 * After that the selection changes in two ways: swipes are handled in onPageSelected and taps in
 * the handlers set up by bindClick. Both paths update the shared currentIndex and move the
 * selected state between labels, so one label stays highlighted. A static reference to the live
 * activity is kept for as long as that activity exists.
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
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralCancelFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralProcessedFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralShippedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FactoryGeneralActivity extends BaseActivity {


    private FactoryGeneralActivity context;
    private ViewPager viewPager;
    private TextView[] tabs;
    /**
     * Indicator view under the labels; onPageScrolled moves it with translationX instead of
     * changing its layout position.
     */
    private View tab;
    private List<Fragment> list;
    /**
     * Index of the highlighted label and the shown page. Every selection path unhighlights
     * tabs[currentIndex] before overwriting it, so this must always match the label that is
     * currently selected.
     */
    private int currentIndex;
    /**
     * Requested start page from the "tab" extra, 0 when the extra is absent. It must be 0 to 4
     * because it indexes tabs directly.
     */
    private int tabIndex;
    /**
     * Set in onCreate to the newest instance and cleared in onDestroy, so it is null once that
     * screen is gone.
     */
    public static FactoryGeneralActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_order);
        context = this;
        instance = this;
        // getLastIntent must run before initView, which reads tabIndex. initView must run before
        // bindClick, which attaches listeners to the labels it creates.
        getLastIntent();
        initView();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this activity, so destroying an older instance
        // does not wipe the reference set by a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra("tab", 0);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        // The label order here must match the fragment order in list, because a page position and
        // a label index are used interchangeably.
        tabs = new TextView[5];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        tabs[2] = (TextView) findViewById(R.id.message_tv2);
        tabs[3] = (TextView) findViewById(R.id.message_tv3);
        tabs[4] = (TextView) findViewById(R.id.message_tv4);

        list = new ArrayList<>();
        FactoryGeneralAllFragment factoryGeneralAllFragment = new FactoryGeneralAllFragment();
        FactoryGeneralProcessedFragment factoryGeneralProcessedFragment = new FactoryGeneralProcessedFragment();
        FactoryGeneralCancelFragment factoryGeneralCancelFragment = new FactoryGeneralCancelFragment();
        FactoryGeneralShippedFragment factoryGeneralShippedFragment = new FactoryGeneralShippedFragment();
        FactoryGeneralFinishFragment factoryGeneralFinishFragment = new FactoryGeneralFinishFragment();

        list.add(factoryGeneralAllFragment);
        list.add(factoryGeneralProcessedFragment);
        list.add(factoryGeneralCancelFragment);
        list.add(factoryGeneralShippedFragment);
        list.add(factoryGeneralFinishFragment);

        // The adapter serves the fragments in list by position, so list order fixes which page
        // each label opens.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                /// 屏幕宽度
                DisplayMetrics dm = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // 第1个tab与第2个tab的横坐标之差  摇摆幅度
                int offset = DisplayUtil.dip2px(context, 10);
                // tab的下滑线的宽度
                int lineWidth = tab.getWidth() + offset;
                // 改变viewpage滑动后的位置
                ViewHelper.setTranslationX(tab, lineWidth * position + (int) (lineWidth * positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();

                // After a tap, currentIndex already equals position, so this clears and then
                // restores the same label. After a swipe, it moves the highlight off the old
                // label.
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);

                // 记录当前选中位置
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        currentIndex = tabIndex;
        viewPager.setCurrentItem(currentIndex);
        // Highlights the start label directly. Moving the pager to the page it already shows, as
        // with tab 0, raises no onPageSelected.
        tabs[currentIndex].setSelected(true);
    }

    private void bindClick() {
        // Each tap handler swaps the highlight and records the index itself, then scrolls the
        // pager smoothly. The onPageSelected that follows finds currentIndex already updated.
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 0;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 1;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 2;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 3;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        tabs[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 4;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        // The back area closes this screen.
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Hands the fragments in list to the pager by position; the page count is the list size, which
     * is five here.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
