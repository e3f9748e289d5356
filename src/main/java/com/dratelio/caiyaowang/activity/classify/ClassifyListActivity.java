/*
 * Shows a paged list of goods for one category, with a header that opens a category popup and a
 * sort popup and switches between a list view and a two-column grid view of the same data.
 * onCreate reads the category id, buy type and title from the launching intent before it builds
 * the views, then loads page 1. loadData is the only fetch path. Category picks, sort choices,
 * pull-to-refresh and load-more only change id, rank or currentPage and then call it. Each
 * response fills both adapters from one shared list, and pages keep adding to a JSON array until
 * currentPage goes back to 1.
 */
package com.dratelio.caiyaowang.activity.classify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.SearchActivity;
import com.dratelio.caiyaowang.adapter.ClassifyGridAdapter;
import com.dratelio.caiyaowang.adapter.ClassifyListAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.SelectIllnessInterface;
import com.dratelio.caiyaowang.model.ClassifyList;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.ClassifyIllnessPopwindow;
import com.dratelio.caiyaowang.popupwindow.SortPopwindow;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollGridView;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, SelectIllnessInterface {
	// activity上下文
	private ClassifyListActivity context;
	// 返回键
	private RelativeLayout rlBack;
	// 搜索按钮
	private RelativeLayout rl_search, rl_type, rl_sort, rl_change, search_title;
	private ImageView img_type, img_sort, img_change;
	// 加载提示框
	private MyProcessDialog dialog;
	// 下拉刷新的数据记录
	private SharedPreferences sp;
	// 更新时间的主要文字内容
	private String time_content = "";
	/**
	 * Static handle set in onCreate; onDestroy clears it only while it still points at this
	 * activity, so a newer instance is not wiped.
	 */
	public static ClassifyListActivity instance;
	private NoScrollGridView gridView;
	private NoScrollListView listView;
	// 全局的BaseApplication
	private BaseApplication application;
	/**
	 * Shared by both adapters, so item clicks in either view index the same list by position.
	 */
	private List<ClassifyList> classifyLists;
	private ClassifyGridAdapter classifyGridAdapter;
	private ClassifyListAdapter classifyListAdapter;
	// 分类的id
	private int id = -1;
	// 购买渠道
	private int buyType = -1;
	// 显示类型
	private boolean showType = true;
	// 更新的View
	private PullToRefreshLayout refresh_view;
	// 设置父窗口
	private View parent;
	private View.OnClickListener itemsOnClick;
	// 分类和排序,分类和查询
	private LinearLayout ll_select;
	// 结束
	private TextView tv_over;
	// 分类
	private TextView tv_type, tv_change, tv_sort;
	// 排序方式
	private int rank = 4;
	// 分类名称
	private String typeName;
	// 分页数量
	private int pageSize = 10;
	// 初始页码
	private int currentPage = 1;
	// 返回的json数组
	private JSONArray jsonArrays = new JSONArray();

	/**
	 * Stays -1 if the platform dimension is not found; the popup height and offset both subtract
	 * or add it.
	 */
	private int statusBarHeight = -1;

	private Handler mHandler;

	/**
	 * Item count of the latest successful page, compared with pageSize to decide whether more
	 * pages can exist.
	 */
	private int lens;

	private boolean showFlg = false;

	/**
	 * Set while the sort popup is open, so a second tap on its header takes the close branch of
	 * onClick.
	 */
	private boolean sortShowFlg = false;

	/**
	 * Same role as sortShowFlg, for the category popup.
	 */
	private boolean illnessShowFlg = false;

	private SortPopwindow sortPopwindow;

	private ClassifyIllnessPopwindow classifyIllnessPopwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_list);
		context = this;
		instance = this;
		// Must run before initView, which shows typeName and passes id to the category popup.
		getLastIntent();
		initView();
		bindClick();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		parent = getWindow().getDecorView();
		search_title = (RelativeLayout) findViewById(R.id.search_title);
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		listView = (NoScrollListView) findViewById(R.id.listView);

		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText(typeName);
		img_type = (ImageView) findViewById(R.id.img_type);
		rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		img_sort = (ImageView) findViewById(R.id.img_sort);
		rl_change = (RelativeLayout) findViewById(R.id.rl_change);
		tv_change = (TextView) findViewById(R.id.tv_change);
		img_change = (ImageView) findViewById(R.id.img_change);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);

		mHandler = new Handler();
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		classifyGridAdapter = new ClassifyGridAdapter(context);
		classifyListAdapter = new ClassifyListAdapter(context);
		dialog = new MyProcessDialog(context);

		// Each sort entry dismisses the popup, marks the entry, sets the order value for loadData
		// and reloads from page 1, so the new order starts a fresh list.
		itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				sortPopwindow.dismiss();
				switch (v.getId()) {
                    case R.id.tv_select01:
						tv_sort.setText(getResources().getString(R.string.comprehensive_sort));
						sortPopwindow.setSelect(1);
						rank = 4;
						currentPage = 1;
						sortShowFlg = false;
						loadData();
                        break;
                    case R.id.tv_select02:
						tv_sort.setText(getResources().getString(R.string.price_low));
						sortPopwindow.setSelect(2);
						rank = 1;
						currentPage = 1;
						sortShowFlg = false;
						loadData();
                        break;
                    // Menu position and order value differ, e.g. the third entry marks select 3
                    // but sends order 2.
                    case R.id.tv_select03:
						tv_sort.setText(getResources().getString(R.string.price_high));
						sortPopwindow.setSelect(3);
						rank = 2;
						currentPage = 1;
						sortShowFlg = false;
						loadData();
                        break;
                    case R.id.tv_select04:
						tv_sort.setText(getResources().getString(R.string.new_sort));
						sortPopwindow.setSelect(4);
						rank = 3;
						currentPage = 1;
						sortShowFlg = false;
						loadData();
                        break;
                }
				// Runs for every entry, even an id that matches no case.
				tv_sort.setTextColor(getResources().getColor(R.color.text_color_28));
				img_sort.setImageResource(R.mipmap.pull_down_arrow_black);
			}
		};

		sortPopwindow = new SortPopwindow(context, itemsOnClick);
		sortPopwindow.setSelect(1);

		// Gets the intent's category id, and this activity as the SelectIllnessInterface, so a
		// pick comes back through setAreaString.
		classifyIllnessPopwindow = new ClassifyIllnessPopwindow(context, id, context);

		application = (BaseApplication) BaseApplication.getInstance();

		// Looks up the platform status bar height by resource name; resourceId is 0 when it does
		// not exist.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			// 获取status_bar_height值
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}

	private void bindClick() {
		rlBack.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_sort.setOnClickListener(this);
		rl_change.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String loginType = application.getLoginType();
				if (loginType.equals("0")) {
					// The grid listener below does the same; the selected goods id and buyType go
					// to the details screen.
					int goodId = classifyLists.get(position).getId();
					Intent intent = new Intent(context, DrugDetailsActivity.class);
					intent.putExtra("id", goodId);
					intent.putExtra("buyType", buyType);
					startActivity(intent);
				} else if (loginType.equals("1")) {
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String loginType = application.getLoginType();
				if (loginType.equals("0")) {
					int goodId = classifyLists.get(position).getId();
					Intent intent = new Intent(context, DrugDetailsActivity.class);
					intent.putExtra("id", goodId);
					intent.putExtra("buyType", buyType);
					startActivity(intent);
				} else if (loginType.equals("1")) {
                    Toast.makeText(context.getApplicationContext(), "药厂用户不能进入详情", Toast.LENGTH_SHORT).show();
				}
			}
		});

		sortPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Keeps the flag set for 500 ms after dismissal, so a tap on the same header in
				// that window still takes the close branch instead of reopening the popup.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							sleep(500);
							if (!sortPopwindow.isShowing()) {
								sortShowFlg = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				tv_sort.setTextColor(getResources().getColor(R.color.text_color_28));
				img_sort.setImageResource(R.mipmap.pull_down_arrow_black);
			}
		});

		// Mirrors the sort popup's dismiss handling for the category popup and its header.
		classifyIllnessPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							sleep(500);
							if (!classifyIllnessPopwindow.isShowing()) {
								illnessShowFlg = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				tv_type.setTextColor(getResources().getColor(R.color.text_color_28));
				img_type.setImageResource(R.mipmap.pull_down_arrow_black);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.rlBack:
				finish();
                break;
            case R.id.rl_search:
				startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.rl_type:
				if (illnessShowFlg) {
					tv_type.setTextColor(getResources().getColor(R.color.text_color_28));
					img_type.setImageResource(R.mipmap.pull_down_arrow_black);
					classifyIllnessPopwindow.dismiss();
					illnessShowFlg = false;
				} else {
					tv_type.setTextColor(getResources().getColor(R.color.red_sort));
					img_type.setImageResource(R.mipmap.pull_down_arrow_red);
					// The popup fills the screen below the status bar and an 84.5dp header strip.
					// With a 1920px decor view, a 72px status bar, and dip2px giving 169px, the
					// height is 1679 and the top offset is 241.
					classifyIllnessPopwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight - DisplayUtil.dip2px(context, 84.5F));
					classifyIllnessPopwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight + DisplayUtil.dip2px(context, 84.5F));
					illnessShowFlg = true;
				}
                break;
            case R.id.rl_sort:
				// showFlg is only cleared here and does not affect the sort popup logic.
				if (showFlg) {
					showFlg = !showFlg;
				}
				if (sortShowFlg) {
					tv_sort.setTextColor(getResources().getColor(R.color.text_color_28));
					img_sort.setImageResource(R.mipmap.pull_down_arrow_black);
					sortPopwindow.dismiss();
					sortShowFlg = false;
				} else {
					tv_sort.setTextColor(getResources().getColor(R.color.red_sort));
					img_sort.setImageResource(R.mipmap.pull_down_arrow_red);
					sortPopwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight - DisplayUtil.dip2px(context, 84.5F));
					sortPopwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight + DisplayUtil.dip2px(context, 84.5F));
					sortShowFlg = true;
				}
                break;
            case R.id.rl_change:
				// Only visibility changes, because both adapters always hold the same data and no
				// reload is needed.
				if (showType) {
					img_change.setImageResource(R.mipmap.class_change_grid);
					tv_change.setText("大图");
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} else {
					img_change.setImageResource(R.mipmap.class_change_list);
					tv_change.setText("列表");
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}

				showType = !showType;
                break;
		}
	}

	private void getLastIntent() {
		// 获得筛选的子类
		Intent intent = getIntent();
		// Missing extras leave id and buyType at -1 and typeName null.
		id = intent.getIntExtra("id", -1);
		buyType = intent.getIntExtra("buyType", -1);
		typeName = intent.getStringExtra("typeName");
	}

	private void loadData() {
		String loginType = application.getLoginType();
		List<Parameter> parameter = new ArrayList<>();
		// tid is the category id, order is the sort value from the popup, and page is the 1-based
		// page number.
		parameter.add(new Parameter("tid", id));
		parameter.add(new Parameter("order", rank));
		parameter.add(new Parameter("page", currentPage));
		// The whole condition is true only for login type "1", which adds the user id as sid.
		if (!loginType.equals("0") && loginType.equals("1")) {
			parameter.add(new Parameter("sid", application.getUid()));
		}

		HttpManager.getInstance().get(parameter, "http://api.shop.example:81/api/goodslist", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String response, Exception error) {
				// Stays false on an empty body, a non-200 code or a JSON error, so the page
				// rollback below can run.
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject rspObject = new JSONObject(response);
						int code = rspObject.getInt("code");
						String msg = rspObject.getString("msg");
						if (code == 200) {
							loaded = true;
							JSONObject jsonObject = rspObject.getJSONObject("data");
							JSONArray data = jsonObject.getJSONArray("data");
							// Page 1 drops all earlier pages. A later page only clears the list,
							// because it is rebuilt from the full array below.
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								classifyLists = new ArrayList<>();
							} else {
								classifyLists.clear();
							}
							// lens counts only this page, while jsonArrays holds every page loaded
							// so far.
							lens = data.length();
							for (int i = 0; i < data.length(); i++) {
								jsonArrays.put(data.get(i));
							}
							// Re-parses the whole accumulated array, so classifyLists holds all
							// pages. If the array is empty, the list stays as the empty one made
							// above.
							if (jsonArrays.length() > 0) {
								classifyLists = JSON.parseArray(jsonArrays.toString(), ClassifyList.class);
							}

							// With pageSize 10, a page of 4 items after a full page gives 14 rows,
							// hides load-more and shows tv_over. The next onLoadMore then ends at
							// once.
							if (lens < pageSize) {
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}

							// Both views get the same list; the height helpers run after every
							// data change so each view sizes to its rows.
							classifyListAdapter.setData(classifyLists);
							listView.setAdapter(classifyListAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listView);
							classifyListAdapter.notifyDataSetChanged();

							classifyGridAdapter.setData(classifyLists);
							gridView.setAdapter(classifyGridAdapter);
							ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
							classifyGridAdapter.notifyDataSetChanged();
						} else if (code == 501) {
							classifyLists = new ArrayList<>();

							classifyListAdapter.setData(classifyLists);
							listView.setAdapter(classifyListAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listView);
							classifyListAdapter.notifyDataSetChanged();

							classifyGridAdapter.setData(classifyLists);
							gridView.setAdapter(classifyGridAdapter);
							ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
							classifyGridAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Undoes the currentPage++ from onLoadMore when that page failed, so the next
				// load-more asks for the same page again.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				// Runs on every path, including errors and empty responses.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Shows the time saved by the previous refresh; it is empty on the first refresh.
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// Resets to page 1 and reloads after 2 s, skipping the work if the activity is already
		// finishing.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					currentPage = 1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
		// Saved now, so the next refresh shows the time of this one.
		String currentTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// NO_MORE ends load-more at once when the last page was short.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// Waits 1 s, then asks for the next page; loadData rolls currentPage back if that
			// request fails.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						currentPage++;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}

	@Override
	public void setAreaString(String areaName, int id) {
		tv_type.setText(areaName);
		this.id = id;
		currentPage = 1;
		loadData();
	}
}
