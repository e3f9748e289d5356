/*
 * Hosts five order-list fragments in a ViewPager under a row of five tab labels and a sliding
 * highlight view. The starting page comes from the "tab" extra, defaulting to 0. Tab clicks and
 * the page listener share currentIndex to keep one label selected, and page scroll offsets move
 * the highlight. A static instance field exposes the live activity and is cleared on destroy only
 * while it still points to this one.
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
import com.dratelio.caiyaowang.fragment.my.OrderAllFragment;
import com.dratelio.caiyaowang.fragment.my.OrderAlreadyFragment;
import com.dratelio.caiyaowang.fragment.my.OrderCompletedFragment;
import com.dratelio.caiyaowang.fragment.my.OrderFinishFragment;
import com.dratelio.caiyaowang.fragment.my.OrderProcessedFragment;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
	private OrderActivity context;// 上下文
	private ViewPager viewPager;// viewPager控件
	private TextView[] tabs;// 标签
	private View tab;// 标签背景
	private List<Fragment> list;
	private int currentIndex;// 当前Fragment下标
	private int tabIndex;// 标签下标
	/**
	 * Set in onCreate; the check in onDestroy stops an older activity's destruction from clearing
	 * a newer instance.
	 */
	public static OrderActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		context = this;
		instance = this;
		getLastIntent();
		initView();
		bindClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void getLastIntent() {
		Intent intent = getIntent();
		// Must be 0 to 4, since it indexes both tabs and the fragment list.
		tabIndex = intent.getIntExtra("tab", 0);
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
		Fragment orderAllFragment = new OrderAllFragment();
		Fragment orderProcessedFragment = new OrderProcessedFragment();
		Fragment orderAlreadyFragment = new OrderAlreadyFragment();
		Fragment orderCompletedFragment = new OrderCompletedFragment();
		Fragment orderFinishFragment = new OrderFinishFragment();
		// The order of these adds fixes which page each label index selects.
		list.add(orderAllFragment);
		list.add(orderProcessedFragment);
		list.add(orderAlreadyFragment);
		list.add(orderCompletedFragment);
		list.add(orderFinishFragment);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// After a tab click currentIndex already equals position, so this deselects and
				// then reselects the same label.
				tab.clearAnimation();
				tabs[currentIndex].setSelected(false);
				tabs[position].setSelected(true);
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each page step moves the highlight by its own width plus a 10dp margin; e.g.
				// with a 100px highlight and a 30px margin, halfway from page 1 to 2 gives 0.5*130
				// + 1*130 = 195px.
				int margin = DisplayUtil.dip2px(context, 10);
				int width = margin + (tab.getWidth());
				ViewHelper.setTranslationX(tab, (int) (positionOffset * width) + position * width);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// currentIndex is set before setCurrentItem so that, if the change fires onPageSelected,
		// the listener deselects the correct label.
		currentIndex = tabIndex;
		viewPager.setCurrentItem(currentIndex);
		tabs[currentIndex].setSelected(true);
	}

	private void bindClick() {
		tabs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab click updates the selection at once and then smooth-scrolls; the index
				// it sets must match that fragment's position in list.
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
		// 切换
		findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens PCOrderActivity on its tab 1 without finishing, so this screen stays on
				// the back stack.
				Intent intent = new Intent(OrderActivity.this, PCOrderActivity.class);
				intent.putExtra("tab", 1);
				startActivity(intent);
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
	 * Returns the same fragment instances built in initView, so page count and order follow that
	 * list.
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
