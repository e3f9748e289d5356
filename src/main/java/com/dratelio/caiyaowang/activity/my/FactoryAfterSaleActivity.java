/*
 * Shows the factory's return and after-sale orders as four swipeable fragment pages: untreated,
 * processing, completed and failed, in that order, each with a tab label and a sliding indicator
 * bar. onCreate runs the steps in a fixed order: it reads the starting tab, builds the pager, then
 * attaches tab clicks. getLastIntent must run before initView, which opens on tabIndex. bindClick
 * must run after initView, which fills the tabs array. currentIndex is shared by the swipe
 * listener and the four click handlers, so that exactly one label stays selected and it matches
 * the visible page.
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
import com.dratelio.caiyaowang.fragment.my.FactoryOrderComFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOrderErrorFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOrderProFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOrderUntreatedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FactoryAfterSaleActivity extends BaseActivity {

    private MyTitleLayout my_title;//标题
    private ViewPager viewpage;//下标
    private TextView[] tabs;//下表标题
    private View tab;//下表进度条
    /**
     * Index of the page whose tab label is currently selected, kept between 0 and 3.
     */
    private int currentIndex = 0;//当前页
    /**
     * Starting page taken from the launching intent, already limited to the range 0 to 3.
     */
    private int tabIndex; //跳转页
    private List<Fragment> list;
    private Activity context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_after_sale);
        getLastIntent();//上一个页面传递的值
        initView(); //初始化
        bindClick(); //点击事件
    }

    /**
     * Reads the "tab" extra, which defaults to 0 when it is absent; a value such as -1 or 4 also
     * falls back to page 0.
     */
    private void getLastIntent() {
        int index = getIntent().getIntExtra("tab", 0);
        // 超出页数范围时显示第一页
        tabIndex = index >= 0 && index < 4 ? index : 0;
    }

    private void initView() {

        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("退换/售后");

        viewpage = (ViewPager) findViewById(R.id.viewpage);
        tab = findViewById(R.id.message_tab0);
        tabs = new TextView[4];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        tabs[2] = (TextView) findViewById(R.id.message_tv2);
        tabs[3] = (TextView) findViewById(R.id.message_tv3);


        // List order decides page order and must match the tabs indexes 0 to 3, because both are
        // addressed by the same currentIndex.
        list = new ArrayList<>();
        FactoryOrderUntreatedFragment untreated_fragment = new FactoryOrderUntreatedFragment();//未处理
        FactoryOrderProFragment processing_fragment = new FactoryOrderProFragment();//处理中
        FactoryOrderComFragment complete_fragment = new FactoryOrderComFragment();//已完成
        FactoryOrderErrorFragment error_fragment = new FactoryOrderErrorFragment();//处理失败

        list.add(untreated_fragment);
        list.add(processing_fragment);
        list.add(complete_fragment);
        list.add(error_fragment);

        viewpage.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        // Swipes move the indicator and the selected label, while tab taps are handled separately
        // in bindClick.
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取分辨率
                // Each step of the indicator is one tab width plus the gap returned here, so the
                // bar moves (position + positionOffset) tab slots. With a width of 200, a gap of
                // 20, position 1 and offset 0.5, that gives 0.5*220 + 1*220 = 330.
                int DistanceX = DisplayUtil.dip2px(context, 10);
                int tabWidth = tab.getWidth();
                int oddDistance = tabWidth + DistanceX;
                int translationX = (int) (positionOffset * oddDistance) + position
                        * oddDistance;
                ViewHelper.setTranslationX(tab, translationX);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();
                // Clears the old label before setting the new one, keeping only one label
                // selected; after a tab tap this runs with the same index and leaves that label
                // selected.
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);
                currentIndex = position;
            }
        });

        // Marks the starting label directly instead of waiting for the page listener to do it.
        currentIndex = tabIndex;
        viewpage.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);

    }

    private void bindClick() {
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler updates currentIndex and the labels itself, then scrolls the
                // pager with animation; the four handlers differ only in the index they set.
                tabs[currentIndex].setSelected(false);
                currentIndex = 0;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);//false关闭平滑滚动
            }
        });
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 1;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });
        tabs[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 2;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });

        tabs[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabs[currentIndex].setSelected(false);
                currentIndex = 3;
                tabs[currentIndex].setSelected(true);
                viewpage.setCurrentItem(currentIndex, true);
            }
        });
    }

    /**
     * Serves the four fragments built in initView by their position, so the page count is the size
     * of the list.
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
