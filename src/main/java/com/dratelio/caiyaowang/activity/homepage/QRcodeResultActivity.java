/*
 * Shows a screen with a fixed title and displays the string from the intent's "data" extra in a
 * text view.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class QRcodeResultActivity extends AppCompatActivity {

	private TextView tv_qrcode_result;
	private MyTitleLayout title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);
		initView();
		// Must follow initView, which looks up tv_qrcode_result. A missing extra passes null,
		// which the TextView shows as empty text.
		getLastInent();
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("二维码");
		tv_qrcode_result = (TextView) findViewById(R.id.tv_qrcode_result);
	}

	private void getLastInent() {
		String result = getIntent().getStringExtra("data");
		tv_qrcode_result.setText(result);
	}
}
