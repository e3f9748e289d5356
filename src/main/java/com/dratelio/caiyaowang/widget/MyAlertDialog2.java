/*
 * A one-button version of the message dialog built from my_dialog_layout2. It shows a message, a
 * title that is hidden with its divider when empty, and a positive button whose label falls back
 * to a default. The constructor overloads take the same arguments as the two-button dialog and
 * pass null for the parts they leave out.
 */
package com.dratelio.caiyaowang.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.StringUtil;

public class MyAlertDialog2 extends Dialog {
    private View mView;  //布局文件view
    private TextView contentText;  //提示内容TextView
    private Button positiveButton;  //提交按钮
    private TextView title;
    private LinearLayout line;

    @SuppressLint("InflateParams")
    public MyAlertDialog2(Context context, String content, String title,
                          String positiveText, String negativeText) {
        super(context, R.style.listDialog);

        // The view is inflated without a parent and then set as the dialog's content at the end of
        // the constructor.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.my_dialog_layout2,
                null);
        contentText = (TextView) mView.findViewById(R.id.content);
        positiveButton = (Button) mView.findViewById(R.id.positiveButton);
        this.title = (TextView) mView.findViewById(R.id.title);
        this.line = (LinearLayout) mView.findViewById(R.id.divider_line_orange);

        contentText.setText(content);
        this.title.setText(title);

        // An empty title hides both the title view and the divider line under it.
        if (!StringUtil.isNotEmpty(title, true)) {
            this.title.setVisibility(View.GONE);
            this.line.setVisibility(View.GONE);
        }

        // A missing or empty label falls back to the default confirm text.
        if (!StringUtil.isNotEmpty(positiveText, true)) {
            positiveText = "确定";
        }
        if (!StringUtil.isNotEmpty(negativeText, true)) {
            negativeText = "取消";
        }

        positiveButton.setText(positiveText);
        super.setContentView(mView);
    }

    /**
     * The short forms pass null, which triggers the hidden-title and default-label branches above.
     */
    public MyAlertDialog2(Context context, String content) {
        this(context, content, null, null, null);
    }

    public MyAlertDialog2(Context context, String content, String title) {
        this(context, content, title, null, null);
    }

    public MyAlertDialog2(Context context, String content, String title,
                          String okText) {
        this(context, content, title, okText, null);
    }


    /**
     * Clicks run only this listener; closing the dialog is up to the listener.
     */
    public void setOnPositiveListener(View.OnClickListener onClickListener) {
        positiveButton.setOnClickListener(onClickListener);
    }
}
