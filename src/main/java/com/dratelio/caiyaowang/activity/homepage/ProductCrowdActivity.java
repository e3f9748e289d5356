/*
 * Shows a three-page crowd screen: a ViewPager of fragments, with a header of three text tabs and
 * a sliding indicator view. The start page comes from the intent. Tab clicks and swipes both
 * update currentIndex and the selected tab, and scrolling moves the indicator. At creation, a flag
 * on the application decides whether a hint popup is shown after a delay or a toast appears
 * instead.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.OrderActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.homepage.CrowdFinishFragment;
import com.dratelio.caiyaowang.fragment.homepage.CrowdMyFragment;
import com.dratelio.caiyaowang.fragment.homepage.CrowdNewestFragment;
import com.dratelio.caiyaowang.popupwindow.CrowdHintPopwindow;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductCrowdActivity extends BaseActivity {
	private ProductCrowdActivity context;
	/**
	 * Requested start page, limited to 0..2 by getLastIntent.
	 */
	private int tabIndex;
	/**
	 * Index of the selected page and tab. Both the click handlers and onPageSelected write it, and
	 * it indexes tabs, so it stays within 0..2.
	 */
	private int currentIndex;
	private TextView[] tabs;
	/**
	 * Indicator view that onPageScrolled shifts horizontally under the tabs.
	 */
	private View tab;
	private ViewPager viewPager;
	/**
	 * Pages in display order; page i belongs to tabs[i].
	 */
	private List<Fragment> list;
	public static OrderActivity instance = null;
	private CrowdHintPopwindow crowdHintPopwindow;
	private RelativeLayout rlBj;
	 BaseApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_crowd);
		// getLastIntent must run before initView, which reads tabIndex. initView must run before
		// bindClick and the check below, since it fills tabs and assigns application.
		getLastIntent();
		initView();
		bindClick();
		// A false flag schedules the popup, otherwise a toast shows. Once either branch stores
		// true, later creations take the toast branch.
		if(!application.getFirstTime()){
			new Thread(){
				public void run() {
					super.run();
					try {
						// The popup is shown a second later, from the UI thread, so rlBj is laid
						// out and attached before the popup anchors to it; not once the screen
						// was left, so the hint still shows on the next visit.
						sleep(1000);
						runOnUiThread(new Runnable() {
							public void run() {
								if (isFinishing()) {
									return;
								}
								crowdHintPopwindow.showAtLocation(
										rlBj, Gravity.CENTER, 0, 0);
								application.setFirstTime(true);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				};
			}.start();
		}else{
			Toast.makeText(context.getApplicationContext(), "提示页不启动", Toast.LENGTH_SHORT).show();
			application.setFirstTime(true);
		}
	}

	/**
	 * 获取入口数据
	 */
	private void getLastIntent() {
		// Defaults to 0 when the intent has no "tab" extra.
		tabIndex = getIntent().getIntExtra("tab", 0);
		//超出页卡范围时回到第一页
		if (tabIndex < 0 || tabIndex > 2) {
			tabIndex = 0;
		}
	}

	private void initView() {
		context = this;
		crowdHintPopwindow = new CrowdHintPopwindow(this);
		application = (BaseApplication) BaseApplication.getInstance();
		//获取组件
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tab = findViewById(R.id.message_tab0);
		// Only slots 0 to 2 are filled. Every index used with this array comes from tabIndex, the
		// clicks or pager positions, and all of these stay in 0..2 because the pager has three
		// pages.
		tabs = new TextView[5];
		tabs[0] = (TextView) findViewById(R.id.message_tv0);
		tabs[1] = (TextView) findViewById(R.id.message_tv1);
		tabs[2] = (TextView) findViewById(R.id.message_tv2);

		rlBj = (RelativeLayout)findViewById(R.id.rlBj);
		//创建集合
		list = new ArrayList<Fragment>();
		//创建Fragment
		Fragment fragment3 = new CrowdFinishFragment();
		Fragment fragment2 = new CrowdNewestFragment();
		Fragment fragment1 = new CrowdMyFragment();
		//将Fragment保存到集合
		list.add(fragment2);
		list.add(fragment1);
		list.add(fragment3);
		//创建页卡适配器
		FragmentPagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
		//加载适配器
		viewPager.setAdapter(adapter);
		//页卡切换监听
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			//滑动状态改变
			public void onPageScrollStateChanged(int arg0) {
			}
			//页面正在滑动
			public void onPageScrolled(int pos, float offset, int arg2) {
				//动画移位
				//获取分辨率
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = DisplayUtil.dip2px(context, 80);
				int offset1 = width + tab.getWidth();
				// The indicator moves one step per page, a step being the dip2px result for 80
				// plus the indicator's width. For example, a 260 px step with pos 1 and offset 0.5
				// gives 130 + 260 = 390 px.
				ViewHelper.setTranslationX(tab, (int)(offset * offset1) + pos * offset1);
			}
			//页面跳转后
			public void onPageSelected(int pos) {
				//移除动画
				tab.clearAnimation();
				//文字颜色
				tabs[currentIndex].setSelected(false);
				//文字颜色
				tabs[pos].setSelected(true);
				//切换组件
				currentIndex = pos;
			}
		}); 
		//切换到某页
		currentIndex = tabIndex;
		viewPager.setCurrentItem(currentIndex);
		//切换选择状态
		tabs[currentIndex].setSelected(true);
	}

	private void bindClick() {
		// Each tab handler clears the old selection, records its own index, selects its tab, then
		// scrolls smoothly. Its steps match onPageSelected, so the callback's later run leaves the
		// same state.
		tabs[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabs[currentIndex].setSelected(false);
				currentIndex = 0;
				tabs[currentIndex].setSelected(true);
				viewPager.setCurrentItem(currentIndex, true);
			}
		});

		tabs[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabs[currentIndex].setSelected(false);
				currentIndex = 1;
				tabs[currentIndex].setSelected(true);
				viewPager.setCurrentItem(currentIndex, true);
			}
		});
		tabs[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabs[currentIndex].setSelected(false);
				currentIndex = 2;
				tabs[currentIndex].setSelected(true);
				viewPager.setCurrentItem(currentIndex, true);
			}
		});
		findViewById(R.id.btn_switch).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// context holds this activity, so context.context reads the same field again.
				Toast.makeText(context.context, "该功能暂未开通", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class PagerAdapter extends FragmentPagerAdapter{

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the prebuilt fragment, so positions follow list order, and getCount ties
			// the page count to list.size().
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

}
