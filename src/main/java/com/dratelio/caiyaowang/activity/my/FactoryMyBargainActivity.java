/*
 * Shows the user's bargaining requests as two swipeable pages under two tab labels, with an
 * indicator view that slides along with the swipe. The start page comes from the intent's "tab"
 * extra. Swipes, handled in onPageSelected, and taps, handled in bindClick, both update the shared
 * currentIndex and move the highlight between the labels, so one stays selected. The title bar
 * text is set here, while the page contents come from the two fragments.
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
import com.dratelio.caiyaowang.fragment.my.FactoryMyBargainFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryMyBargainUntreatedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的议价
 */
public class FactoryMyBargainActivity extends BaseActivity {


    private FactoryMyBargainActivity context;
    private ViewPager viewPager;
    private TextView[] tabs;
    private View tab;
    private List<Fragment> list;
    private int currentIndex;
    /**
     * Start page from the "tab" extra, 0 when the extra is absent. Only 0 and 1 are valid, because
     * it indexes the two labels directly.
     */
    private int tabIndex;
    public static FactorySpellOrder2Activity instance;
    private MyTitleLayout my_title;
    public static int cid = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_my_bargain);
        // getLastIntent must run before initView, which reads tabIndex to choose the first page.
        getLastIntent();
        initView();
        bindClick();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra("tab", 0);
    }

    private void initView() {
        // Assigned at the start of initView, before the pager can call onPageScrolled, which needs
        // it for dip2px.
        context = this;
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("我的议价");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = findViewById(R.id.message_tab0);
        // Label order must match the fragment order in list, since label index and page position
        // are used interchangeably.
        tabs = new TextView[2];
        tabs[0] = (TextView) findViewById(R.id.message_tv0);
        tabs[1] = (TextView) findViewById(R.id.message_tv1);

        list = new ArrayList<>();
        FactoryMyBargainUntreatedFragment factoryMyBargainUntreatedFragment = new FactoryMyBargainUntreatedFragment();
        FactoryMyBargainFinishFragment factoryMyBargainFinishFragment = new FactoryMyBargainFinishFragment();
        list.add(factoryMyBargainUntreatedFragment);
        list.add(factoryMyBargainFinishFragment);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                /// 屏幕宽度
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // 第1个tab与第2个tab的横坐标之差  摇摆幅度
                int offset = DisplayUtil.dip2px(context, 120);
                // tab的下滑线的宽度
                int lineWidth = tab.getWidth() + offset;

                // 改变viewpage滑动后的位置
                ViewHelper.setTranslationX(tab, lineWidth * position + (int) (lineWidth * positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();

                // After a tap, currentIndex already equals position, so this clears and restores
                // the same label. After a swipe, it moves the highlight off the old label.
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
        // Highlights the start label directly, because moving to the page already shown, as for
        // tab 0, raises no onPageSelected.
        tabs[currentIndex].setSelected(true);
    }

    private void bindClick() {
        // Each tap handler swaps the highlight and records the index before scrolling the pager
        // smoothly to that page.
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
        // The back area closes this screen.
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Serves the fragments in list to the pager by position; the page count is the list size,
     * which is two here.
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
