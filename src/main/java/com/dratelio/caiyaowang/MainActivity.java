/*
 * Runs the main screen: four bottom radio buttons pick which fragment shows in one container, by
 * hiding every created fragment and then showing or lazily adding the chosen one. The third tab
 * never switches directly; checkLogin sends the stored token to a server and, from the returned
 * code and rank, either opens that tab or sends the user to a login or document screen and
 * restores the previous button. flg holds the shown tab and is shared by the click handler,
 * onResume, the login callback and the broadcast receiver. initView must run before initEvent and
 * onResume, since they use the buttons and application it sets.
 */
package com.dratelio.caiyaowang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.ClassifyFragment;
import com.dratelio.caiyaowang.fragment.FactoryMyFragment;
import com.dratelio.caiyaowang.fragment.HomePageFragment;
import com.dratelio.caiyaowang.fragment.MyFragment;
import com.dratelio.caiyaowang.fragment.ShareFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity and is used as the Context for intents, toasts and the progress dialog.
	 */
	private MainActivity context;
	private FragmentManager fragmentManager;// 碎片管理器
	// 底部导航
	private RadioButton main_radioButton1, main_radioButton2,
			main_radioButton3, main_radioButton4;
	private HomePageFragment homePageFragment;// 首页
	private ClassifyFragment classifyFragment;// 全部分类
	private ShareFragment shareFragment;
	private MyFragment myFragment;// 我的
	private FragmentTransaction transaction;
	private FactoryMyFragment factoryMyFragment;
	private OnWindowFocusChangedInterface mScrollViewScrollChangedinterface;
	private BaseApplication application;

	private MyProcessDialog dialog;

	/**
	 * Index of the shown tab, 0 to 3, written only by setTabSelection; other code compares against
	 * it to skip reloading or to re-check the matching button.
	 */
	private int flg = 0;
	private Handler handler;
	private Runnable runnable;

	private MainReceiver mainReceiver;
	private IntentFilter intentFilter;
	
	private boolean loginStatus = false;
	private boolean isCertificate = false;
	/**
	 * Parsed in onResume from the application's stored login type; 0 picks the first endpoint and
	 * MyFragment, 1 the second endpoint, and any nonzero value FactoryMyFragment.
	 */
	private int login_type = 0;
	private int item_type = 0;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	private long firstTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		initView();
		initEvent();
	}
	// 重写主界面，实现监听手机返回键的接口
	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			// Example: a press at t=10000 shows the toast and stores 10000; a press at t=11500
			// differs by 1500, so it finishes instead.
			if (System.currentTimeMillis() - firstTime > 2000) {
				Toast.makeText(getApplicationContext(), "再次点击退出程序",
						Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();// 为firstTime赋值
				return true;
			}
			// After finish the key still goes on to the superclass handler.
			finish(); // 2s之内再次按下back键，程序退出
		}
		return super.onKeyDown(keyCode, event);// 调用父类方法
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only when a login type is stored; Integer.parseInt throws NumberFormatException if
		// it is not numeric.
		if (!StringUtil.isEmpty(application.getLoginType())) {
			login_type = Integer.parseInt(application.getLoginType());
			transaction.show(homePageFragment);
			// Re-applies the current tab so the fragment and the checked button match flg after
			// returning from another screen.
			setTabSelection(flg);
			(flg == 0 ? main_radioButton1 : flg == 1 ? main_radioButton2
					: flg == 2 ? main_radioButton3 : main_radioButton4)
					.setChecked(true);
		}
	}

	/**
	 * 将返回结果分发给fragment及其所有子fragment
	 * 
	 * @param fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
		// Masking keeps the low 16 bits of the request code, e.g. 65541 (0x10005) becomes 5.
		fragment.onActivityResult(requestCode & 0xffff, resultCode, data);

		// Recurses depth-first so every nested child fragment receives the same result.
		List<Fragment> list = fragment.getChildFragmentManager().getFragments();
		if (list != null && list.size() > 0) {
			for (Fragment f : list) {
				if (f != null) {
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * 点击第三个标签时判断用户是否登录及是否已认证
	 */
	private void checkLogin() {
		// With an empty stored token no request is sent; the login screen opens instead.
		if (application.getToken().equals("")) {
			startActivity(new Intent(context, LoginActivity.class));
			Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			String url = "";
			if (login_type == 0) {
				url = "http://api.shop.example:81/api/judgeLogin";
			} else if (login_type == 1) {
				url = "http://api.shop.example:81/api/business_info";
			}

			List<Parameter> parameterList = new ArrayList<Parameter>();
			parameterList.add(new Parameter("token", application.getToken()));
			HttpManager.getInstance().get(parameterList, url, 0,
					new OnHttpResponseListener() {

						@Override
						public void onHttpResponse(int requestCode,
								String resultString, Exception exception) {
							if (!StringUtil.isEmpty(resultString)) {
								try {
									JSONObject jsonObject = new JSONObject(
											resultString);
									// The response is expected to carry code, msg and data; only
									// code 200 counts as logged in.
									int resultCode = jsonObject
											.getInt("code");
									jsonObject.getString("msg");
									if (resultCode == 200) {
										JSONObject dataObject = jsonObject
												.getJSONObject("data");

										// The rank key depends on login_type; a missing key throws
										// JSONException, caught below, which leaves the flags
										// unchanged.
										String level = "";
										if (login_type == 0) {
											level = dataObject.getString("rank");
										} else if (login_type == 1) {
											level = dataObject
													.getString("rank_id");
										}
										application.setLevel(level);

										// An empty rank means not yet certified: the current tab's
										// button is re-checked and the third unchecked, so the bar
										// does not show a tab whose fragment is not displayed.
										if ("".equals(level)) {
											// 还未认证
											isCertificate = false;
											Toast.makeText(
													context
															.getApplicationContext(),
													"请上传证件并等待审核通过",
													Toast.LENGTH_SHORT).show();
											startActivity(new Intent(context,
													DocumentActivity.class));
											if (flg == 0) {// 首页
												main_radioButton1
														.setChecked(true);
											} else if (flg == 1) {// 分类
												main_radioButton2
														.setChecked(true);
											} else if (flg == 3) {// 我的
												main_radioButton4
														.setChecked(true);
											}
											main_radioButton3.setChecked(false);
										} else {
											isCertificate = true;
											// Switches to the share tab only after a click on the
											// third button and only if it is not already shown.
											if (item_type == 3 && flg != 2) {
												setTabSelection(2);
											}
										}
										loginStatus = true;
									} else {
										loginStatus = false;
										Toast.makeText(
												context.getApplicationContext(),
												"您还没有登录，请先登录",
												Toast.LENGTH_SHORT).show();
										startActivity(new Intent(context,
												LoginActivity.class));
										if (flg == 0) {
											main_radioButton1.setChecked(true);
										} else if (flg == 1) {
											main_radioButton2.setChecked(true);
										} else if (flg == 3) {
											main_radioButton4.setChecked(true);
										}
										main_radioButton3.setChecked(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Runs for every response, including an empty result or a JSON error,
							// so the dialog never stays open.
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * 初始化控件属性
	 */
	private void initView() {
		dialog = new MyProcessDialog(context);
		mainReceiver = new MainReceiver();
		intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.dratelio.caiyaowang.MainActivity");
		// Registered with a permission, so only senders holding it can deliver; unregistered in
		// onDestroy.
		registerReceiver(mainReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);

		fragmentManager = getSupportFragmentManager();
		main_radioButton1 = (RadioButton) findViewById(R.id.main_radioButton1);
		main_radioButton2 = (RadioButton) findViewById(R.id.main_radioButton2);
		main_radioButton3 = (RadioButton) findViewById(R.id.main_radioButton3);
		main_radioButton4 = (RadioButton) findViewById(R.id.main_radioButton4);
		// Kept in a field; onResume and OrderFinishFragmentReceiver call show on it after this
		// commit.
		transaction = fragmentManager.beginTransaction();
		if (homePageFragment == null) {
			// 如果Fragment为空，则创建一个并添加到界面上
			homePageFragment = new HomePageFragment();
			transaction.add(R.id.fl_content, homePageFragment);
		} else {
			// 如果Fragment不为空，则直接将它显示出来
			transaction.show(homePageFragment);
		}
		transaction.commit();
		// Assigned here so onResume, which runs after onCreate, can read the login type and token.
		application = (BaseApplication) BaseApplication.getInstance();
	}

	/**
	 * 为相关的控件添加事件
	 */
	public void initEvent() {
		main_radioButton1.setOnClickListener(this);
		main_radioButton2.setOnClickListener(this);
		main_radioButton3.setOnClickListener(this);
		main_radioButton4.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_radioButton1:// 点击底部导航的《首页》
			if (flg != 0) {// 避免重新加载已显示的fragment
				setTabSelection(0);
			}
			break;
		case R.id.main_radioButton2:// 点击底部导航的《分类》
			if (flg != 1) {
				setTabSelection(1);
			}
			break;
		case R.id.main_radioButton3:// 需先登录并认证
			// The tab change is left to checkLogin's callback, which reads item_type; item_type is
			// never reset once set to 3.
			checkLogin();
			item_type = 3;
			break;
		case R.id.main_radioButton4:// 点击底部导航的《我的》
			if (flg != 3) {
				setTabSelection(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示分类，2表示分享，3表示我的
	 */
	private void setTabSelection(int index) {
		// A new transaction per call: hide everything created so far, then show or add the target,
		// then commit.
		FragmentTransaction transaction = fragmentManager.beginTransaction();// 开启一个事务
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homePageFragment == null) {
				homePageFragment = new HomePageFragment();
				transaction.add(R.id.fl_content, homePageFragment);
			} else {
				transaction.show(homePageFragment);
			}
			flg = 0;
			break;
		case 1:
			if (classifyFragment == null) {
				classifyFragment = new ClassifyFragment();
				transaction.add(R.id.fl_content, classifyFragment);
			} else {
				transaction.show(classifyFragment);
			}
			flg = 1;
			break;
		case 2:
			if (shareFragment == null) {
				shareFragment = new ShareFragment();
				transaction.add(R.id.fl_content, shareFragment);
			} else {
				transaction.show(shareFragment);
			}
			flg = 2;
			break;
		case 3:
			// MyFragment and FactoryMyFragment share slot 3; hideFragments hides both, so a change
			// of login type does not leave the other visible.
			if (login_type == 0) {
				if (myFragment == null) {
					myFragment = new MyFragment();
					transaction.add(R.id.fl_content, myFragment);
				} else {
					transaction.show(myFragment);
				}
			} else {
				if (factoryMyFragment == null) {
					factoryMyFragment = new FactoryMyFragment();
					transaction.add(R.id.fl_content, factoryMyFragment);
				} else {
					transaction.show(factoryMyFragment);
				}
			}
			flg = 3;
			break;
		}
		// commitAllowingStateLoss lets the receiver and the network callback switch tabs after
		// state has been saved without an IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}
		if (classifyFragment != null) {
			transaction.hide(classifyFragment);
		}
		if (shareFragment != null) {
			transaction.hide(shareFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
		if (factoryMyFragment != null) {
			transaction.hide(factoryMyFragment);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops delayed runnables posted by MainReceiver so none runs after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
			handler.removeCallbacks(runnable);
		}
		unregisterReceiver(mainReceiver);
	}

	public class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Created lazily on the first broadcast, on the thread that calls onReceive, which for
			// a receiver registered with a null scheduler is the main thread.
			if (handler == null) {
				handler = new Handler();
			}
			// Each broadcast replaces the field, but runnables posted earlier stay queued;
			// onDestroy clears them through removeCallbacksAndMessages.
			runnable = new Runnable() {

				@Override
				public void run() {
					// A name of login_factory forces the home tab; otherwise the int extra index
					// is used, defaulting to 0 when absent.
					String info = intent.getExtras().getString("name");
					if (info != null && info.equals("login_factory")) {
						setTabSelection(0);
						main_radioButton1.setChecked(true);
						main_radioButton4.setChecked(false);
					} else {
						int index = intent.getExtras().getInt("index");// 接收Intent传过来的index
						if (flg != index) {
							// Only indexes 0 and 2 check a button here; 1 or 3 switch the fragment
							// without changing the bar.
							if (index == 0) {// 首页
								main_radioButton1.setChecked(true);
							} else if (index == 2) {// 分享
								main_radioButton3.setChecked(true);
							}
							setTabSelection(index);
						}
					}
				}
			};
			handler.postDelayed(runnable, 500);
		}
	}

	public class OrderFinishFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String info = intent.getExtras().getString("name");
			if ("login_factory".equals(info)) {
				transaction.show(homePageFragment);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwards window focus changes to the single registered listener; the setter below
		// replaces any previous one.
		if (mScrollViewScrollChangedinterface != null) {
			mScrollViewScrollChangedinterface
					.OnWindowFocusChangedInterface(hasFocus);
		}
	}

	public void setOnObservableScrollViewScrollChanged(
			OnWindowFocusChangedInterface mScrollViewScrollChangedinterface) {
		this.mScrollViewScrollChangedinterface = mScrollViewScrollChangedinterface;
	}

	public interface OnWindowFocusChangedInterface {
		void OnWindowFocusChangedInterface(boolean isForeground);
	}

	/**
	 * Does not call the superclass, so nothing, including fragment state, is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
