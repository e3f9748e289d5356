/*
 * Shows the signed-in user's saved delivery addresses as a vertical list fetched from the server,
 * with two buttons that both open BuidAdressActivity to add an address. onCreate shows a progress
 * dialog, binds the views and then requests the list. onResume requests it again, so the list is
 * reloaded whenever the user comes back from another screen. The server's code decides whether the
 * list container or the empty-state container is shown.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.AdressAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.CheckAdressBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

public class AdressActivity extends BaseActivity {
    private BaseApplication application;
    private MyTitleLayout title;
    private RecyclerView adress_recy;
    private Button biuld_btn;
    private MyProcessDialog myProcessDialog;
    private AdressAdapter adressAdapter;
    private LinearLayout check_adress_null;
    private LinearLayout adress_lin;
    private Button add_adress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress);
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(this);
        // The dialog is shown before the request starts and is dismissed in the response callback.
        myProcessDialog.show();
        intiView();
        GetAdress();

    }

    private void intiView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("我的地址");
        check_adress_null = (LinearLayout) findViewById(R.id.check_adress_null);
        adress_lin = (LinearLayout) findViewById(R.id.adress_lin);
        adress_recy = (RecyclerView) findViewById(R.id.adress_recy);
        // Vertical and not reversed, so entries appear in the order the server returns them.
        adress_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        biuld_btn = (Button) findViewById(R.id.biuld_btn);
        // Opens the add screen. The new address appears when this activity resumes and reloads the
        // list.
        biuld_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdressActivity.this, BuidAdressActivity.class);
                startActivity(intent);

            }
        });
        add_adress = (Button) findViewById(R.id.build_add_adress);
        add_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdressActivity.this, BuidAdressActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Sends a GET with the token as its only parameter and request code 0. All view updates happen
     * in the callback.
     */
    private void GetAdress() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/area", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {
                // On an empty result, both containers keep their current visibility and only the
                // dialog is dismissed.
                if (!StringUtil.isEmpty(result)) {
                    CheckAdressBean checkAdressBean = new Gson().fromJson(result, CheckAdressBean.class);
                    // The code is compared as the string "200". Any other code shows the
                    // empty-state layout and hides the list.
                    if (checkAdressBean.getCode().equals("200")) {
                        check_adress_null.setVisibility(View.GONE);
                        adress_lin.setVisibility(View.VISIBLE);
                        List<CheckAdressBean.DataBean> data = checkAdressBean.getData();
                        // Each response builds a new adapter that replaces the old one, so every
                        // reload shows exactly the server's current list.
                        adressAdapter = new AdressAdapter(data, AdressActivity.this);
                        adressAdapter.notifyDataSetChanged();
                        adress_recy.setAdapter(adressAdapter);
                    } else {
                        check_adress_null.setVisibility(View.VISIBLE);
                        adress_lin.setVisibility(View.GONE);
                    }
                }
                // Runs on every path, including an empty result, so the progress dialog never
                // stays up after a response.
                myProcessDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetAdress();
    }
}
