/*
 * Shows one business's profile: name, logo, licence and brand-certificate images, phone and
 * address. onCreate sets context, builds the views and shows the progress dialog, reads the id
 * extra, and then loadData sends a GET with that id. The response is parsed by Gson and its fields
 * fill the views, and the dialog opened in initView is closed at the end of that callback.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgBusinessDetailBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MsgBueinessListActivity extends AppCompatActivity {

    // 商家企业名称
    private TextView text_name;
    // 商家头像
    private ImageView merchant_image;
    // 营业执照
    private ImageView image_show;
    // 品牌认证书
    private ImageView image_show1;
    // 联系电话
    private TextView tv_phone;
    // 公司地址
    private TextView tv_area;
    private MyTitleLayout my_title;
    /**
     * Business id from the "id" Intent extra, null when the extra is missing, sent unchanged as
     * the request parameter.
     */
    private String id;
    private Activity context;
    private TextView create_date;
    /**
     * Shown in initView and dismissed once a response arrives.
     */
    private MyProcessDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_bueiness_list);
        // context has to be set before initView, which builds the dialog from it.
        context = this;
        initView();
        // getLastIntent must come before loadData so that the request carries the id.
        getLastIntent();
        loadData();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    /**
     * Requests the detail for id and copies name, logo, licence image, brand certificate, phone
     * and address into the views on code 200; for any other code, the server's msg is shown as a
     * toast.
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("id", id));
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/business_detail", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // With an empty body, no view is filled and only the dialog is dismissed.
                if (!StringUtil.isEmpty(resultJson)) {
                    Gson gson = new Gson();
                    // Gson maps the whole body onto MsgBusinessDetailBean, and code, msg and data
                    // are read from it below.
                    MsgBusinessDetailBean msgBurDetailList = gson.fromJson(resultJson, MsgBusinessDetailBean.class);
                    int code = msgBurDetailList.getCode();
                    if (code == 200) {
                        MsgBusinessDetailBean.DataBean data = msgBurDetailList.getData();
                        String logo = data.getLogo(); // 商家头像
                        String license_image = data.getLicense_image(); // 营业执照
                        data.getTrademark(); // 商标
                        String brand_auth = data.getBrand_auth(); // 品牌认证书
                        data.getCompay_username(); // 联系人
                        String mobile = data.getMobile(); // 电话
                        String company_addr = data.getCompany_addr(); // 地址

                        // Each image loads only when its URL is non-empty, with the zanwu drawable
                        // as both placeholder and error image; the logo is resized from 77 by 30
                        // through dip2px and the certificates from 110 by 73.
                        if (!StringUtil.isEmpty(logo)) {
                            Picasso.with(context).load(logo).resize(DisplayUtil.dip2px(context, 77), DisplayUtil.dip2px(context, 30)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(merchant_image);
                        }
                        text_name.setText(data.getName());
                        if (!StringUtil.isEmpty(license_image)) {
                            Picasso.with(context).load(license_image).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_show);
                        }
                        if (!StringUtil.isEmpty(brand_auth)) {
                            Picasso.with(context).load(brand_auth).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_show1);
                        }
                        tv_area.setText(company_addr);
                        // Appending "" turns a null mobile into the text "null".
                        tv_phone.setText(mobile + "");

                    } else {
                        Toast.makeText(context.getApplicationContext(), msgBurDetailList.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });

    }

    private void initView() {
        // The dialog is created and shown before the views are looked up, so it is already visible
        // while the request runs.
        dialog = new MyProcessDialog(context);
        dialog.show();
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("客户信息");
        merchant_image = (ImageView) findViewById(R.id.merchant_image);
        text_name = (TextView) findViewById(R.id.text_user_name);
        image_show = (ImageView) findViewById(R.id.image_show);
        image_show1 = (ImageView) findViewById(R.id.image_show1);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }
}
