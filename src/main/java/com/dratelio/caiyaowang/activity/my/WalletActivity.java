/*
 * Wallet screen showing the account balance and two other amounts, with a link to pocket money and
 * a placeholder for bank cards. onCreate tints the status bar and shows a progress dialog.
 * onResume calls loadBalance every time the screen comes forward, so returning from
 * PocketMoneyActivity refreshes the figures. loadBalance posts the token, writes the three
 * returned amounts to the labels and stores the balance in the application object.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.manager.SystemBarTintManager;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity {

	private RelativeLayout rlBack;
	private LinearLayout ll_pocket_money;
	private TextView tv_member, tv_product, tv_balance;
	private RelativeLayout ll_bank;
	private BaseApplication application;
	private WalletActivity context;
	private String balance;
	private MyProcessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		// 设置沉浸式的效果

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Window window = getWindow();

			// Translucent status bar, applied only from KitKat on.
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}

		// The tint is applied on every version, colouring the status bar area with bg_wallet.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(R.color.bg_wallet);
		// Assigned before initView, which builds the dialog with this context.
		context = this;
		initView();
		bindClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBalance();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		ll_pocket_money = (LinearLayout) findViewById(R.id.ll_pocket_money);
		tv_member = (TextView) findViewById(R.id.tv_member);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		ll_bank = (RelativeLayout) findViewById(R.id.ll_bank);
		application = (BaseApplication) BaseApplication.getInstance();
		dialog = new MyProcessDialog(context);
		// Shown once here, but loadBalance dismisses it in every reply, one per onResume.
		dialog.show();
	}

	private void bindClick() {

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_pocket_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PocketMoneyActivity.class);
				startActivity(intent);
			}
		});

		ll_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bank cards cannot be added yet; a tap only shows a notice.
				Toast.makeText(context.getApplicationContext(), "暂时不可以添加银行卡", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadBalance() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("token", application.getToken()));
		list.add(new Parameter("type", 1));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/userpack", 0, new OnHttpResponseListener() {

			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				JSONObject json = null;
				if (!StringUtil.isEmpty(resultJson)) {
					try {
						json = new JSONObject(resultJson);
						int code = json.getInt("code");
						String msg = json.getString("msg");
						if (code == 200) {
							JSONObject data = json.getJSONObject("data");
							// All three amounts are read before anything is shown, so a missing
							// key throws and leaves every label and the stored gold unchanged.
							String gold = data.getString("gold");
							String pback = data.getString("pback");
							String sback = data.getString("sback");
							// The balance is also kept on the application object, beyond this
							// screen.
							application.setGold(gold);
							tv_balance.setText("¥" + gold);
							// sback goes to the member label and pback to the product label.
							tv_member.setText("¥" + sback);
							tv_product.setText("¥" + pback);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Dismissed for every reply. Errors and non-200 codes change nothing else on
				// screen.
				dialog.dismiss();
			}
		});
	}
}
