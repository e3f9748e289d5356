/*
 * Shows a paged list of spells for one goods id and sid, fetched by a POST with type 2 and drawn
 * through SpellAdapter, with pull-to-refresh and load-more coming from PullToRefreshLayout. load
 * sets the query and fetches page 1. onRefresh and onLoadMore re-run loadSpellData after a delay,
 * with currentPage reset or advanced. Each page received is appended to jsonArrays, and the whole
 * accumulation is re-parsed into spellList, so the adapter gets every row loaded since the last
 * page-1 load. lens, the size of the last page, decides whether more can be loaded, and dismissal
 * asks the adapter to cancel its timers.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.SpellAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.SpellInterface;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.Spell;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpellListPopupWindow extends PopupWindow implements PullToRefreshLayout.OnRefreshListener{
	private View mPopView;
	private Activity context;
	private ImageView img_close;
	/**
	 * lens is the row count of the most recent page and is compared with pageSize to decide
	 * whether another page is offered.
	 */
	private int drugId,lens,sid;
	private BaseApplication application;
	private SharedPreferences sp;
	private String time_content = "";
	private TextView tv_over;

	private NoScrollListView listView;
	private SpellAdapter spellAdapter;
	private List<Spell> spellList;
	/**
	 * pageSize is not sent with the request; it only serves as the threshold that lens is compared
	 * with.
	 */
	private int pageSize = 20, currentPage = 1;
	private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	/**
	 * Accumulates the raw JSON rows of every page since the last page-1 load.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private MyProcessDialog dialog;
	private SpellAdapter.Callback callback;
	private SpellInterface spellInterface;

	public SpellListPopupWindow(Activity mContext,SpellAdapter.Callback callback,SpellInterface spellInterface) {
		super(mContext);
		this.context = mContext;
		this.callback = callback;
		this.spellInterface = spellInterface;
		init();
		bindClick();
		setPopupWindow();
	}

	/**
	 * Refresh and load-more reuse the drugId and sid stored here, so this sets the query they
	 * repeat; it always restarts from page 1.
	 */
	public void load(int drugId,int sid) {
		this.drugId = drugId;
		this.sid = sid;
		currentPage = 1;
		loadSpellData();
	}

	/**
	 * 初始化
	 */
	@SuppressLint("InflateParams")
	private void init() {
		this.mPopView = LayoutInflater.from(context).inflate(
				R.layout.popup_spell_list, null);
		img_close = (ImageView) mPopView.findViewById(R.id.img_close);
		listView = (NoScrollListView) mPopView.findViewById(R.id.listView);
		refresh_view = (PullToRefreshLayout) mPopView.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view
				.findViewById(R.id.loadmore_view);
		tv_over = (TextView) mPopView.findViewById(R.id.tv_over);
		// Visible only until the first 200 response, which hides it in both branches of the
		// page-size check.
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// A private preferences file that holds only the last refresh time text.
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		spellAdapter = new SpellAdapter(context,1,callback,spellInterface);
		application = (BaseApplication) context.getApplication();
		dialog = new MyProcessDialog(context);
	}

	/**
	 * 绑定事件
	 */
	private void bindClick() {

		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setPopupWindow() {
		this.setContentView(this.mPopView);// 设置View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
		this.setFocusable(true);// 设置弹出窗口可
		this.setOutsideTouchable(true);// 设置弹出窗口外部可点击
		this.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置弹出窗口的动画
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of rl_popup in the root view dismisses the popup; every
				// touch on the root view is consumed.
				int height = mPopView.findViewById(R.id.rl_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// 当弹出框消失的时候，是屏幕完全恢复明亮
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the host activity window's alpha to fully opaque before the adapter's
				// timers are cancelled.
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
				if (spellAdapter != null) {
					spellAdapter.cancelAllTimers();
				}
			}
		});

	}


	private void loadSpellData() {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("goodsId", drugId));
		params.add(new Parameter("sid", sid));
		params.add(new Parameter("type", 2));
		params.add(new Parameter("page", currentPage));
		HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/spelllist", 0,
				new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int REQUEST_CODE, String message, Exception error) {
						if (!StringUtil.isEmpty(message)) {
							try {
								JSONObject object = new JSONObject(message);
								int code = object.getInt("code");
								object.getString("msg");
								if (code == 200) {
									JSONArray goodsArray = object
											.getJSONObject("data").getJSONArray(
													"data");
									// Page 1 discards the accumulated rows, while later pages keep
									// jsonArrays and only empty spellList, which is rebuilt from
									// the full accumulation below. For example, pages of 20 and 7
									// leave 27 rows in both.
									if (currentPage <= 1) {
										jsonArrays = new JSONArray();
										spellList = new ArrayList<>();
									} else {
										spellList.clear();
									}
									lens = goodsArray.length();
									for (int i = 0; i < goodsArray.length(); i++) {
										jsonArrays.put(goodsArray.get(i));
									}

									// When no rows have been accumulated, spellList stays empty,
									// so the adapter is cleared.
									if (jsonArrays.length() > 0) {
										spellList = JSON.parseArray(
												jsonArrays.toString(),
												Spell.class);
									}

									// A short page, such as 7 rows against 20, hides the load-more
									// footer. A full page of 20 keeps it visible, and onLoadMore
									// then asks for the next page.
									if (lens < pageSize) {
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.GONE);
									} else {
										refresh_view.loadmoreView
												.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}

									// setAdapter runs again on every response, rebinding the list
									// to the same adapter.
									spellAdapter.setData(spellList);
									listView.setAdapter(spellAdapter);
									spellAdapter.notifyDataSetChanged();

								} else {
									// A non-200 code shows an empty list.
									spellList = new ArrayList<Spell>();
									spellAdapter.setData(spellList);
									listView.setAdapter(spellAdapter);
									spellAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty body on a later page moves currentPage back by one, so the page
						// onLoadMore advanced to is requested again on the next attempt.
						if (StringUtil.isEmpty(message) && currentPage > 1) {
							currentPage -= 1;
						}
						// The dialog is dismissed on every response, whether parsing succeeded,
						// failed or the code was not 200.
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {// 下拉刷新
		// The label shows the time stored by the previous refresh, because the new time is written
		// only after this text is built.
		time_content = context.getResources().getString(
				R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (!context.isFinishing()) {
					currentPage = 1;
		        	loadSpellData();
					// 0: 刷新成功
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);
		// Saved with commit, so the next pull shows this moment as the last refresh time.
		String currentTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// lens holds the size of the last page loaded; fewer than 20 rows is taken to mean there
		// is no further page, so no request is made.
		if (lens < pageSize) {
			// 千万别忘了告诉控件加载完毕了哦！
			// 2: 没有更多数据
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// currentPage is raised only when the delayed task runs, and only while the activity
			// is alive. loadmoreFinish(PullToRefreshLayout.SUCCEED) is reported before the response arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						currentPage += 1;
						loadSpellData();
						// 0: 加载成功
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
