/*
 * Shows the details of one refund request. The request id arrives as the "rid" intent extra, and
 * loadData posts it with the login token to the refund-detail endpoint. The reply is parsed with
 * Gson, and only a reply whose code is 200 fills the text views. The refund reason is turned into
 * text by matching the reply's numeric reason id against a list read from the bundled asset
 * ChooseCase.json. onCreate must call initView first, because loadData reads the baseApplication
 * it sets, and getLastIntent before loadData, because rid is sent in the request.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.ChooseCaseBean;
import com.dratelio.caiyaowang.model.FactoryAfterSaleXQBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FactoryOrderAfterSaleXQActivity extends AppCompatActivity {
    private TextView  medicine_text,kuaididanhao,chanpinph,shop_num,order_status,buy_num,tv_totle_price,tv_price,tv_yy,tv_ly,tv_phone,tv_spname,tv_zflx,tv_tkje,tv_sqsj,tv_ddbh;
    private Button btn_dispose;
    private ImageView img_drug,image1,image2,image3;
    private BaseApplication baseApplication;         //BaseApplication全局变量
    private String rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_order_after_sale_xq);
        initView();
        getLastIntent();
        loadData();
        bindClick();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // rid parameter.
        rid = intent.getStringExtra("rid");
     }

    //初始化视图
    private void initView(){
        img_drug = (ImageView) findViewById(R.id.img_drug);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        medicine_text = (TextView) findViewById(R.id.medicine_text);
        kuaididanhao = (TextView) findViewById(R.id.kuaididanhao);
        chanpinph = (TextView) findViewById(R.id.chanpinph);
        shop_num = (TextView) findViewById(R.id.shop_num);
        order_status = (TextView) findViewById(R.id.order_status);
        buy_num = (TextView) findViewById(R.id.buy_num);
        tv_totle_price = (TextView) findViewById(R.id.tv_totle_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_yy = (TextView) findViewById(R.id.tv_yy);
        tv_ly = (TextView) findViewById(R.id.tv_ly);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_spname = (TextView) findViewById(R.id.tv_spname);
        tv_zflx = (TextView) findViewById(R.id.tv_zflx);
        tv_tkje = (TextView) findViewById(R.id.tv_tkje);
        tv_sqsj = (TextView) findViewById(R.id.tv_sqsj);
        tv_ddbh = (TextView) findViewById(R.id.tv_ddbh);
        btn_dispose = (Button) findViewById(R.id.btn_dispose);
        baseApplication = (BaseApplication) BaseApplication.getInstance();
    }

    //加载数据
    private void loadData() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", baseApplication.getToken()));
        params.add(new Parameter("rid", rid));
        // The callback only inspects resultJson. A body that StringUtil.isEmpty reports as empty
        // leaves every view in its layout state.
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/business_refund_detail", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)){
                    Gson gson = new Gson();
                    FactoryAfterSaleXQBean factoryAfterSaleXQBean = gson.fromJson(resultJson, FactoryAfterSaleXQBean.class);
                    // The reason list is re-read from assets each time a response arrives, so it
                    // is only needed once the server call has returned.
                    ChooseCaseBean chooseCaseBean = gson.fromJson(readTextFromSDcard(), ChooseCaseBean.class);
                    int code = factoryAfterSaleXQBean.getCode();
                    factoryAfterSaleXQBean.getMsg();
                    FactoryAfterSaleXQBean.DataBean data = factoryAfterSaleXQBean.getData();
                    // Any code other than 200 leaves the screen unfilled. The message read above
                    // is not shown.
                    if ( code == 200){
                        medicine_text.setText(""+data.getGoods_name());
                        kuaididanhao.setText("快递单号："+data.getExpress_num());
                        chanpinph.setText("产品批号："+data.getOrder_tip());
                        // The server time is multiplied by 1000 before DateUtil formats it with
                        // the pattern yyyy-MM-dd HH:mm:ss. The same scaling is used for the
                        // application time below.
                        shop_num.setText("下单时间："+ DateUtil.getDateToString(data.getO_time()*1000,"yyyy-MM-dd HH:mm:ss"));
                        order_status.setText("订单状态："+OrderStatus(data.getOrder_status()));
                        buy_num.setText("×"+data.getBuy_num());
                        tv_totle_price.setText("¥"+data.getRefund_amount());
                        tv_price.setText("¥"+data.getRefund_amount());

                        List<ChooseCaseBean.DataBean> data1 = chooseCaseBean.getData();

                        // shyy turns the numeric reason id into the cause text from the asset
                        // list. It yields an empty string when no entry matches.
                        tv_yy.setText("退款原因："+shyy(data.getReason_id(), data1));
                        tv_ly.setText("退款理由："+data.getNote());
                        tv_phone.setText("申请人手机号："+data.getUser_call());
                        tv_spname.setText("申请人店铺："+data.getUser_name());
                        // Is_Online maps 0 to the online-payment label and every other value to
                        // the offline one.
                        tv_zflx.setText("支付类型："+Is_Online(data.getIs_online()));
                        tv_tkje.setText("退款金额："+data.getSum());
                        tv_sqsj.setText("申请时间："+DateUtil.getDateToString(data.getC_time()*1000,"yyyy-MM-dd HH:mm:ss"));
                        tv_ddbh.setText("订单编号："+data.getOrdernum());
                    }
                }
            }
        });
    }

    /**
     * 处理按钮点击
     */
    private void bindClick(){
        btn_dispose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    //读取assets中的本地JSON文件
    private String readTextFromSDcard() {
        // Reads the asset ChooseCase.json as UTF-8. If the asset cannot be opened or read, it
        // returns an empty string, because json is assigned only after the whole read loop
        // finishes.
        InputStreamReader is = null;
        String json = "";
        try {
            is = new InputStreamReader(getAssets().open("ChooseCase.json"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(is);
            StringBuilder stringBuilder = new StringBuilder();
            String text = "";
            while ((text = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, which keeps the JSON valid because line
                // breaks are only whitespace there.
                stringBuilder.append(text);
            }
            is.close();
            bufferedReader.close();
            json = stringBuilder.toString();
            Log.i("TAG", stringBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    //退款原因
    private  String shyy(int reason_id, List<ChooseCaseBean.DataBean> data){
        String reason = "";
        // Every entry is checked, so if several ids match, the last one wins. The id is compared
        // as a string: reason_id 3 matches an entry whose id is "3" but not " 3".
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(reason_id+"")){
                reason = data.get(i).getCause();
            }
        }

        return reason;
    }

    //支付类型
    private String Is_Online(int orderStatus){
        String payment = "";
        if (orderStatus == 0){
            payment = "线上支付" ;
        }else {
            payment = "线下支付" ;
        }
        return payment;
    }

    //订单状态
    private String OrderStatus(int orderStatus){
        String orderstatus = "";
        // Only 0 (processing) and 10 (finished) have labels. Any other status returns an empty
        // string, so the view shows just the prefix.
        if (orderStatus == 0){
            orderstatus = "处理中" ;
        }else if (orderStatus == 10){
            orderstatus = "已完成" ;
        }
        return orderstatus;
    }

}
