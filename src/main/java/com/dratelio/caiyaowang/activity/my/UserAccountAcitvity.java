/*
 * Shows the account and security screen: the nickname and phone from the "nickname" and "username"
 * extras that SettingActivity sends, plus rows to change the phone and the password. Login type
 * "1" hides the phone row. The password row opens VerifyPhoneActivity for type "0" and
 * FactoryChangePSDActivity for any other type. onCreate calls initView first, because initData,
 * BindClick and getLastIntent all use the views and the application it assigns.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class UserAccountAcitvity extends BaseActivity {

    private MyTitleLayout my_title;
    private ListView listview;
    private RelativeLayout rel_replease_phone, rel_change_psd;
    private TextView tv_name, tv_phone;
    private BaseApplication application;
    /**
     * Static handle to the open screen; onDestroy clears it only when it still refers to this
     * object.
     */
    public static UserAccountAcitvity instance;
    private String nickname, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_acitvity);
        instance = this;
        initView();
        initData();
        BindClick();
        getLastIntent();

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, and only for this object, so a newer instance stays
        // registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        nickname = intent.getStringExtra("nickname");
        phone = intent.getStringExtra("username");
        // The extras are shown exactly as sent; SettingActivity passes nulls when no profile has
        // loaded yet.
        tv_name.setText(nickname);
        tv_phone.setText(phone);
    }

    private void BindClick() {
        rel_replease_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountAcitvity.this, ChangePhoneActivity.class);
                startActivity(intent);
            }
        });
        rel_change_psd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact "0" goes to phone verification, while every other value, including
                // "1", goes to the other password screen.
                if (application.getLoginType().equals("0")) {
                    Intent intent = new Intent(UserAccountAcitvity.this, VerifyPhoneActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserAccountAcitvity.this, FactoryChangePSDActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        my_title.setTitle("账户与安全");
        // Only type "1" hides the phone row. Every other value, "0" included, shows it.
        if (application.getLoginType().equals("1")) {
            rel_replease_phone.setVisibility(View.GONE);
        } else {
            rel_replease_phone.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        application = (BaseApplication) BaseApplication.getInstance();
        my_title = findViewById(R.id.Mytitle);
        listview = findViewById(R.id.listview);
        rel_replease_phone = findViewById(R.id.rel_replease_phone);
        rel_change_psd = findViewById(R.id.rel_change_psd);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
    }


}
