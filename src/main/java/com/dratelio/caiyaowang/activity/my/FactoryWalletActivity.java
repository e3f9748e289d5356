/*
 * Displays the user's wallet: two amounts fetched from the server, plus entry points to pocket
 * money and bank cards. A progress dialog is shown during creation and dismissed when the balance
 * response arrives. The balance is requested in onResume, so it is fetched on first display and
 * again whenever the screen returns to the foreground, for example after leaving the pocket-money
 * screen.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryWalletActivity extends AppCompatActivity implements
		View.OnClickListener {

	private FactoryWalletActivity context;
	private LinearLayout ll_pocket_money;
	private TextView tv_balance, tv_member;
	private MyProcessDialog dialog;
	private BaseApplication application;
	private LinearLayout line_vip;
	private RelativeLayout rlBack, ll_bank; // 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_wallet);
		context = this;
		initView();
		// This no-argument onClick only registers the activity as the click listener; the clicks
		// themselves are dispatched by onClick(View).
		onClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBalance();
	}

	private void initView() {
		ll_pocket_money = (LinearLayout) findViewById(R.id.ll_pocket_money);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_member = (TextView) findViewById(R.id.tv_member);
		line_vip = (LinearLayout) findViewById(R.id.line_vip);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		ll_bank = (RelativeLayout) findViewById(R.id.ll_bank);
		application = (BaseApplication) BaseApplication.getInstance();
		dialog = new MyProcessDialog(context);
		dialog.show();
	}

	private void onClick() {
		ll_pocket_money.setOnClickListener(this);
		line_vip.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		ll_bank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, so every view registered in onClick() needs a
		// matching case to react.
		switch (v.getId()) {
		case R.id.ll_pocket_money:
			Intent intent = new Intent(context, PocketMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.line_vip:
			break;
		case R.id.rlBack:
			finish();
			break;
		case R.id.ll_bank:// 银行卡
			Toast.makeText(context.getApplicationContext(), "暂时不可以添加银行卡",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void loadBalance() {
		List<Parameter> params = new ArrayList<Parameter>();
		// The request carries the session token from the application object and a fixed type of 1.
		params.add(new Parameter("token", application.getToken()));
		params.add(new Parameter("type", 1));
		HttpManager.getInstance().post(
				params,
				"http://api.shop-backend.example:81/api/business_pack",
				0,
				new OnHttpResponseListener() {

					public void onHttpResponse(int requestCode, String result,
							Exception exception) {

						if (!StringUtil.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// Only code 200 updates the screen, showing the server's strings
								// after a yen sign; for example a gold of "12.50" is displayed as
								// ¥12.50. Other codes leave the previous text in place.
								if (code == 200) {
									JSONObject datas = jsonObject
											.getJSONObject("data");
									String gold = datas.getString("gold");
									String sback = datas.getString("sback");
									tv_balance.setText("¥" + gold);
									tv_member.setText("¥" + sback);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached after empty results and JSON parse failures as well, so the
						// dialog is dismissed once any reply has been handled.
						dialog.dismiss();
					}
				});
	}
}
