/*
 * Gates two entry tiles behind login and certificate checks. onCreate reads the login type from
 * the application, wires the tiles and calls checkLogin. checkLogin either opens the login page
 * when there is no token, or asks the server for the user's level asynchronously. The response
 * sets loginStatus and isCertificate. Both click handlers read these flags, together with the
 * application's identity and login type, to choose between opening a page, showing a notice
 * dialog, or sending the user to the document page or the login page.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineGroupActivity extends BaseActivity {

	private MedicineGroupActivity context;
	private MyTitleLayout title;
	private LinearLayout ll_purchase;// 采购
	private LinearLayout ll_market;// 集散市场
	private BaseApplication application;

	/**
	 * Both flags stay false until the checkLogin response arrives, so taps before then are handled
	 * as not logged in; a non-200 code clears loginStatus but leaves isCertificate unchanged.
	 */
	private boolean loginStatus = false;
	private boolean isCertificate = false;
	/**
	 * Points at the live instance; onDestroy clears it only while it still refers to this one, so
	 * destroying an older instance does not wipe a newer one.
	 */
	public static MedicineGroupActivity intence;

	/**
	 * Parsed from the application's string login type and left at 0 when that string is empty; it
	 * picks both the URL in checkLogin and which response field holds the level.
	 */
	private int login_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_group);

		context = this;
		intence = this;
		application = (BaseApplication) BaseApplication.getInstance();
		if (!StringUtil.isEmpty(application.getLoginType())) {
			login_type = Integer.parseInt(application.getLoginType());
		}
		initView();
		bindClick();
		checkLogin(7);// 判断是否登录
	}

	@Override
	protected void onDestroy() {
		if (intence == this) {
			intence = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("药批");

		ll_purchase = (LinearLayout) findViewById(R.id.ll_purchase);
		ll_market = (LinearLayout) findViewById(R.id.ll_market);
	}


	private void bindClick() {
		ll_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Purchase tile: identity "3" with login type "0" opens DrugstoreActivity with
				// type 3, and identity "1" opens it without an extra; identity "2", or "3" with
				// login type "1", gets a notice dialog; any other combination does nothing.
				if (loginStatus) {
					if (isCertificate) {
						// 判断用户类型
						if (application.getIdentity().equals("3")
								&& application.getLoginType().equals("0")) {
							startActivity(new Intent(context, DrugstoreActivity.class).putExtra(
									"type", 3));
						} else if (application.getIdentity().equals("2")) {
							// 药厂
							final CustomDialog2 dialog = new CustomDialog2(context);
							dialog.setTitle("温馨提示");
							dialog.setContent("您是药厂用户\n不能进入采购页面");
							dialog.showDialog();
						} else if (application.getIdentity().equals("3") && application.getLoginType().equals("1")) {
							// 药批销售
							final CustomDialog2 dialog = new CustomDialog2(context);
							dialog.setTitle("温馨提示");
							dialog.setContent("您是药批销售用户\n不能进入采购页面");
							dialog.showDialog();
						} else if (application.getIdentity().equals("1")) {
							// 药店
							startActivity(new Intent(context, DrugstoreActivity.class));
						}
					} else {
						Toast.makeText(context.getApplicationContext(),
								"请上传证件并等待审核通过", Toast.LENGTH_SHORT)
								.show();
						// Logged in but with no level on record, so the user is sent to the
						// document page after the toast.
						startActivity(new Intent(context, DocumentActivity.class));
					}
				} else {
					// 未登录
					Toast.makeText(context.getApplicationContext(), "您还没有登录请先登录",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});

		ll_market.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Market tile: only login type "1" opens FactoryActivity with type 2; every other
				// login type gets one of two refusal dialogs, chosen by whether identity is "1".
				if (loginStatus) {
					if (isCertificate) {
						if(application.getLoginType().equals("1")){
							startActivity(new Intent(context, FactoryActivity.class).putExtra("type", 2));
						}else{
							if (application.getIdentity().equals("1")) {
								// 药店
								final CustomDialog2 dialog = new CustomDialog2(context);
								dialog.setTitle("温馨提示");
								dialog.setContent("您是药店用户\n不能进入销售页面");
								dialog.showDialog();
							} else{
								final CustomDialog2 dialog = new CustomDialog2(context);
								dialog.setTitle("温馨提示");
								dialog.setContent("您是药批采购用户\n不能进入销售页面");
								dialog.showDialog();
							}
						}

					} else {
						Toast.makeText(context.getApplicationContext(),
								"请上传证件并等待审核通过", Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(context, DocumentActivity.class));
					}
				} else {
					// 未登录
					Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录",
							Toast.LENGTH_SHORT).show();
					// Unlike the purchase tile, this login redirect passes type 7, the same value
					// onCreate hands to checkLogin.
					startActivity(new Intent(context, LoginActivity.class).putExtra("type", 7));
				}
			}
		});
	}

	/**
	 * 检查登录 @param type 未登录时传给登录页的类型
	 */
	private void checkLogin(final int type) {
		// An empty token counts as logged out and no request is sent, so both flags keep their
		// current values.
		if (application.getToken().equals("")) {
			// 未登录
			startActivity(new Intent(context, LoginActivity.class).putExtra("type", type));
			Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
		} else {

            String userUrl = "";
            if(login_type == 0){
                userUrl = "http://api.pharma-portal.example:81/api/judgeLogin";
            }else if(login_type == 1){
                userUrl = "http://api.pharma-portal.example:81/api/business_info";
            }
			List<Parameter> parameters = new ArrayList<Parameter>();
			parameters.add(new Parameter("token", application.getToken()));
			HttpManager.getInstance().get(parameters, userUrl, 0,
					new OnHttpResponseListener() {

						@Override
						public void onHttpResponse(int requestId, String result,
												   Exception error) {
							// An empty result leaves both flags as they were.
							if (!StringUtil.isEmpty(result)) {
								JSONObject json;
								try {
									json = new JSONObject(result);
									int code = json.getInt("code");
									String msg = json.getString("msg");
									if (code == 200) {
										JSONObject data = json.getJSONObject("data");
										String level = "";
										// The level field follows the same login_type split as the
										// URL: rank for 0, rank_id for 1.
										if(login_type == 0){
											level = data.getString("rank");
										}else if(login_type == 1){
											level = data.getString("rank_id");
										}
										// The level is stored on the application whatever its
										// value, before isCertificate is derived from it.
										application.setLevel(level);
										if("".equals(level)){
											// 没有评级没有上传证件
											isCertificate = false;
										}else{
											// 有评级上传了证件
											isCertificate = true;
										}
										loginStatus = true;
									} else {
										loginStatus = false;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
}
