/*
 * Shows the signed-in user's saved drugs as a paged, pull-to-refresh list with an edit mode for
 * deleting several entries at once. onCreate builds the views, wires the clicks and requests page
 * one. loadData appends each page's raw JSON items to jsonArrays and then rebuilds collectData
 * from all of them, which the adapter displays. The edit button swaps the bottom bar for a
 * select-all/delete/cancel menu. Checked items are tracked in selectList, and delectCollect sends
 * their ids to the server. On success it removes them from both collectData and jsonArrays.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.CollectDrugAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.CollectDrug;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements
		CollectDrugAdapter.OnShowItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private LinearLayout menuView,button_group,openView,ll_edit;
	private RelativeLayout rootView,rl_no_product;
	private MyCollectActivity context;
	private MyTitleLayout title;
	private ListView listview;
	/**
	 * Every item received since the last page-one load, in server order; collectData is always
	 * rebuilt from this, so it must stay in step with deletions.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private MyProcessDialog dialog;
	private List<CollectDrug> collectData = new ArrayList<>();
	private CollectDrugAdapter collectDrugAdapter;
	private BaseApplication application;
	/**
	 * Items currently checked for deletion; kept in sync with each item's checked flag by
	 * onShowItemClick and the select-all handler.
	 */
	private List<CollectDrug> selectList;//带选择的列表
	/**
	 * Static handle to the live activity; onDestroy clears it only if it still points to this
	 * instance.
	 */
	public static MyCollectActivity instance;
	/**
	 * Edit-mode flag; it is static, so onCreate resets it to keep a new screen from starting in
	 * edit mode.
	 */
	private static boolean isShow;
	private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	private SharedPreferences sp;
	private String time_content = "";
	private TextView tv_over;
	/**
	 * A page with fewer items than this is treated as the last one.
	 */
	private int pageSize = 20;
	/**
	 * 1-based page sent to the server; loadData steps it back by one when a later page fails, so
	 * the next load-more asks for the same page again.
	 */
	private int currentPage = 1;
	/**
	 * Item count of the most recent page only, not the running total; onLoadMore compares it with
	 * pageSize.
	 */
	private int lens;
	private View line_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);

		context = this;
		instance = this;
		// Must be cleared before loadData runs, because each rebuilt item copies this flag into
		// its show state.
		isShow = false;

		initView();

		bindClick();

		loadData();
	}

	private void initView() {

		dialog = new MyProcessDialog(context);
		// Stays visible until the first loadData response dismisses it.
		dialog.show();

		application = (BaseApplication) BaseApplication.getInstance();
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("我的收藏");
		listview = (ListView) findViewById(R.id.listview);
		button_group = (LinearLayout) findViewById(R.id.button_group);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);

		rootView= (RelativeLayout) findViewById(R.id.rootView);
		// Refers to the same view as button_group; showMenu removes it from rootView and
		// restoreView puts it back.
		menuView = (LinearLayout) findViewById(R.id.button_group);

		rl_no_product = (RelativeLayout) findViewById(R.id.rl_no_product);
		line_view = findViewById(R.id.line_view);

		selectList = new ArrayList<>();

		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// 获取上拉加载更多视图
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		// Visible until the first page shows whether more can be loaded.
		tv_over.setVisibility(View.VISIBLE);

		mHandler = new Handler();
		// Holds only the "lastTime" string written by onRefresh.
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);

		collectDrugAdapter = new CollectDrugAdapter(context);
		collectDrugAdapter.setOnShowItemClickListener(context);

	}

	private void bindClick() {

		// Entering edit mode: the menu replaces the bottom bar, any earlier selection is dropped,
		// and every item is told to show its checkbox.
		ll_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu();
				isShow = true;
				selectList.clear();
				for (CollectDrug data:collectData){
					data.setShow(isShow);
				}
				collectDrugAdapter.notifyDataSetChanged();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// In edit mode a tap only flips the item's checked flag; otherwise it opens the
				// drug's details, passing goods_id as "id" and num as "buyType".
				if (isShow){
					CollectDrug data = collectData.get(i);
					if (data.isChecked()){
						data.setChecked(false);
					}else {
						data.setChecked(true);
					}
					collectDrugAdapter.notifyDataSetChanged();
					Log.d("select", selectList.size()+"");
				}else {
					int goods_id = collectData.get(i).getGoods_id();
					int num = collectData.get(i).getNum();
					context.startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("id",goods_id).putExtra("buyType",num));
				}
			}
		});
	}

	private void showMenu() {
		// Full-width and pinned to the bottom of rootView, so the menu takes the place of the bar
		// it replaces.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		openView = (LinearLayout) inflater.inflate(R.layout.delmenu_layout,
				null);
		// menuView is removed rather than hidden; restoreView must add it back when edit mode
		// ends.
		rootView.removeView(menuView);
		rootView.addView(openView, layoutParams);

		LinearLayout selectAll = openView.findViewById(R.id.selectAll);
		ImageView img_select_all = openView.findViewById(R.id.img_select_all);
		TextView tv_select_all = openView.findViewById(R.id.tv_select_all);
		TextView delectView = openView.findViewById(R.id.tv_delect);
		TextView cancelView = openView.findViewById(R.id.tv_cancel);

		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label's text doubles as the toggle state. "全选" checks every item and adds
				// any missing ones to selectList, then switches the label to "反选". That state
				// unchecks everything and switches back.
				if ("全选".equals(tv_select_all.getText().toString())){
					if (collectData != null){
						img_select_all.setImageResource(R.mipmap.login_agree_a);
						for (CollectDrug drug:collectData){
							if (!drug.isChecked()){
								drug.setChecked(true);
								if (!selectList.contains(drug)){
									selectList.add(drug);
								}
							}
						}
						collectDrugAdapter.notifyDataSetChanged();
						tv_select_all.setText("反选");
					}
				}else if ("反选".equals(tv_select_all.getText().toString())){
					if (collectData != null){
						img_select_all.setImageResource(R.mipmap.login_agree_n);
						for (CollectDrug drug:collectData){
							drug.setChecked(false);
							if (selectList.contains(drug)){
								selectList.remove(drug);
							}
						}
						collectDrugAdapter.notifyDataSetChanged();
						tv_select_all.setText("全选");
					}
				}

			}
		});

		delectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A delete request is only sent when at least one item is selected.
				if (selectList != null && selectList.size() > 0){
					delectCollect();
				}else {
					Toast.makeText(context.getApplicationContext(), "请选择条目", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving edit mode clears both the checked and show flags, so a later reload or
				// re-entry starts with nothing ticked.
				if (isShow){
					selectList.clear();
					for (CollectDrug drug : collectData) {
						drug.setChecked(false);
						drug.setShow(false);
					}
					collectDrugAdapter.notifyDataSetChanged();
					isShow = false;
					restoreView();
				}
			}
		});
	}

	private void delectCollect() {
		// 选中条目的 id 以 "_" 连接
		String idList = "";
		// Ids are joined with "_", so ids 5, 9 and 12 become "5_9_12"; a single id is sent without
		// any separator.
		for (int i = 0;i<selectList.size();i++){
			if (i == 0){
				idList = idList + selectList.get(i).getId();
			}else{
				idList = idList+ "_"+ selectList.get(i).getId();
			}
		}
		List<Parameter> params = new ArrayList<>();
		params.add(new Parameter("data", idList));
		params.add(new Parameter("token", application.getToken()));
		HttpManager.getInstance().post(params, "http://api.drugshop.example:81/api/fav/delete", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestType, String response, Exception error) {
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject jobj = new JSONObject(response);
						int code = jobj.getInt("code");
						String msg = jobj.getString("msg");

						// On success the deleted items are removed from collectData via removeAll,
						// which relies on CollectDrug equality.
						if (code == 200) {
							collectData.removeAll(selectList);
							// The raw array is filtered by "id" as well. Without this, the next
							// load-more would rebuild collectData from jsonArrays and bring the
							// deleted rows back.
							JSONArray kept = new JSONArray();
							for (int i = 0; i < jsonArrays.length(); i++) {
								JSONObject item = jsonArrays.getJSONObject(i);
								boolean deleted = false;
								for (CollectDrug d : selectList) {
									if (d.getId() == item.getInt("id")) {
										deleted = true;
									}
								}
								if (!deleted) {
									kept.put(item);
								}
							}
							jsonArrays = kept;
							// With nothing left, the list, divider and bottom bar are hidden and
							// the empty placeholder is shown, the same as an empty first page.
							if (collectData.size() <= 0){
								rl_no_product.setVisibility(View.VISIBLE);
								refresh_view.setVisibility(View.GONE);
								line_view.setVisibility(View.GONE);
								button_group.setVisibility(View.GONE);
							}
							if (isShow){
								selectList.clear();
								for (CollectDrug drug : collectData) {
									drug.setChecked(false);
									drug.setShow(false);
								}
								collectDrugAdapter.notifyDataSetChanged();
								isShow = false;
								restoreView();
							}
							collectDrugAdapter.notifyDataSetChanged();
							// Re-measures the list after rows are removed so its height matches
							// the shorter content.
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							selectList.clear();
						} else {
							Toast.makeText(context.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Called whether or not the response parsed; it closes the loading dialog if it is
				// still open.
				dialog.dismiss();
			}
		});
	}


	private void restoreView() {
		// Puts back the bar that showMenu removed, then drops the menu view so the next showMenu
		// inflates a fresh one.
		rootView.addView(menuView);
		if (openView != null) {
			rootView.removeView(openView);
			openView = null;
		}
	}

	/**
	 * 网络读数据
	 */
	private void loadData() {
		List<Parameter> params = new ArrayList<>();
		params.add(new Parameter("token", application.getToken()));
		params.add(new Parameter("page", currentPage));
		HttpManager.getInstance().get(params, "http://api.drugshop.example:81/api/fav", 0,
				new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestType, String response, Exception error) {
						// Stays false unless the server answers with code 200, which controls the
						// page rollback at the end.
						boolean loaded = false;
						if (!StringUtil.isEmpty(response)) {
							try {
								JSONObject jobj = new JSONObject(response);
								int code = jobj.getInt("code");
								String msg = jobj.getString("msg");

								if (code == 200) {
									loaded = true;
									JSONObject data_Object = jobj.getJSONObject("data");
									JSONArray data_Array = data_Object.getJSONArray("data");
									// The placeholder is only shown for an empty first page. An
									// empty later page keeps the list that is already displayed.
									if (data_Array.length() <= 0 && currentPage <= 1){
										rl_no_product.setVisibility(View.VISIBLE);
										refresh_view.setVisibility(View.GONE);
										line_view.setVisibility(View.GONE);
										button_group.setVisibility(View.GONE);
									}else {
										rl_no_product.setVisibility(View.GONE);
										refresh_view.setVisibility(View.VISIBLE);
										line_view.setVisibility(View.VISIBLE);
										button_group.setVisibility(View.VISIBLE);
									}
									// Page one starts a new raw array and a new list object. Later
									// pages clear and refill the list the adapter already holds,
									// after appending to the raw array.
									if (currentPage <= 1) {
										jsonArrays = new JSONArray();
										collectData = new ArrayList<>();
									} else collectData.clear();
									lens = data_Array.length();
									for (int i = 0; i < data_Array.length(); i++) {
										jsonArrays.put(data_Array.get(i));
									}
									// The whole list is rebuilt from every accumulated item, not
									// just the new page. If page 1 and page 2 each return 20
									// items, collectData ends up with 40 entries.
									for (int i = 0; i < jsonArrays.length(); i++) {
										CollectDrug drug = new CollectDrug();
										// New entries copy the current edit-mode flag but always
										// start unchecked.
										drug.setShow(isShow);
										drug.setChecked(false);
										drug.setId(jsonArrays.getJSONObject(i).getInt("id"));
										drug.setName(jsonArrays.getJSONObject(i).getString("name"));
										drug.setDesc(jsonArrays.getJSONObject(i).getString("desc"));
										drug.setPrice(jsonArrays.getJSONObject(i).getString("price"));

										JSONArray sp_val = jsonArrays.getJSONObject(i).getJSONArray("sp_val");
										List<String> sp_value = new ArrayList<>();
										for (int j = 0; j < sp_val.length(); j++) {
											String spValue = sp_val.getString(j);
											sp_value.add(spValue);
										}

										drug.setSp_val(sp_value);
										drug.setThumb(jsonArrays.getJSONObject(i).getString("thumb"));
										drug.setGoods_id(jsonArrays.getJSONObject(i).getInt("goods_id"));
										drug.setNum(jsonArrays.getJSONObject(i).getInt("num"));
										drug.setDirect_price(jsonArrays.getJSONObject(i).getString("direct_price"));
										drug.setGroup_price(jsonArrays.getJSONObject(i).getString("group_price"));
										drug.setSpelling_price(jsonArrays.getJSONObject(i).getString("spelling_price"));
										drug.setWorry_price(jsonArrays.getJSONObject(i).getString("worry_price"));
										drug.setSpecial_price(jsonArrays.getJSONObject(i).getString("special_price"));
										drug.setHelp_price(jsonArrays.getJSONObject(i).getString("help_price"));
										drug.setCommon_price(jsonArrays.getJSONObject(i).getString("common_price"));
										collectData.add(drug);
									}
									// A short page means nothing follows. For example, 7 items on
									// a 20-item page hide the load-more footer and show tv_over
									// instead.
									if (lens < pageSize){
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									}else{
										refresh_view.loadmoreView.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									collectDrugAdapter.setData(collectData);
									// The adapter is set again on each load, and the list height
									// is then recomputed for its full content.
									listview.setAdapter(collectDrugAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview);
									collectDrugAdapter.notifyDataSetChanged();
								} else if (code == 501){
									collectData = new ArrayList<>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									if (jsonArrays.length() > 0){
										collectData =JSON.parseArray(jsonArrays.toString(), CollectDrug.class);
									}
									collectDrugAdapter.setData(collectData);
									listview.setAdapter(collectDrugAdapter);
									collectDrugAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// On an empty body, bad JSON or a non-200 code, a page increment made by
						// onLoadMore is undone. For example, a failed page 3 request leaves
						// currentPage at 2.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});

	}


	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	//收藏列表选中的项
	@Override
	public void onShowItemClick(CollectDrug drug) {
		// Adds or removes the item depending on its new checked state; the contains checks stop it
		// from being added twice or removed when absent.
		if (drug.isChecked() && selectList.contains(drug) == false) {
			selectList.add(drug);
		}else if (drug.isChecked() == false && selectList.contains(drug) == true){
			selectList.remove(drug);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 设置头刷新显示最后刷新时间
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// An anonymous Handler on the calling thread's looper runs the reload after 2000 ms.
		// isFinishing stops it from loading into a closing screen.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(!isFinishing()){
					currentPage = 1;
					loadData();
					// Reported as finished right after the request is issued, not when the
					// response arrives.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			};
		}.sendEmptyMessageDelayed(0, 2000);
		//保存时间
		String refreshtime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", refreshtime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Uses the size of the last page received. A short page ends paging at once, without
		// asking the server again.
		if (lens < pageSize){
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else{
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(!isFinishing()){
						// The page is advanced before loading. If the request fails, loadData
						// steps it back.
						currentPage++;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
