/*
 * Shows the item lines of one ordinary order in a list. onCreate binds the views and opens a
 * progress dialog, then reads the order id from the launching intent and posts it to the order
 * detail endpoint. The response callback takes the first data entry and splits its "count" text
 * into one row per item. Each row gets the entry's shared sum and time, the rows go to the
 * adapter, and the dialog is dismissed. getLastIntent must run before loadData, because loadData
 * sends whatever the id field holds at that moment.
 */
package com.dratelio.caiyaowang.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.OrdinaryDetailAdapter;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrdinaryDetail;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通订单详情
 */

public class OrdinaryDetailActivity extends AppCompatActivity {

    private OrdinaryDetailActivity context;
    /**
     * 标题栏
     */
    private MyTitleLayout title;
    private ListView listView;
    /**
     * Stays -1 when the intent has no "id" extra, and the request is still sent with -1.
     */
    private int id = -1;
    private OrdinaryDetailAdapter ordinaryDetailAdapter;
    /**
     * Filled only by the response callback, which appends rows and never clears the list.
     */
    private List<OrdinaryDetail> ordinaryList;
    private MyProcessDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordinary_detail);
        context = this;
        bindView();
        setClick();
        getLastIntent();
        loadData();
    }

    /**
     * 获得传递过来的值
     */
    private void getLastIntent() {
        Intent intent = this.getIntent();
        id = intent.getIntExtra("id", -1);
    }

    private void bindView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("详情");
        listView = (ListView) findViewById(R.id.listView);
        dialog = new MyProcessDialog(context);
        // Shown here, during view binding, and dismissed at the end of the response callback.
        dialog.show();
        ordinaryDetailAdapter = new OrdinaryDetailAdapter(context);
        ordinaryList = new ArrayList<>();
    }

    private void loadData() {
        List<Parameter> params = new ArrayList<>();
        Parameter uid = new Parameter("id", id);
        params.add(uid);
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/cart/commondetail",
                0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson,
                                               Exception e) {
                        // A null or empty response skips parsing but still reaches the dismiss
                        // call below.
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject json = new JSONObject(resultJson);
                                int code = json.getInt("code");
                                String msg = json.getString("msg");
                                // Any other code leaves the list and the adapter untouched.
                                if (code == 200) {
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    // Only the first element of data is read; an empty array
                                    // leaves the ListView without an adapter.
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        String count = jsonObject.getString("count");
                                        // Drops the last character of count, so "A|B|" becomes
                                        // "A|B". Math.max keeps an empty string from producing an
                                        // end index of -1, so "" stays "".
                                        String substring = count.substring(0, Math.max(0, count.length() - 1));
                                        String sum = jsonObject.getString("sum");
                                        long time = jsonObject.getLong("time");
                                        // The pipe is escaped because split takes a regex, where a
                                        // bare | means alternation. "A|B" gives two rows, and ""
                                        // gives one row with an empty name.
                                        String[] split = substring.split("\\|");
                                        for (int i = 0; i < split.length; i++) {
                                            OrdinaryDetail ordinaryDetail = new OrdinaryDetail();
                                            ordinaryDetail.setName(split[i]);
                                            // Every row gets the same sum and time, so rows differ
                                            // only by name.
                                            ordinaryDetail.setSum(sum);
                                            ordinaryDetail.setTime(time);
                                            ordinaryList.add(ordinaryDetail);
                                        }
                                        // The adapter is attached only after a successful
                                        // response, so the list stays empty until then.
                                        ordinaryDetailAdapter.setData(ordinaryList);
                                        listView.setAdapter(ordinaryDetailAdapter);
                                        ordinaryDetailAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e1) {
                                // Parse failures such as a missing key are only printed, and the
                                // dialog is still dismissed below.
                                e1.printStackTrace();
                            }
                        }
                        // Runs after success, after an empty response and after a JSON error, so
                        // the dialog does not stay up in those cases.
                        dialog.dismiss();
                    }
                });
    }

    private void setClick() {

    }
}
