/*
 * Loads one client's details by the "mid" extra and fills a profile screen with a logo, a name,
 * two document images, an address and a phone number. onCreate must call initView first, because
 * it shows the progress dialog and finds the views that the response callback writes to and then
 * dismisses. getLastIntent must run before loadData, which passes the id as the mid parameter. The
 * response is parsed with Gson, and images are fetched with Picasso into fixed dp-sized targets
 * that share one placeholder and error image.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryDetailBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FactoryMsgClientDetailActivity extends AppCompatActivity {
    private MyTitleLayout my_title;
    private Activity context;
    private ImageView merchant_image, image_show, image_show1;
    private TextView text_username, create_date, tv_area, tv_phone;
    private MyProcessDialog myProcessDialog;
    /**
     * Client id from the "mid" extra; null when the extra is absent.
     */
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_msg_detail);
        context = this;

        initView();
        getLastIntent();//获取id
        loadData();//加载数据
    }


    private void getLastIntent() {
        id = getIntent().getStringExtra("mid");
    }

    private void loadData() {
        String url = "http://api.shop.example:81/api/member_detail";
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mid", id));
        // The callback ignores requestCode, since this is the only request the screen makes.
        HttpManager.getInstance().get(params, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception error) {
                // An empty response skips every update; if an error came with it, a toast tells
                // the user the request failed. The dialog is dismissed either way.
                if (!StringUtil.isEmpty(response)) {
                    Gson gson = new Gson();
                    MsgFactoryDetailBean bean = gson.fromJson(response, MsgFactoryDetailBean.class);
                    int code = bean.getCode();
                    String msg = bean.getMsg();
                    MsgFactoryDetailBean.DataBean data = bean.getData();

                    // Only a code of 200 reads data; any other code shows the server's msg as a
                    // toast instead.
                    if (code == 200) {


                        String logo = data.getLogo();
                        String name = data.getName();//名称
                        String license_image = data.getLicense_image();//营业执照
                        String brand_auth = data.getBrand_auth();
                        String company_addr = data.getCompany_addr();
                        String phone = data.getMobile();//电话


                        // With no logo URL, Picasso is not called and the image view keeps what
                        // the layout gives it.
                        if (!StringUtil.isEmpty(logo)) {
                            Picasso.with(context)
                                    .load(logo)
                                    .resize(DisplayUtil.dip2px(context, 77), DisplayUtil.dip2px(context, 30))
                                    .error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(merchant_image);
                        }


                        if (StringUtil.isEmpty(name)) {
                            text_username.setText("");
                        } else {
                            text_username.setText(name);
                        }

                        if (!StringUtil.isEmpty(license_image)) {
                            // Drops the first and last character, prepends the fixed host and
                            // strips every backslash. For example, "\/img\/a.jpg" with its quotes
                            // trims to \/img\/a.jpg and ends as the host followed by /img/a.jpg. A
                            // value shorter than two characters makes substring(1) throw.
                            String img1 = license_image.substring(0, license_image.length() - 1);
                            String img = img1.substring(1);
                            String str = "http://203.0.113.1:81" + img;
                            String url1 = str.replace("\\", "");
                            Picasso.with(context)
                                    .load(url1)
                                    .resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73))
                                    .error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(image_show);
                        }
                        // Same trimming, host prefix and backslash removal as the license image,
                        // loaded into the second image view.
                        if (!StringUtil.isEmpty(brand_auth)) {
                            String img1 = brand_auth.substring(0, brand_auth.length() - 1);
                            String img = img1.substring(1);
                            String str = "http://203.0.113.1:81" + img;
                            String url1 = str.replace("\\", "");
                            Picasso.with(context)
                                    .load(url1)
                                    .resize(DisplayUtil.dip2px(context, 110), DisplayUtil.dip2px(context, 73))
                                    .error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(image_show1);
                        }


                        // Address and phone are set without the empty check used for the name.
                        tv_area.setText(company_addr);
                        tv_phone.setText(phone);


                    } else {
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else if (error != null) {
                    Toast.makeText(context.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
                myProcessDialog.dismiss();
            }
        });
    }

    private void initView() {
        // Shown before the request starts; the callback in loadData is the only place it is
        // dismissed.
        myProcessDialog = new MyProcessDialog(context);
        myProcessDialog.show();
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("客户信息");

        merchant_image = (ImageView) findViewById(R.id.merchant_image);//信息头像
        text_username = (TextView) findViewById(R.id.text_user_name);//名字
        image_show = (ImageView) findViewById(R.id.image_show);//图片1
        image_show1 = (ImageView) findViewById(R.id.image_show1);//图片2

        tv_area = (TextView) findViewById(R.id.tv_area);//地址
        tv_phone = (TextView) findViewById(R.id.tv_phone);//电话
    }
}
