/*
 * Shows a titled screen whose WebView displays the tips endpoint. initView must run before
 * loadData, because loadData uses the web_view field that initView assigns.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.webkit.WebView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.utils.HttpManager;

public class MusicHealthActivity extends BaseActivity {

	private MyTitleLayout title;
	private WebView web_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_health);
		
		initView();
		bindClick();
		loadData();
	}

	private void loadData() {
		
		//加载数据
		web_view.loadUrl(HttpManager.resolve("http://api.pharma-portal.example:81/api/tips").toString());
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("海外易购");
		
		web_view = (WebView) findViewById(R.id.web_view);
	}
	
	private void bindClick() {
		
	}
}
