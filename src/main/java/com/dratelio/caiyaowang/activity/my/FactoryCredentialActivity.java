/*
 * Shows a merchant's credential documents: the business licence number and five document images
 * fetched from the server. onCreate runs initView first, because it sets context and application,
 * which the dialog and the request use. It then shows a progress dialog and posts the token
 * through HttpManager. A reply with code 200 fills the text view and image views, any other code
 * toasts msg, and parse errors and failed requests toast a fixed message. The dialog is dismissed
 * after any of these branches.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryCredentialActivity extends BaseActivity {

    private TextView tv_permit;
    private MyTitleLayout my_title;
    private ImageView image_front;
    private ImageView image_verso;
    private ImageView image_business;
    private ImageView image_accredit;
    private ImageView image_certificate;
    private MyProcessDialog myProcessDialog;
    private Activity context;
    private BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_credential);
        initView();
        // Created after initView, because context is only assigned there.
        myProcessDialog = new MyProcessDialog(context);
        myProcessDialog.show();
        loadData();
    }

    private void loadData() {
        List<Parameter> mparameter = new ArrayList<>();
        Parameter p = new Parameter("token", application.getToken());
        mparameter.add(p);
        String urllist = "http://api.shop.example:81/api/business_paper_list";
        //post请求
        HttpManager.getInstance().post(mparameter, urllist, 0, new OnHttpResponseListener() {


            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // An empty result with a non-null exception counts as a network failure. An empty
                // result with no exception shows no toast, but the dialog is still dismissed.
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // Every key is read before any view is filled. A single missing key
                            // throws JSONException, so nothing is shown and only the parse-failure
                            // toast appears.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String permit_num = data.getString("license");//营业执照号码
                            String positive = data.getString("card_image");//身份证正面
                            String contrary = data.getString("card_image2");//身份证反面
                            String business_license = data.getString("license_image");//营业执照
                            String accredit = data.getString("tax_image");//税务登记证
                            String certificate = data.getString("code_image");//组织结构代码证
                            //营业执照号码不空
                            if (!StringUtil.isEmpty(permit_num)) {
                                tv_permit.setText(permit_num);
                            }
                            //身份证正面图片不空
                            if (!StringUtil.isEmpty(positive)){
                                // Each image is resized to 110 by 73 dp, converted to pixels, with
                                // the same placeholder used while loading and on error.
                                Picasso.with(context).load(positive).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_front);
                            }
                            //身份证反面不空
                            if (!StringUtil.isEmpty(contrary)){
                                Picasso.with(context).load(contrary).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_verso);
                            }
                            //营业执照不空
                            if (!StringUtil.isEmpty(business_license)){
                                Picasso.with(context).load(business_license).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_business);
                            }
                            //税务登记证不空
                            if (!StringUtil.isEmpty(accredit)){
                                Picasso.with(context).load(accredit).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_accredit);
                            }
                            //组织结构代码证不空
                            if (!StringUtil.isEmpty(certificate)){
                                Picasso.with(context).load(certificate).resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_certificate);
                            }


                        } else {

                            Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(application.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (e != null) {
                    Toast.makeText(application.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
                // Reached after the success, error-code, parse-failure and empty-result branches
                // alike.
                myProcessDialog.dismiss();
            }
        });
    }

    private void initView() {
        context = this;
        application = (BaseApplication) BaseApplication.getInstance();
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("证件管理");
        tv_permit = (TextView) findViewById(R.id.tv_permit);
        image_front = (ImageView) findViewById(R.id.image_front);
        image_verso = (ImageView) findViewById(R.id.image_verso);
        image_business = (ImageView) findViewById(R.id.image_business);
        image_accredit = (ImageView) findViewById(R.id.image_accredit);
        image_certificate = (ImageView) findViewById(R.id.image_certificate);
    }
}
