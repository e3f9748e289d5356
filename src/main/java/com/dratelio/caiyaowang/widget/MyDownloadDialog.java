/*
 * A download progress dialog whose views exist only after onCreate has run, which happens when the
 * dialog is first shown. onStart and onStop track whether it is visible, so progress updates are
 * applied only while it is on screen.
 */
package com.dratelio.caiyaowang.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

public class MyDownloadDialog extends AlertDialog {
	private Button negativeButton;  //取消按钮
	/**
	 * Set between onStart and onStop, it gates setProgress.
	 */
	private boolean mHasStarted;
	private TextView title;
	private ProgressBar mProgress;
	
	public MyDownloadDialog(Context context) {
        super(context);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title, progress bar and cancel button are looked up only after the layout is set here,
		// so they stay null until the dialog has been created.
		setContentView(R.layout.my_progressdialog_layout);
		title = (TextView) findViewById(R.id.title);
		title.setText("下载中");
		mProgress = (ProgressBar) findViewById(R.id.update_progress);
        negativeButton = (Button) findViewById(R.id.negativeButton); 
	}
	
	public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } 
    }
	
	/**
	 * Values sent before onStart or after onStop are dropped, not queued.
	 */
	public void setProgress(int value) {
        if (mHasStarted) {
            mProgress.setProgress(value);
        }
    }

	public void setProgressStyle(int ovalStyle) {
	}
	
	
	@Override
	protected void onStart() {
        super.onStart();
        mHasStarted = true;
    }
	
	@Override
	protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }
	
	
	/**
	 * Must be called after the dialog is created, because negativeButton is assigned in onCreate.
	 */
	public void setOnNegativeListener(View.OnClickListener onClickListener) {
        negativeButton.setOnClickListener(onClickListener);
    }
}
