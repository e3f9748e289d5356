/*
 * Collects a new shipping address (consignee name, phone, region and street details) and posts it
 * to the address endpoint with the user's token. The region comes from a SelectAddressDialog,
 * which calls back setAreaString to fill tv_city and areaId. The submit button checks the four
 * inputs in order before sending. A reply whose code is 200 shows a success toast and closes the
 * screen; any other code shows the server's message.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.BuildSuccess;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.ValidateHelper;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.citypicker.view.SelectAddressDialog;
import com.dratelio.caiyaowang.widget.citypicker.view.myinterface.SelectAddressInterface;

import java.util.ArrayList;
import java.util.List;

public class BuidAdressActivity extends BaseActivity implements View.OnClickListener, SelectAddressInterface {

    /**
     * Reference to this activity, passed to the region dialog both as its context and as the
     * SelectAddressInterface that receives setAreaString.
     */
    private BuidAdressActivity context;
    private MyProcessDialog myProcessDialog;
    private BaseApplication instance;
    private String TAG = "TAG";
    private MyTitleLayout build_adress_title;
    private TextView tv_city;
    private RelativeLayout build_choose;
    private EditText build_edit_name;
    private EditText build_adress_detail;
    private EditText build_edit_tel;
    private Button build_btn;
    private SelectAddressDialog dialog;

    private Handler handler;
    private Runnable runnable;
    private String name = "北京";
    /**
     * Sent as the "zone" parameter. It keeps this starting value until the region dialog reports
     * an id.
     */
    private int areaId = 500;
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buid_adress);
        context = this;
        instance = (BaseApplication) BaseApplication.getInstance();
        initView();
        myProcessDialog = new MyProcessDialog(BuidAdressActivity.this);
        Log.i(TAG, "token" + ":" + instance.getToken());
    }

    private void initView() {
        build_adress_title = (MyTitleLayout) findViewById(R.id.build_adress_title);
        build_adress_title.setTitle("新建地址");
        tv_city = (TextView) findViewById(R.id.tv_city);
        build_choose = (RelativeLayout) findViewById(R.id.build_choose);
        build_edit_name = (EditText) findViewById(R.id.build_edit_name);
        build_adress_detail = (EditText) findViewById(R.id.build_adress_detail);
        build_edit_tel = (EditText) findViewById(R.id.build_edit_tel);
        build_btn = (Button) findViewById(R.id.build_btn);


        build_choose.setOnClickListener(this);
        build_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.build_choose:
                selsectCity();
                break;
            case R.id.build_btn:
                // The progress dialog appears first. Each failed check dismisses it and breaks out
                // of the switch, so no request is sent.
                myProcessDialog.show();
                List<Parameter> parameters = new ArrayList<Parameter>();
                final String token = instance.getToken();
                // This local name hides the field of the same name, so the submitted name is
                // always the trimmed text the user typed.
                String name = build_edit_name.getText().toString().trim();
                String phone = build_edit_tel.getText().toString().trim();
                String detail = build_adress_detail.getText().toString().trim();
                // The region is read back from the label that setAreaString fills, not from stored
                // state.
                String area = tv_city.getText().toString().trim();

                if (StringUtil.isEmpty(name)) {
                    myProcessDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请填写收货人姓名", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Whether the phone number is acceptable is decided entirely by
                // ValidateHelper.isPhoneNumberValid.
                if (!ValidateHelper.isPhoneNumberValid(phone)) {
                    myProcessDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (StringUtil.isEmpty(area)) {
                    myProcessDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请选择所在地区", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (StringUtil.isEmpty(detail)) {
                    myProcessDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "请填写详细地址", Toast.LENGTH_SHORT).show();
                    break;
                }
                parameters.add(new Parameter("token", token));
                parameters.add(new Parameter("name", name));
                parameters.add(new Parameter("mobile", phone));
                parameters.add(new Parameter("address", detail));
                parameters.add(new Parameter("area", area));
                // areaId is sent as text. For example, a region callback with id 110 sends zone
                // "110".
                parameters.add(new Parameter("zone", "" + areaId));

                HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/area", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int resultCode, String response, Exception e) {
                        // When the response is empty, nothing is parsed or shown, and only the
                        // dismiss at the end runs.
                        if (!StringUtil.isEmpty(response)) {
                            Gson gson = new Gson();
                            BuildSuccess buildSuccess;
                            try {
                                // Malformed JSON is logged and the dialog closed. The early return
                                // skips the shared dismiss below, so it is not called twice.
                                buildSuccess = gson.fromJson(response, BuildSuccess.class);
                            } catch (JsonParseException ex) {
                                Log.i(TAG, "parse error", ex);
                                myProcessDialog.dismiss();
                                return;
                            }
                            int code = buildSuccess.getCode();
                            String msg = buildSuccess.getMsg();
                            Log.i(TAG, "code:" + (code));
                            // A code of 200 counts as success and closes the screen; any other
                            // code shows the msg field from the server.
                            if (code == 200) {
                                Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
                                finish();
                                Log.i(TAG, "Success");
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // This runs for both the empty-response path and the parsed-reply path, so
                        // the dialog closes on every path that does not return early.
                        myProcessDialog.dismiss();

                    }
                });
                break;
        }
    }

    private void selsectCity() {
        // The dialog is created on the first tap only, and the same instance is shown on later
        // taps.
        if (dialog == null) {
            dialog = new SelectAddressDialog(context, context, 3, null);
        }
        dialog.showDialog();
    }

    @Override
    public void setAreaString(String name, int id) {
        tv_city.setText(name);
        areaId = id;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
