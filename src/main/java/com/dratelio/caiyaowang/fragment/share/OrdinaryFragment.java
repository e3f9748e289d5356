/*
 * Shows the user's cart of ordinary drugs as an expandable list, with each group a business and
 * each child a cart item, and lets checked items be turned into an order. Pages come from the
 * server, are accumulated in jsonArrays and rebuilt into shareData, which the adapter displays;
 * currentPage, lens and pageSize drive pull-to-refresh and load-more. The adapter calls back
 * through ShareDrugInterface to report the total price and the select-all state. Ordering is a
 * chain: the delete button checks for a checked item, checkAddress confirms an address, addOrder
 * submits the ids and then reloads page 1. onAttach must set context before onCreateView, because
 * setup, toasts and dialogs all use it.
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
import com.dratelio.caiyaowang.adapter.ShareDrugOrdinaryAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.MessageEvent;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.PriceAndCountEvent;
import com.dratelio.caiyaowang.model.ShareOrdinaryDrug;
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

/**
 * Receives adapter callbacks through ShareDrugInterface and pull-to-refresh events through
 * OnRefreshListener.
 */
public class OrdinaryFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,ShareDrugInterface {
    private ExpandableListView listview;
    private MyProcessDialog dialog;
    private LinearLayout selectAll;
    private CheckBox img_select_all;
    private ShareDrugOrdinaryAdapter shareDrugOrdinaryAdapter;
    private TextView tv_delect,tv_select_all,tv_money_all;
    private IntentFilter intentFilter;
    private ShareFragmentReceiver shareFragmentReceiver;
    private BaseApplication application;
    private SharedPreferences sp;
    private Handler mHandler;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over,tv_cancel;

