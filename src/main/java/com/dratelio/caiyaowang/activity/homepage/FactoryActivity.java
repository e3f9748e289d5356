/*
 * Hosts two product-management fragments in a ViewPager, under a pair of text tabs with a sliding
 * indicator. getLastIntent reads the starting tab and a type before initView runs. initView builds
 * the pages, attaches the adapter and page listener, and selects the starting tab. bindClick then
 * lets each tab, and the back button, drive the pager. currentIndex is the shared record of which
 * tab is selected; both the page listener and the tab clicks keep it in step.
 */
package com.dratelio.caiyaowang.activity.homepage;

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
import com.dratelio.caiyaowang.fragment.homepage.FactoryProductGeneralManageFragment;
import com.dratelio.caiyaowang.fragment.homepage.FactoryProductManageFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FactoryActivity extends BaseActivity {
    /**
     * 当前选中的
     */
    private int currentIndex;
    private ViewPager viewPager;
    /**
     * 标签集合
     */
    private TextView[] tabs;
    /**
     * 真实存放布局的集合
     */
    private List<Fragment> list;
    /**
     * Held so the anonymous listeners can pass this activity to DisplayUtil.
     */
    private FactoryActivity context;
    /**
     * 指定当前第几个item为选中状态
     */
    private int tabIndex;
    /**
     * item左右滑动的指示View
     */
    private View tab;
    /**
     * Type 2 only changes the header text to 销售; other values leave the layout's title.
     */
    private int type;

    private TextView aci_title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory);
        context = this;
        // Runs before initView, because initView reads type and tabIndex.
        getLastIntent();
        initView();
        bindClick();
    }

    private void getLastIntent() {
        // Must be 0 or 1, since it indexes both the two-element tabs array and the two pages. Any
        // other value throws an ArrayIndexOutOfBoundsException in initView.
        tabIndex = getIntent().getIntExtra("tab", 0);
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        tabs = new TextView[2];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        aci_title_tv = (TextView) findViewById(R.id.aci_title_tv);
        if (type == 2) {
            aci_title_tv.setText("销售");
        }

        list = new ArrayList<Fragment>();
        FactoryProductManageFragment productManageFragment = new FactoryProductManageFragment();
        list.add(productManageFragment);
        list.add(new FactoryProductGeneralManageFragment());

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Each page step moves the indicator by its own width plus 100dp. Example: for a
                // 80px-wide tab where 100dp is 200px, one is 280. Halfway from page 0 to 1
                // (arg0=0, arg1=0.5) gives translationX 140.
                int d = DisplayUtil.dip2px(context, 100);
                int one = d + tab.getWidth();
                float translationX = one * arg0 + (int) (arg1 * one);
                ViewHelper.setTranslationX(tab, translationX);
            }

            @Override
            public void onPageSelected(int arg0) {
                tab.clearAnimation();
                // Fires for swipes as well as tab clicks. After a click has already updated
                // currentIndex, this just deselects and reselects the same tab.
                tabs[currentIndex].setSelected(false);// 还原
                tabs[arg0].setSelected(true);
                currentIndex = arg0;
            }
        });
        // The starting tab is marked selected directly here, rather than relying on the page
        // listener.
        currentIndex = tabIndex;
        viewPager.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);
    }

    private void bindClick() {
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect the old tab before currentIndex changes; otherwise the old tab would
                // stay highlighted.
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
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Serves pages straight from list, so list order is tab order: index 0 is
     * FactoryProductManageFragment and index 1 is FactoryProductGeneralManageFragment.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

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
