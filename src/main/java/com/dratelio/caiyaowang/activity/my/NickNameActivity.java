/*
 * Lets the user change their nickname. The button sends the entered text with the stored token to
 * the server. On code 200 it hands the new name back to the launching activity and closes. Empty
 * input only shows a toast, while other codes, empty responses and JSON errors leave the screen
 * open with no message.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends BaseActivity {

	private MyTitleLayout title;
	private EditText edit_name;
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		initView();
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("更改昵称");
		Button btn_name_upload = (Button) findViewById(R.id.btn_name_upload);
		btn_name_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UploadName();
			}
		});
		edit_name = (EditText) findViewById(R.id.edit_name);
		application = (BaseApplication) getApplication();
	}

	public void UploadName() {

		// Sent exactly as typed, with no trimming; it is final so the response callback can put it
		// into the result.
		final String nickname = edit_name.getText().toString();
		if (!StringUtil.isEmpty(nickname)) {
			List<Parameter> parameters = new ArrayList<Parameter>();
			parameters.add(new Parameter("token", application.getToken()));
			parameters.add(new Parameter("type", 2));
			parameters.add(new Parameter("nickname", nickname));
			HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/nickupdate", 0, new OnHttpResponseListener() {

				@Override
				public void onHttpResponse(int requestCode, String response, Exception exception) {
					if (!StringUtil.isEmpty(response)) {
						try {
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							json.getString("msg");
							if (code == 200) {
								Toast.makeText(NickNameActivity.this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								// The launching intent is reused as the result data, with the new
								// name added under "name" and result code 2 rather than RESULT_OK.
								Intent intent = getIntent();
								intent.putExtra("name", nickname);
								int num = 2;
								setResult(num, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
		}

	}

}
