/*
 * A title bar inflated from ui_mytitles whose left button and back area finish the hosting
 * Activity when tapped. Callers can replace the back area's action, attach one to the right area,
 * and set the title text.
 */
package com.dratelio.caiyaowang.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

public class MyTitleLayout extends RelativeLayout{
	
	public Button mLeftBtn;
	public RelativeLayout rlBack;
	public RelativeLayout rlRight;
	
	public MyTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.ui_mytitles, this);
		
		mLeftBtn = (Button) findViewById(R.id.aci_left_btn);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlRight = (RelativeLayout) findViewById(R.id.rlRight);
		
		// The cast requires the view's context to be an Activity, so inflating it with any other
		// context fails on tap.
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		
		rlBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}
	
	/**
	 * Replaces the default finish handler on the back area only; the left button still finishes
	 * the Activity.
	 */
	public void setLeftListener(View.OnClickListener listener){
	    rlBack.setOnClickListener(listener);
    }
	
	public void setRightListener(View.OnClickListener listener){
		rlRight.setOnClickListener(listener);
	}
	
	public void setTitle(String title) {
		// The title view is looked up on each call, not cached in a field.
		TextView aciText = (TextView) findViewById(R.id.aci_title_tv);
		aciText.setText(title);
	}

	
}
