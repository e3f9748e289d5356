/*
 * Sets up a titled screen that holds a WebView: onCreate inflates the layout, sets the title
 * through MyTitleLayout, looks up the web view, and then calls bindClick and loadData in that
 * order.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class MessageActivity extends BaseActivity {

	private MyTitleLayout title;
	private WebView web_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initView();
		bindClick();
		loadData();
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("消息盒子");
		
		web_view = (WebView) findViewById(R.id.web_view);
	}
	
	private void bindClick() {
		
	}
	
	private void loadData() {
	}
}
