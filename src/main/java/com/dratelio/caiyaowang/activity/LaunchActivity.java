/*
 * Shows a full-screen launch screen with a random background image, today's weekday and date, and
 * a calendar, then opens MainActivity after three seconds or when the skip button is tapped,
 * finishing itself either way. Picking a date on the calendar builds a year-month-day string and
 * fetches almanac data for it over HTTP. If the reply's error code is zero, the callback shows the
 * two almanac panels and fills each with at most five entries. The handler and runnable are kept
 * as fields so onDestroy can cancel the pending jump. The calendar's other callbacks do nothing.
 */
package com.dratelio.caiyaowang.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.dratelio.caiyaowang.MainActivity;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity implements
		CalendarView.OnDateSelectedListener,
		CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener,
		CalendarView.OnDateLongClickListener, CalendarView.OnViewChangeListener {

	private RelativeLayout rl_top;
	private TextView text_clock;
	private TextView text_week;
	private TextView tv_licence_num;
	private Button btn_jump;
	private CalendarView calendarView;
	private RelativeLayout rl_ji;
	private RelativeLayout rl_yi;
	private TextView tv_lunar;
	private TextView tv_ji;
	private TextView tv_yi;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Background images for rl_top; initView picks one through getRandom(0, 6), so the index
	 * always falls in range.
	 */
	int[] imgArray = { R.mipmap.launch_1, R.mipmap.launch_2,
			R.mipmap.launch_3, R.mipmap.launch_4, R.mipmap.launch_5,
			R.mipmap.launch_6 };

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置无状态栏
		setContentView(R.layout.activity_launch);
		initView();
		setCalendar();
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LaunchActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// The runnable does the same as the skip button: it starts MainActivity and finishes this
		// activity; onDestroy removes it so it does not fire after the activity is gone.
		handler.postDelayed(runnable, 3000);
		// 重置 VM 策略
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

	}

	/**
	 * 初始化view
	 * */
	private void initView() {
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		text_clock = (TextView) findViewById(R.id.text_clock);
		text_week = (TextView) findViewById(R.id.text_week);
		tv_licence_num = (TextView) findViewById(R.id.tv_licence_num);
		btn_jump = (Button) findViewById(R.id.btn_jump);
		rl_ji = (RelativeLayout) findViewById(R.id.rl_ji);
		rl_yi = (RelativeLayout) findViewById(R.id.rl_yi);
		tv_ji = (TextView) findViewById(R.id.tv_ji);
		tv_yi = (TextView) findViewById(R.id.tv_yi);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		calendarView.setOnYearChangeListener(this);
		calendarView.setOnDateSelectedListener(this);
		calendarView.setOnMonthChangeListener(this);
		calendarView.setOnDateLongClickListener(this, true);
		calendarView.setOnViewChangeListener(this);

		// getRandom also recolours tv_licence_num to match the chosen image, so that view has to
		// be found before this line.
		rl_top.setBackgroundResource(imgArray[getRandom(0, imgArray.length)]);
		btn_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaunchActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			}
		});

		String week = DateUtil.getWeek();
		text_week.setText(week);

		String date = DateUtil.getMonthDate();
		text_clock.setText(date);

	}

	/**
	 * 生成随机数
	 * */
	public int getRandom(int m, int n) {
		// Math.random() is in [0, 1), so r falls in [m, n); for (0, 6) a draw of 0.7 gives 4.2,
		// cast to 4.
		int r = (int) (Math.random() * (n - m) + m);

		// Indices 3 and 4 (launch_4 and launch_5) get text_color_28; every other image gets white
		// text.
		if (r == 3 || r == 4) {
			tv_licence_num.setTextColor(getResources()
					.getColor(R.color.text_color_28));
		} else {
			tv_licence_num
					.setTextColor(getResources().getColor(R.color.white));
		}
		return r;
	}

	/**
	 * 接口加载老黄历数据
	 */
	private void loadAlmanacData(String date) {
		List<Parameter> parameters = new ArrayList<>();
		parameters.add(new Parameter("date", date));
		parameters.add(new Parameter("key", "YOUR_JUHE_API_KEY"));
		HttpManager.getInstance().get(parameters,
				"http://v.juhe.cn/laohuangli/d", 0,
				new OnHttpResponseListener() {

					@Override
					public void onHttpResponse(int requestId, String result,
							Exception error) {
						// An empty reply returns early, so the panels keep whatever they showed
						// before.
						if (StringUtil.isEmpty(result)) {
							return;
						}
						JSONObject jsonObject = JSON.parseObject(result);
						int errorCode = jsonObject.getInteger("error_code");
						if (errorCode == 0) {
							rl_ji.setVisibility(View.VISIBLE);
							rl_yi.setVisibility(View.VISIBLE);
							JSONObject resResult = jsonObject
									.getJSONObject("result");
							String yi = resResult.getString("yi");
							List<String> list_yi = new ArrayList<>();
							String yi_date = "";

							// Splits on runs of whitespace, so "a  b c" yields three entries.
							String[] yi_arr = yi.split("\\s+");

							for (String str : yi_arr) {
								list_yi.add(str);
							}

							// Keeps at most the first five entries, each followed by a space;
							// seven entries "a b c d e f g" become "a b c d e ".
							if (list_yi.size() > 5) {
								for (int i = 0; i < 5; i++) {
									yi_date += list_yi.get(i) + " ";
								}
							} else {
								for (int i = 0; i < list_yi.size(); i++) {
									yi_date += list_yi.get(i) + " ";
								}
							}

							tv_yi.setText(yi_date);

							String ji = resResult.getString("ji");
							List<String> list_ji = new ArrayList<>();
							String ji_date = "";

							// Same whitespace split and five-entry limit as the yi text, applied
							// to ji.
							String[] ji_arr = ji.split("\\s+");

							for (String str : ji_arr) {
								list_ji.add(str);
							}

							if (list_ji.size() > 5) {
								for (int i = 0; i < 5; i++) {
									ji_date += list_ji.get(i) + " ";
								}
							} else {
								for (int i = 0; i < list_ji.size(); i++) {
									ji_date += list_ji.get(i) + " ";
								}
							}

							tv_ji.setText(ji_date);
						}
					}

				});
	}

	@Override
	public void onDateSelected(Calendar calendar, boolean isClick) {
		// Month and day are not zero-padded, so month 3 and day 5 give "-3-5" in the request date.
		String date = calendar.getYear() + "-" + calendar.getMonth() + "-"
				+ calendar.getDay();
		loadAlmanacData(date);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the delayed jump if the activity is destroyed before the three seconds pass.
		handler.removeCallbacks(runnable);
		handler.removeCallbacksAndMessages(handler);
	}

	/**
	 * Required by the listener interfaces; long clicks, year and month changes and view switches
	 * are ignored.
	 */
	@Override
	public void onDateLongClick(Calendar calendar) {

	}

	@Override
	public void onYearChange(int year) {

	}

	@Override
	public void onMonthChange(int year, int month) {

	}

	@Override
	public void onViewChange(boolean isMonthView) {

	}

	/**
	 * Called from onCreate after initView but has no body, so it changes nothing.
	 */
	private void setCalendar() {

	}

}
