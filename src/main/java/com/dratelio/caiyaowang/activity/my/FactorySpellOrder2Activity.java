/*
 * Hosts five order-list fragments in a ViewPager, with a row of five tab labels and a sliding
 * indicator view. getLastIntent reads the starting tab and cid before initView builds the
 * fragments, because the after-sale fragment is constructed with cid. Page swipes and tab taps
 * both keep currentIndex and the selected label in step with the pager, and onPageScrolled moves
 * the indicator to follow the swipe. The instance and cid are also stored in static fields on
 * creation.
 */
package com.dratelio.caiyaowang.activity.my;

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
import com.dratelio.caiyaowang.fragment.my.FactoryAfterSaleSpllOrderFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellProcessFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellShippedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FactorySpellOrder2Activity extends BaseActivity {
    private FactorySpellOrder2Activity context;
    public static FactorySpellOrder2Activity instance = null;//声明实例

    private ViewPager viewPager;
    private View tab;
    private TextView[] tabs;
    private List<Fragment> list;

    private int currentIndex;
    private int tabIndex;
    /**
     * Stays -1 until getLastIntent parses the extra. Because the field is static, it holds the
     * value from the most recently created instance.
     */
    public static int cid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_spell_order2);
        context = this;
        instance = this;
        getLastIntent();
        initView();
        bindClick();
    }

    private void getLastIntent() {
        // The default tab 0 is the "all" page. The value indexes both tabs and the fragment list,
        // so it must be between 0 and 4.
        tabIndex = getIntent().getIntExtra("tab", 0);
        // cid arrives as a string extra and is parsed to an int here, so a missing or non-numeric
        // extra throws NumberFormatException before any view is built.
        cid = Integer.parseInt(getIntent().getStringExtra("cid"));
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        tabs = new TextView[5];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);
        tabs[2] = (TextView) findViewById(R.id.message_tv2);
        tabs[3] = (TextView) findViewById(R.id.message_tv3);
        tabs[4] = (TextView) findViewById(R.id.message_tv4);

        list = new ArrayList<Fragment>();

        /**全部**/
        FactorySpellAllFragment factorySpellAllFragment = new FactorySpellAllFragment();
        /**进行中**/
        FactorySpellProcessFragment factorySpellProcessFragment = new FactorySpellProcessFragment();
        /**已发货**/
        FactorySpellShippedFragment factorySpellShippedProcessFragment = new FactorySpellShippedFragment();
        /**已完成**/
        FactorySpellFinishFragment factorySpellFinishProcessFragment = new FactorySpellFinishFragment();
        /**退换货/售后**/
        FactoryAfterSaleSpllOrderFragment afterSaleOrderFragment = new FactoryAfterSaleSpllOrderFragment(cid);

        // The order of these adds sets the page indexes: 0 all, 1 in progress, 2 shipped, 3
        // finished and 4 after-sale. These match tabs[0] to tabs[4].
        list.add(factorySpellAllFragment);
        list.add(factorySpellProcessFragment);
        list.add(factorySpellShippedProcessFragment);
        list.add(factorySpellFinishProcessFragment);
        list.add(afterSaleOrderFragment);

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves selection from the previously recorded index to the new page. After a tab
                // tap, currentIndex already equals position, so this only re-selects that label.
                tab.clearAnimation();
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);

                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Each indicator step is one tab width plus 10dp of spacing. For example, a 100px
                // tab on a 3x-density screen gives 100 + 30 = 130px per step, so halfway from page
                // 1 to page 2 the offset is 1*130 + 0.5*130 = 195px.
                int paddingValue = DisplayUtil.dip2px(context, 10);
                int width = tab.getWidth() + paddingValue;

                int offset = position * width + (int) (positionOffset * width);

                ViewHelper.setTranslationX(tab, offset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting label is selected directly instead of waiting on the page-change listener,
        // so it is highlighted even when the starting tab is 0.
        currentIndex = tabIndex;
        viewPager.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);

    }

    private void bindClick() {
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap handler deselects the old label, records the new index and
                // smooth-scrolls the pager there. The five handlers differ only in the index.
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

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Serves pages straight from list, so the page count and order follow the adds in initView.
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
