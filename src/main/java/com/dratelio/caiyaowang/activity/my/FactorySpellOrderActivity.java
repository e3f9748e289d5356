/*
 * Shows three order-status pages (wait, defeated, succeed fragments) in a swipeable ViewPager,
 * with a row of three tab labels and a sliding indicator view. The starting page comes from the
 * "tab" intent extra. currentIndex records which label is selected: swipes update it in
 * onPageSelected, and label clicks update it before asking the pager to move. The indicator is
 * moved in onPageScrolled by translating it one tab width plus a 10dp gap per page. A static
 * instance reference is held from onCreate until this activity is destroyed.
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
import com.dratelio.caiyaowang.fragment.my.FactorySpellDefeatedFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellSucceedFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellWaitFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class FactorySpellOrderActivity extends BaseActivity {

	private FactorySpellOrderActivity context;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object, so
	 * destroying an older instance does not wipe a newer one.
	 */
	public static FactorySpellOrderActivity instance;
	private ViewPager viewPager;
	private List<Fragment> list;
	private View tab;
	private TextView[] tabs;// 所有的tab按钮
	/**
	 * Index of the label currently marked selected; onPageSelected deselects tabs[currentIndex]
	 * before overwriting it, so it has to match the selected label.
	 */
	private int currentIndex;
	private int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_spell_order);
		this.context = this;
		this.instance = this;
		getLastIntent();
		initView();
		bindClick();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void getLastIntent() {
		Intent intent = getIntent();
		// Defaults to the first page; the value is used directly as an index into tabs and the
		// pager, so it must be 0, 1 or 2.
		tabIndex = intent.getIntExtra("tab", 0);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tab = findViewById(R.id.message_tab0);
		// 添加标题(三个类型)
		tabs = new TextView[3];
		tabs[0] = (TextView) findViewById(R.id.message_tv0);
		tabs[1] = (TextView) findViewById(R.id.message_tv1);
		tabs[2] = (TextView) findViewById(R.id.message_tv2);

		list = new ArrayList<Fragment>();
		FactorySpellWaitFragment spellwaitpayFragment = new FactorySpellWaitFragment();
		FactorySpellDefeatedFragment spelldefeatedFragment = new FactorySpellDefeatedFragment();
		FactorySpellSucceedFragment spellsucceedFragment = new FactorySpellSucceedFragment();
		list.add(spellwaitpayFragment);
		list.add(spelldefeatedFragment);
		list.add(spellsucceedFragment);

		// The fragment list is filled before the adapter is attached because the adapter reads
		// list for both its items and its count.
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * position :当前页面，及你点击滑动的页面<br />
			 * positionOffset:当前页面偏移的百分比<br />
			 * positionOffsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 拿到手机屏幕的宽度信息
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int current = position;
				// 每次滑动之后还剩下多少距离屏幕的左边
				int leftMargin = (int) (positionOffset * (DisplayUtil.dip2px(context,
						10) + tab.getWidth()));
				// The indicator offset is the page index times one slot (tab width plus 10dp) plus
				// the fraction of a slot already scrolled; e.g. with a 100px tab, a 30px gap,
				// position 1 and offset 0.5 this gives 1*130 + 65 = 195px.
				int marginLeft = current
						* (DisplayUtil.dip2px(context, 10) + tab.getWidth()) + leftMargin;
				ViewHelper.setTranslationX(tab, marginLeft);
			}

			@Override
			public void onPageSelected(int position) {
				tab.clearAnimation();
				tabs[currentIndex].setSelected(false);
				tabs[position].setSelected(true);
				currentIndex = position;
			}
		});

		currentIndex = tabIndex;
		viewPager.setCurrentItem(currentIndex);
		// For index 0 the pager is already on that page and raises no page-selected callback, so
		// the starting label is marked here directly.
		tabs[currentIndex].setSelected(true);
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClick() {
		tabs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each label click deselects the old label, records the new index, then moves the
				// pager; the resulting onPageSelected sees currentIndex already equal to the
				// position and simply reselects the same label.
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
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Serves the pre-built fragments from list by position, so page order is wait, defeated,
	 * succeed, matching tabs 0 to 2.
	 */
	class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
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