    /**
     * Compared with lens to decide whether another page may exist.
     */
    private int pageSize = 20;
    /**
     * One-based; a value of 1 makes loadData discard everything accumulated so far.
     */
    private int currentPage = 1;
    private View view;
    /**
     * Holds every business object from every page loaded since the last reset, so shareData can be
     * rebuilt in full after each page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private List<ShareOrdinaryDrug> shareData;
    private String time_content = "";
    /**
     * Number of businesses in the most recently parsed page only, not the running total.
     */
    private int lens;
    /**
     * Assigned in onAttach and used by initView, so it is already set when onCreateView runs.
     */
    private Activity context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ordinary,container,false);
        // initView must come first: it creates the dialog and adapter that the request callbacks
        // below use; checkLogin and loadData then run as independent requests.
        initView();
        bindClick();
        checkLogin();
        loadData();
        return view;
    }

    private void initView() {
        // Shared by the request callbacks, each of which dismisses it when its response arrives.
        dialog = new MyProcessDialog(context);
        application = (BaseApplication) BaseApplication.getInstance();
        listview = (ExpandableListView) view.findViewById(R.id.listview);
        selectAll = (LinearLayout) view.findViewById(R.id.selectAll);
        img_select_all = (CheckBox) view.findViewById(R.id.img_select_all);
        tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
        tv_delect = (TextView) view.findViewById(R.id.tv_delect);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_money_all = (TextView) view.findViewById(R.id.tv_money_all);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stored on the layout so loadData can show or hide the load-more footer.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        // Shown until the first page reports whether more pages exist.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);

        shareDrugOrdinaryAdapter = new ShareDrugOrdinaryAdapter(context,OrdinaryFragment.this);
        // If the view is created again, the earlier receiver is unregistered so only one stays
        // registered; onDestroy unregisters the last one.
        if (shareFragmentReceiver != null) {
            context.unregisterReceiver(shareFragmentReceiver);
        }
        shareFragmentReceiver  = new ShareFragmentReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.OrdinaryFragment");
        // Senders must hold the application's broadcast permission; the receiver reloads page 1
        // when it gets the "updata" name.
        context.registerReceiver(shareFragmentReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    private void bindClick() {
        img_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushes the header checkbox state down to every group and item in the adapter.
                shareDrugOrdinaryAdapter.changeAllListCbState(img_select_all.isChecked());
            }
        });
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups cannot be collapsed; loadData
                // expands all of them.
                return true;
            }
        });
        tv_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts checked items across all groups; when nothing has loaded yet, shareData
                // is null, the count stays 0 and the toast is shown.
                int count = 0;
                for(int i=0;shareData != null && i<shareData.size();i++){
                    List<ShareOrdinaryDrug.GoodsBean> goodsBeen = shareData.get(i).getGoods();
                    for(int j=0;j<goodsBeen.size();j++){
                        ShareOrdinaryDrug.GoodsBean goodsBean = goodsBeen.get(j);
                        if(goodsBean.isChecked()){
                            count++;
                        }
                    }
                }
                if(count>0){
                    // Proceeding only with at least one checked item guarantees addOrder builds a
                    // non-empty id string.
                    checkAddress();
                }else{
                    Toast.makeText(context.getApplicationContext(),"请选择药品",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkLogin(){
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        HttpManager instance = HttpManager.getInstance();
        instance.get(params, "http://api.drugshop.example:81/api/judgeLogin", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String content, Exception error) {
                if (!StringUtil.isEmpty(content)) {
                    try{
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // A 200 code needs no action; only 400 sends the user to login, and other
                        // codes or an empty response are ignored.
                        if(code == 200){

                        }else if(code == 400){
                            dialog.dismiss();
                            Toast.makeText(context.getApplicationContext(),"您还没有登录，请先登录",Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context,LoginActivity.class));
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the token and current page, then on code 200 rebuilds the whole list from every page
     * loaded so far.
     */
    private void loadData() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("page", currentPage));
        HttpManager instance = HttpManager.getInstance();
        instance.post(params, "http://api.drugshop.example:81/api/cart/commonlist", 0, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String content, Exception error) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(content)) {
                    try{
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if(code == 200){
                            loaded = true;
                            // Flattens each entry by attaching its "goods" array to its "business"
                            // object, so the loop below reads id, name, logo and goods from one
                            // object.
                            JSONArray data = jsonObject.getJSONArray("data");
                            JSONArray jsonArray = new JSONArray();
                            for(int i=0;i<data.length();i++){
                                JSONObject json = data.getJSONObject(i);
                                JSONObject bussiness = json.getJSONObject("business");
                                JSONArray goods1 = json.getJSONArray("goods");
                                bussiness.put("goods",goods1);
                                jsonArray.put(bussiness);
                            }
                            // Page 1 starts fresh; later pages clear shareData but keep
                            // jsonArrays, so the new page is appended and the list is rebuilt.
                            // Example: page 1 gives 20 businesses and page 2 gives 5, so
                            // jsonArrays holds 25 and shareData is rebuilt with 25 groups.
                            if(currentPage<=1){
                                jsonArrays = new JSONArray();
                                shareData = new ArrayList<>();
                            }else{
                                shareData.clear();
                            }

                            lens = jsonArray.length();
                            for(int i=0;i<jsonArray.length();i++){
                                jsonArrays.put(jsonArray.get(i));
                            }

                            for(int i=0;i<jsonArrays.length();i++){
                                ShareOrdinaryDrug shareDrug = new ShareOrdinaryDrug();
                                // Every rebuild resets each group and item to unchecked, so
                                // earlier selections do not survive a reload.
                                shareDrug.setChecked(false);
                                shareDrug.setId(jsonArrays.getJSONObject(i).getInt("id"));
                                shareDrug.setName(jsonArrays.getJSONObject(i).getString("name"));
                                shareDrug.setLogo(jsonArrays.getJSONObject(i).getString("logo"));
                                JSONArray goodsList = jsonArrays.getJSONObject(i).getJSONArray("goods");
                                List<ShareOrdinaryDrug.GoodsBean> goodsBeen = new ArrayList<>();
                                for(int j=0;j<goodsList.length();j++){
                                    ShareOrdinaryDrug.GoodsBean goodsBean = new ShareOrdinaryDrug.GoodsBean();
                                    goodsBean.setChecked(false);
                                    goodsBean.setId(goodsList.getJSONObject(j).getInt("id"));
                                    goodsBean.setSid(goodsList.getJSONObject(j).getInt("sid"));
                                    goodsBean.setOrdernum(goodsList.getJSONObject(j).getString("ordernum"));
                                    goodsBean.setSum(goodsList.getJSONObject(j).getString("sum"));
                                    goodsBean.setTime(goodsList.getJSONObject(j).getLong("time"));
                                    goodsBean.setUid(goodsList.getJSONObject(j).getInt("uid"));
                                    goodsBeen.add(goodsBean);
                                }
                                shareDrug.setGoods(goodsBeen);

                                shareData.add(shareDrug);
                            }

                            // A short page marks the end. Example: 7 businesses against a pageSize
                            // of 20 hides the load-more footer and shows tv_over; exactly 20 keeps
                            // load-more available.
                            if(lens < pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            shareDrugOrdinaryAdapter.setData(shareData);
                            listview.setAdapter(shareDrugOrdinaryAdapter);
                            // Every group is expanded, because consuming group clicks leaves the
                            // user no way to open one.
                            int groupCount = listview.getCount();
                            for (int i=0;i<groupCount;i++){
                                listview.expandGroup(i);
                            }
                            listview.setGroupIndicator(null);
                            // Runs after the groups are expanded, so their child rows are already
                            // in place.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            shareDrugOrdinaryAdapter.notifyDataSetChanged();
                        }else if(code == 501){
                            shareData = new ArrayList<>();
                            shareDrugOrdinaryAdapter.setData(shareData);
                            listview.setAdapter(shareDrugOrdinaryAdapter);
                            listview.setGroupIndicator(null);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            shareDrugOrdinaryAdapter.notifyDataSetChanged();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                // A failed or non-200 load undoes the increment made by onLoadMore, so the next
                // load-more asks for the same page again. Example: loading page 3 fails, so
                // currentPage returns to 2.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Dismissed on every path, including empty responses and parse errors.
                dialog.dismiss();
            }
        });
    }

    private void checkAddress() {
        // Dismissed when this response arrives; on code 200, addOrder sends its own request and
        // dismisses the dialog again when that request finishes.
        dialog.show();
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        HttpManager instance = HttpManager.getInstance();
        instance.post(params, "http://api.drugshop.example:81/api/area/check", 0, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String content, Exception error) {
                if (!StringUtil.isEmpty(content)) {
                    try{
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if(code == 200){
                            addOrder();
                        }else if(code == 500){
                            Toast.makeText(context.getApplicationContext(),"您还没有添加地址，请添加",Toast.LENGTH_LONG).show();
                            startActivity(new Intent(context,BuidAdressActivity.class));
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    private void addOrder() {
        // Joins checked cart ids with underscores, each with a leading "_". Example: ids 4 and 9
        // give "_4_9", and substring(1) turns that into "4_9".
        String cartId = "";
        for(int i=0;i<shareData.size();i++){
            List<ShareOrdinaryDrug.GoodsBean> goods = shareData.get(i).getGoods();
            for (int j=0;j<goods.size();j++){
                if(goods.get(j).isChecked()){
                    cartId += ("_"+goods.get(j).getId());
                }
            }
        }
        // Assumes at least one item is checked, which the delete button's count check ensures
        // before this chain starts.
        String string = cartId.substring(1);
        Log.e("chai",string);

        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("id", string));
        params.add(new Parameter("token", application.getToken()));
        HttpManager instance = HttpManager.getInstance();
        instance.post(params, "http://api.drugshop.example:81/api/order/commondone", 0, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String content, Exception error) {
                if (!StringUtil.isEmpty(content)) {
                    try{
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if(code == 200){
                            // On success, shows where to find the order, clears every selection
                            // and reloads page 1 so the ordered items leave the list.
                            showDialog();
                            img_select_all.setChecked(false);
                            tv_select_all.setText("全选");
                            shareDrugOrdinaryAdapter.changeAllListCbState(img_select_all.isChecked());

                            currentPage = 1;
                            loadData();
                        }else{
                            // On failure, the checkbox states are reapplied from the header box
                            // and the server's message is shown.
                            shareDrugOrdinaryAdapter.changeAllListCbState(img_select_all.isChecked());
                            Toast.makeText(context.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                        }
                    }catch(JSONException e){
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
        // Rounds half-up to two decimals. Example: 12.346 becomes 12.35.
        double dd = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数点并进行四舍五入，后面的doublevalue()是把结果转成double类型
        // Converting a double to a string drops trailing zeros, so 12.50 is shown as "12.5".
        String pp = ""+dd;
        Log.e("chai","总价："+price);
        tv_money_all.setText("合计："+pp);
    }

    @Override
    public void checkChange(MessageEvent messageEvent) {
        // The adapter reports whether every item is checked, and the header box follows that
        // state.
        img_select_all.setChecked(messageEvent.isChecked());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onCreateView, because every view and receiver call uses this reference.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class ShareFragmentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "updata" name triggers a reload; loadData uses the fragment's context
            // field, not this method's parameter.
            String name = intent.getStringExtra("name");
            if("updata".equals(name)){
                currentPage = 1;
                loadData();
            }
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time saved by the previous refresh, read before the new time is written below.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 seconds, reloads page 1 if the activity is still alive; refreshFinish runs as
        // soon as the request starts, without waiting for the response.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!context.isFinishing()){
                    currentPage = 1;
                    loadData();

                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        // Saved right away, so the next pull shows this refresh's time.
        String data = DateFormatUtils.getCurrentTimeTwo();//当前时间
        //保存上次更新时间
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", data);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Uses lens from the last page parsed; a short page means no request is sent.
        if(lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!context.isFinishing()) {
                        // Incremented before the request; loadData decrements it again if the load
                        // fails.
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
        // Pairs with the registration in initView.
        context.unregisterReceiver(shareFragmentReceiver);
    }

    public void showDialog(){
        // A local dialog that shadows the progress dialog field; it tells the user where the
        // submitted order appears.
        CustomDialog2 dialog = new CustomDialog2(context);
        dialog.setTitle("温馨提示");
        dialog.setContent("请在 我的-->我的订单-->普采订单-->处理中 查看");
        dialog.showDialog();
    }
}
