/*
 * Edits one saved address whose values (name, phone, area text, detail text, zone id, default
 * flag, id) arrive as Intent extras. The user can pick a region through SelectAddressDialog,
 * toggle the default flag, delete the address or save changes. The original extras are kept in
 * fields so a save can be skipped when nothing was changed. Saving posts every field to the update
 * endpoint, and deleting posts the token and id after a confirmation dialog; each closes the
 * screen on code 200. setAreaString is the region dialog's callback and sets both the area text
 * and the zone id that a save sends.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.DeleteAdressBean;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.citypicker.view.SelectAddressDialog;
import com.dratelio.caiyaowang.widget.citypicker.view.myinterface.SelectAddressInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdressDetailsActivity extends BaseActivity implements View.OnClickListener, SelectAddressInterface {
    /**
     * 1 means default and 0 means not. It always matches which of the two radio images is visible.
     */
    int is_default = 0;
    private MyTitleLayout title;
    private EditText edit_user_name;
    private EditText adress_user_tel;
    private TextView adress_setting;
    private EditText adress_default;
    private ImageView setting_radio_off;
    private ImageView setting_radio_on;
    private TextView adress_delete;
    private Button btn_preservation;
    private SelectAddressDialog dialog;
    private RelativeLayout adress_rel3;
    private AdressDetailsActivity context;
    private BaseApplication application;
    /**
     * username, userphone, userarea and useradress_defualt hold the values received in the Intent
     * and are compared against the fields on save.
     */
    private String username;
    private String userphone;
    private String userarea;
    private String useradress_defualt;
    private String id;
    private String token;
    private String TAG = "AdressDetailsActivity";
    private MyProcessDialog myProcessDialog;
    /**
     * The 500 initializer is always replaced in initData by the "zone" extra, which falls back to
     * 0 when the extra is absent.
     */
    private int areaId = 500;
    /**
     * The default flag as received, compared with is_default to detect a change.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress_details);
        // Passed to SelectAddressDialog both as its context and as the SelectAddressInterface that
        // receives setAreaString.
        context = this;
        application = (BaseApplication) BaseApplication.getInstance();
        token = application.getToken();
        // initView must run first because initData writes the extras into the views it binds.
        initView();
        initData();

    }

    private void initData() {
        // Created here and used only by the save flow.
        myProcessDialog = new MyProcessDialog(this);
        Intent intent = getIntent();
        username = intent.getStringExtra("name");
        edit_user_name.setText(username);
        userphone = intent.getStringExtra("phone");
        adress_user_tel.setText(userphone);
        userarea = intent.getStringExtra("adress");
        adress_setting.setText(userarea);
        useradress_defualt = intent.getStringExtra("adress_defualt");
        adress_default.setText(useradress_defualt);
        areaId = intent.getIntExtra("zone", 0);
        state = intent.getIntExtra("state", 0);
        id = intent.getStringExtra("id");
        // Any nonzero state counts as default. For example, state 1 shows the "on" image and sets
        // is_default to 1, and state 0 shows "off" and sets 0.
        if (state == 0) {
            setting_radio_off.setVisibility(View.VISIBLE);
            setting_radio_on.setVisibility(View.GONE);
            is_default = 0;
        } else {
            setting_radio_off.setVisibility(View.GONE);
            setting_radio_on.setVisibility(View.VISIBLE);
            is_default = 1;
        }
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.Details_title);
        title.setTitle("编辑收货地址");
        edit_user_name = (EditText) findViewById(R.id.edit_user_name);
        adress_user_tel = (EditText) findViewById(R.id.adress_user_tel);
        adress_setting = (TextView) findViewById(R.id.adress_setting);
        adress_default = (EditText) findViewById(R.id.adress_default);
        setting_radio_off = (ImageView) findViewById(R.id.setting_radio_off);
        setting_radio_on = (ImageView) findViewById(R.id.setting_radio_on);
        adress_delete = (TextView) findViewById(R.id.adress_delete);
        btn_preservation = (Button) findViewById(R.id.btn_preservation);
        adress_rel3 = (RelativeLayout) findViewById(R.id.adress_rel3);
        adress_rel3.setOnClickListener(this);
        setting_radio_off.setOnClickListener(this);
        setting_radio_on.setOnClickListener(this);
        adress_delete.setOnClickListener(this);
        btn_preservation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adress_rel3:
                //获取省 市 区--------知道了准确的地址才可以进行下一步操作
                if (dialog == null) {
                    // Created on the first tap only and reused afterwards, so the dialog keeps its
                    // instance across openings.
                    dialog = new SelectAddressDialog(context, context, 3, null);
                }
                dialog.showDialog();
                break;
            // The two images form one toggle: tapping the visible one hides it, shows the other
            // and flips is_default.
            case R.id.setting_radio_off: {
                setting_radio_on.setVisibility(View.VISIBLE);
                setting_radio_off.setVisibility(View.GONE);
                is_default = 1;
                break;
            }
            case R.id.setting_radio_on: {
                setting_radio_on.setVisibility(View.GONE);
                setting_radio_off.setVisibility(View.VISIBLE);
                is_default = 0;
                break;
            }
            case R.id.adress_delete: {
                final CustomDialog customDialog = new CustomDialog(this);
                customDialog.setTitle("温馨提示");
                customDialog.setContent("确定删除该地址？");
                // The delete request is sent from the listener set with setNegativeButtonListener,
                // so only that dialog button triggers it.
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Parameter> params = new ArrayList<>();
                        params.add(new Parameter("token", token));
                        params.add(new Parameter("id", id));
                        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/area/delete", 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String result, Exception error) {
                                if (!StringUtil.isEmpty(result)) {
                                    DeleteAdressBean deleteAdressBean = new Gson().fromJson(result, DeleteAdressBean.class);
                                    int code = deleteAdressBean.getCode();
                                    // Only code 200 closes the dialog and the screen. An empty
                                    // result or any other code leaves both open with no message.
                                    if (code == 200) {
                                        Toast.makeText(AdressDetailsActivity.this.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                        customDialog.dismissDialog();
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
                customDialog.showDialog();
                break;
            }
            case R.id.btn_preservation: {
                // Shown before the no-change check, which is why the early return below has to
                // dismiss it.
                myProcessDialog.show();
                List<Parameter> params = new ArrayList<>();
                String name = edit_user_name.getText().toString();
                String mobile = adress_user_tel.getText().toString();
                String adress = adress_default.getText().toString();
                String address2 = adress_setting.getText().toString();

                // All four texts and the default flag must match the received values to skip the
                // request. For example, toggling only the default from 0 to 1 makes is_default
                // differ from state, so the update is sent.
                if (username.equals(name) && useradress_defualt.equals(adress) && userphone.equals(mobile) && userarea.equals(address2) && state == is_default) {
                    Toast.makeText(application.getApplicationContext(), "您没有做任何修改，无需保存", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                    return;
                }
                params.add(new Parameter("token", application.getToken()));
                params.add(new Parameter("name", name));
                params.add(new Parameter("mobile", mobile));
                params.add(new Parameter("address", adress));
                params.add(new Parameter("area", address2));
                // Numbers are sent as strings. For example, areaId 12 becomes "12", and is_default
                // 1 becomes "1".
                params.add(new Parameter("zone", areaId + ""));
                params.add(new Parameter("is_default", is_default + ""));
                params.add(new Parameter("id", id + ""));
                // Logs every outgoing parameter at info level before the request.
                for (int i = 0; i < params.size(); i++) {
                    // the token value is masked in the log
                    Log.i(TAG, "key:" + params.get(i).key + "--------val:"
                            + ("token".equals(params.get(i).key) ? "***" : params.get(i).value));
                }
                // Uses request code 1, where delete uses 0. Neither callback reads requestCode.
                HttpManager.getInstance().post(params, "http://api.shop.example:81/api/area/update", 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception error) {
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                // getInt and getString throw when "code" or "msg" is missing or
                                // has the wrong type. The catch below handles that, so the dialog
                                // is still dismissed.
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                Log.i(TAG, "code:" + code);
                                // 200 shows a success toast and closes the screen. 500 shows the
                                // server's msg and keeps the screen open so the input can be
                                // corrected. Other codes show nothing.
                                if (code == 200) {
                                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (code == 500) {
                                    Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after success, error codes, parse failures and empty results alike.
                        myProcessDialog.dismiss();
                    }
                });
            }
            break;
        }
    }

    /**
     * Called by SelectAddressDialog when a region is chosen. The text feeds the no-change check as
     * address2 and is sent as "area", and the id is sent as "zone".
     */
    @Override
    public void setAreaString(String areaString, int areaId) {
        adress_setting.setText(areaString);
        this.areaId = areaId;
    }
}
