/*
 * Fetches the logged-in account's balance and shows it in tv_huitongbi under a fixed title.
 * onCreate runs initView before loadBalance because the request uses the application object and
 * the context set there. loadBalance picks the endpoint and a type parameter from the login type,
 * adds the token and posts, and a code-200 reply sets the text from data.accum.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额页面
 */
public class PreferentialCardActivity extends BaseActivity {

    private MyTitleLayout title;
    private TextView tv_huitongbi;
    private PreferentialCardActivity context;
    private BaseApplication application;
    private MyProcessDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferential_card);
        initView();
        loadBalance();
    }

    private void initView() {
        // Assigned first because the dialog created below and the toasts in loadBalance use it.
        context = this;
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("澜海币（LHC）");
        tv_huitongbi = (TextView) findViewById(R.id.tv_huitongbi);
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
    }

    /**
     * 请求网络数据
     */
    private void loadBalance() {
        String url = "";
        List<Parameter> parameterList = new ArrayList<Parameter>();
        // Login type "0" uses the user endpoint with type 2, and "1" uses the business endpoint
        // with type 3.
        if (application.getLoginType().equals("0")){
            url = "http://api.shop.example:81/api/userpack";
            parameterList.add(new Parameter("type",2));
        }else if (application.getLoginType().equals("1")){
            url = "http://api.shop.example:81/api/business_pack";
            parameterList.add(new Parameter("type", 3));
        }

        // The token is added for either login type.
        parameterList.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(parameterList,  url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int status = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // Any other code leaves the shown balance unchanged and shows no message.
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String accum = data.getString("accum");
                            tv_huitongbi.setText(accum);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A malformed reply and an empty reply both end in the same failure toast.
                        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
                // Dismissed on every path, after the text update or the toast.
                dialog.dismiss();
            }
        });
    }
}
