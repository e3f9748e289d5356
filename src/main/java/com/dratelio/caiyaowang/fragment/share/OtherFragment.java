/*
 * Shows the user's cart grouped by seller in an always-expanded list, lets the user tick goods and
 * turns the ticked goods into an order. On creation it sends a login check and a cart request at
 * the same time. The cart response is flattened into one JSONArray of seller objects, each
 * carrying its own goods, and then converted into ShareDrug groups with GoodsBean children, all
 * unchecked. The confirm button chains an address check and then an order post; a successful order
 * clears every tick and reloads the cart. Pull-to-refresh and a broadcast named "updata" reset
 * currentPage to 1 and reload, load-more increments it, and the adapter reports totals and
 * select-all state back through updata and checkChange.
 */
package com.dratelio.caiyaowang.fragment.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.BuidAdressActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.adapter.ShareDrugOtherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.MessageEvent;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.PriceAndCountEvent;
import com.dratelio.caiyaowang.model.ShareDrug;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, ShareDrugInterface {
    private View view;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is already
     * non-null when initView uses it.
     */
    private Activity context;
    private BaseApplication application;
    private ExpandableListView listview;
    private ShareDrugOtherAdapter shareDrugOtherAdapter;
    private LinearLayout selectAll;
    private CheckBox img_select_all;
    private TextView tv_select_all;
    private TextView tv_money_all, tv_over;

    private TextView tv_cancel;
    private TextView tv_confirm;
    private List<ShareDrug> shareData;

    private PullToRefreshLayout refresh_view;
    private String time_content = "";
    private Handler mHandler;
    private SharedPreferences sp;

    /**
     * pageSize is compared with lens, the number of sellers (not goods) in the last cart response;
     * fewer than 20 sellers hides the load-more footer and makes onLoadMore answer NO_MORE.
     */
    private int pageSize = 20;//获得item个数
    private int currentPage = 1;
    private int lens;
    /**
     * Rebuilt from scratch on every successful cart load and holds one seller object per group.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyProcessDialog dialog;
    /**
     * Reset to false on each onCreateView and copied into the show flag of every group and goods
     * item that loadData builds.
     */
    private static boolean isShow;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private ShareFragmentReceiver shareFragmentReceiver;
    private IntentFilter intentFilter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because bindClick, checkLogin and loadData all use the views,
        // the adapter and the dialog it creates.
        view = inflater.inflate(R.layout.fragment_other, container, false);
        isShow = false;
        initView();
        bindClick();
        checkLogin();
        loadData();
        return view;
    }

    private void initView() {
        // The progress dialog shown here stays up until loadData's callback dismisses it, or until
        // checkLogin dismisses it for a user who is not logged in.
        dialog = new MyProcessDialog(context);
        dialog.show();
        application = (BaseApplication) BaseApplication.getInstance();
        listview = (ExpandableListView) view.findViewById(R.id.listview);
        selectAll = (LinearLayout) view.findViewById(R.id.selectAll);
        img_select_all = (CheckBox) view.findViewById(R.id.img_select_all);
        tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
        tv_confirm = (TextView) view.findViewById(R.id.tv_delect);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_money_all = (TextView) view.findViewById(R.id.tv_money_all);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stores the footer view on the layout's public field so loadData can show or hide it
        // directly.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // This preferences file holds only "lastTime", written by onRefresh.
        sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);

        shareDrugOtherAdapter = new ShareDrugOtherAdapter(context, this);
        // If a receiver already exists when the view is rebuilt, it is unregistered first so the
        // same fragment does not end up with two registrations.
        if (shareFragmentReceiver != null) {
            context.unregisterReceiver(shareFragmentReceiver);
        }
        shareFragmentReceiver = new ShareFragmentReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.ShareFragment");
        // With a broadcast permission given, only senders holding
        // BaseApplication.BROADCAST_PERMISSION can deliver to this receiver.
        context.registerReceiver(shareFragmentReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    private void bindClick() {
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled by the time onClick runs, so its new state is
                // pushed to every group and goods item through the adapter.
                shareDrugOtherAdapter.changeAllListCbState(img_select_all.isChecked());
            }
        });
        listview.setOnGroupClickListener(new ExpandableListView
                .OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops groups from collapsing; together with the
                // expandGroup loop in loadData, all goods stay visible.
                return true;
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts ticked goods across all sellers; only whether the count is above zero
                // matters, for example one ticked item in the first seller and none in the second
                // gives 1 and starts the address check.
                int count = 0;
                for (int i = 0; shareData != null && i < shareData.size(); i++) {
                    List<ShareDrug.GoodsBean> goods = shareData.get(i).getGoods();
                    for (int j = 0; j < goods.size(); j++) {
                        if (goods.get(j).isChecked()) {
                            count++;
                        }
                    }
                }
                if (count > 0) {
                    checkAddress();
                } else {
                    Toast.makeText(context.getApplicationContext(), "请选择药品", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkLogin() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/judgeLogin", 0, new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception
                            mException) {
                        // An empty response is ignored; code 200 needs no action, code 400 closes
                        // the progress dialog and opens the login screen, and any other code does
                        // nothing.
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultString);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                } else {
                                    if (code == 400) {
                                        dialog.dismiss();
                                        Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(context, LoginActivity.class));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));

        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/cart", 0, new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception
                            mException) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultString);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    // data.list is an array of keys, and each key names an object
                                    // in data holding "business" and "goods"; copying goods into
                                    // business makes each element a complete seller, so a list of
                                    // two keys gives two sellers.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < list.length(); i++) {
                                        String key = list.getString(i);
                                        JSONObject jsonObject1 = data.getJSONObject(key);
                                        JSONObject business = jsonObject1.getJSONObject("business");
                                        JSONArray goods = jsonObject1.getJSONArray("goods");
                                        business.put("goods", goods);
                                        jsonArray.put(business);
                                    }

                                    // Both branches leave jsonArrays and shareData empty, so after
                                    // this load the list holds only this response's sellers,
                                    // whatever currentPage is.
                                    if (currentPage <= 1) {
                                        jsonArrays = new JSONArray();
                                        shareData = new ArrayList<>();
                                    } else {
                                        jsonArrays = new JSONArray();
                                        shareData.clear();
                                    }
                                    // lens counts sellers in this response; onLoadMore and the
                                    // footer logic below both compare it with pageSize.
                                    lens = jsonArray.length();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonArrays.put(jsonArray.get(i));
                                    }
                                    // 数据集合
                                    for (int i = 0; i < jsonArrays.length(); i++) {
                                        ShareDrug shareDrug = new ShareDrug();
                                        shareDrug.setShow(isShow);
                                        shareDrug.setChecked(false);
                                        shareDrug.setId(jsonArrays.getJSONObject(i).getInt("id"));
                                        shareDrug.setName(jsonArrays.getJSONObject(i).getString
                                                ("name"));
                                        shareDrug.setLogo(jsonArrays.getJSONObject(i).getString
                                                ("logo"));
                                        JSONArray jsonArray1 = jsonArrays.getJSONObject(i).getJSONArray("goods");

                                        List<ShareDrug.GoodsBean> goodsBeanList = new ArrayList<>();
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            ShareDrug.GoodsBean goodsBean = new ShareDrug.GoodsBean();
                                            goodsBean.setShow(isShow);
                                            goodsBean.setChecked(false);
                                            goodsBean.setGoods_id(jsonArray1.getJSONObject(j).getInt("goods_id"));
                                            goodsBean.setGoods_name(jsonArray1.getJSONObject(j).getString("goods_name"));
                                            goodsBean.setGoods_price(jsonArray1.getJSONObject(j).getString("goods_price"));
                                            goodsBean.setId(jsonArray1.getJSONObject(j).getInt("id"));
                                            goodsBean.setQty(jsonArray1.getJSONObject(j).getInt("qty"));
                                            goodsBean.setSell(jsonArray1.getJSONObject(j).getInt("sell"));
                                            goodsBean.setStock(jsonArray1.getJSONObject(j).getInt("stock"));
                                            goodsBean.setSid(jsonArray1.getJSONObject(j).getInt("sid"));
                                            goodsBean.setType(jsonArray1.getJSONObject(j).getInt("type"));
                                            goodsBean.setSpec(jsonArray1.getJSONObject(j).getString("spec"));
                                            goodsBean.setThumb(jsonArray1.getJSONObject(j).getString("thumb"));
                                            goodsBeanList.add(goodsBean);
                                        }
                                        shareDrug.setGoods(goodsBeanList);
                                        shareData.add(shareDrug);
                                    }
                                    // For example 20 sellers keeps the load-more footer and hides
                                    // tv_over, while 5 sellers hides the footer and shows tv_over.
                                    if (lens < pageSize) {
                                        refresh_view.loadmoreView.setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                    } else {
                                        refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                        tv_over.setVisibility(View.GONE);
                                    }
                                    shareDrugOtherAdapter.setData(shareData);
                                    listview.setAdapter(shareDrugOtherAdapter);
                                    // len is read once, before any group is expanded, and the loop
                                    // expands each group index from 0 up to it.
                                    for (int i = 0, len = listview.getCount(); i < len; i++) {
                                        //不实现该操作则列表默认不展开。
                                        listview.expandGroup(i);
                                    }
                                    listview.setGroupIndicator(null);
                                    ListViewUtils.setListViewHeightBasedOnChildren(listview);
                                    shareDrugOtherAdapter.notifyDataSetChanged();
                                } else {
                                    // Code 501 is shown as an empty cart by handing the adapter an
                                    // empty list; any other code leaves the current list on
                                    // screen.
                                    if (code == 501) {
                                        shareData = new ArrayList<>();
                                        shareDrugOtherAdapter.setData(shareData);
                                        listview.setAdapter(shareDrugOtherAdapter);
                                        listview.setGroupIndicator(null);
                                        ListViewUtils.setListViewHeightBasedOnChildren(listview);
                                        shareDrugOtherAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every callback, including an empty response or a JSON error, so
                        // the progress dialog never stays up after a cart load.
                        dialog.dismiss();
                    }
                });
    }

    private void checkAddress() {
        // The dialog is dismissed at the end of this callback even when addOrder has just started
        // its own request, and addOrder's callback dismisses it again.
        dialog.show();
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/area/check", 0, new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception
                            mException) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultString);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Code 200 means an address exists and the order is placed; code
                                // 500 opens the address screen; any other code does nothing.
                                if (code == 200) {
                                    addOrder();
                                } else {
                                    if (code == 500) {
                                        Toast.makeText(context.getApplicationContext(), "您还没有添加地址，请添加", Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(context, BuidAdressActivity.class));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void addOrder() {
        // Builds "id_qty" pairs joined by "|": ticked items with id 12, qty 2 and id 30, qty 1
        // give "|12_2|30_1", and substring(1) trims the leading bar to "12_2|30_1"; this needs at
        // least one ticked item, which the confirm handler checks before starting the chain.
        String data = "";
        for (int i = 0; i < shareData.size(); i++) {
            List<ShareDrug.GoodsBean> lists = shareData.get(i).getGoods();
            for (int j = 0; j < lists.size(); j++) {
                ShareDrug.GoodsBean goodsBean = lists.get(j);
                if (goodsBean.isChecked()) {
                    // Uses the cart line's id, not goods_id, as the first part of each pair.
                    String qty = goodsBean.getId() + "_" + goodsBean.getQty();
                    data = data + "|" + qty;
                }
            }
        }
        String data2 = data.substring(1);
        Log.e("chai", data2);
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("data", data2));
        parameters.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/order", 0, new
                OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception
                            mException) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultString);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // On success the select-all box and every item tick are cleared
                                // before the cart is reloaded; on failure the current select-all
                                // state is applied again and the server's msg is shown.
                                if (code == 200) {
                                    showDialog();
                                    img_select_all.setChecked(false);
                                    tv_select_all.setText("全选");
                                    shareDrugOtherAdapter.changeAllListCbState(img_select_all.isChecked());
                                    loadData();
                                } else {
                                    shareDrugOtherAdapter.changeAllListCbState(img_select_all.isChecked());
                                    Toast.makeText(context.getApplicationContext(), msg, Toast
                                            .LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }


    @Override
    public void updata(PriceAndCountEvent priceAndCountEvent) {
        double price = priceAndCountEvent.getPrice();
        // new BigDecimal(double) takes the exact binary value, rounds it half-up to two places and
        // turns it back into a double, so 3.456 shows as "3.46" but 10 shows as "10.0".
        String prices = "" + new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Log.e("chai", "总价：" + price);
        tv_money_all.setText("合计：" + prices);
    }

    @Override
    public void checkChange(MessageEvent messageEvent) {
        // setChecked does not fire the box's OnClickListener, so mirroring the adapter's state
        // here does not push a select-all change back to every item.
        img_select_all.setChecked(messageEvent.isChecked());
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // This Activity is kept as the context for views, dialogs, preferences, toasts and
        // receiver registration throughout the fragment.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time of the previous refresh; the new time is saved below, and on the first
        // refresh the label has an empty suffix.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp
                .getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 seconds, and only if the activity is not finishing, the page is reset and the
        // cart reloaded; success is reported right away, without waiting for the cart response.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        // Saved at once, so the next pull shows this time.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens comes from the last cart load, so a response with fewer than pageSize sellers ends
        // paging at once.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1 second, and only if the activity is not finishing, currentPage is increased
            // and the cart reloaded; SUCCEED is reported before the response arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initView.
        context.unregisterReceiver(shareFragmentReceiver);
    }

    public class ShareFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the extra "name" equal to "updata" triggers a reload from the first page; any
            // other name is ignored.
            String name = intent.getExtras().getString("name");
            if ("updata".equals(name)) {
                currentPage = 1;
                loadData();
            }
        }
    }

    public void showDialog() {
        // This local dialog hides the progress-dialog field of the same name and is a separate
        // CustomDialog2 pointing the user to where the new order can be found.
        CustomDialog2 dialog = new CustomDialog2(context);
        dialog.setTitle("温馨提示");
        dialog.setContent("请在 我的-->我的订单-->处理中 中查看");
        dialog.showDialog();
    }
}
