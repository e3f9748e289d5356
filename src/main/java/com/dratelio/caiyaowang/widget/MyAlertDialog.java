/*
 * A modal dialog built from my_dialog_layout that shows a message, an optional title with its
 * divider, and positive and negative buttons. The text is set once in the main constructor, and
 * the shorter constructors pass null for the parts they leave out. Callers attach click handling
 * through the two listener setters.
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

public class MyAlertDialog extends Dialog {
    private View mView;  //布局文件view
    private TextView contentText;  //提示内容TextView
    private Button positiveButton;  //提交按钮
    private Button negativeButton;  //取消按钮
    private TextView title;
    private LinearLayout line;

    @SuppressLint("InflateParams")
    public MyAlertDialog(Context context, String content, String title,
                       String positiveText, String negativeText) {
        super(context, R.style.listDialog);

        // Inflated without a parent and set as the dialog's content below, so the dialog window
        // supplies the layout parameters.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.my_dialog_layout,
                null);
        contentText = (TextView) mView.findViewById(R.id.content);
        positiveButton = (Button) mView.findViewById(R.id.positiveButton);
        negativeButton = (Button) mView.findViewById(R.id.negativeButton);
        this.title = (TextView) mView.findViewById(R.id.title);
        this.line = (LinearLayout) mView.findViewById(R.id.divider_line_orange);

        contentText.setText(content);
        this.title.setText(title);

        // The title text is set first, but the title and its divider are removed from the layout
        // when StringUtil.isNotEmpty reports the title as empty.
        if (!StringUtil.isNotEmpty(title, true)) {
            this.title.setVisibility(View.GONE);
            this.line.setVisibility(View.GONE);
        }

        // An empty button label falls back to the built-in default text, so neither button is ever
        // blank.
        if (!StringUtil.isNotEmpty(positiveText, true)) {
            positiveText = "确定";
        }
        if (!StringUtil.isNotEmpty(negativeText, true)) {
            negativeText = "取消";
        }

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        super.setContentView(mView);
    }

    /**
     * Message only: no title, so the title row is hidden, and both buttons use the default labels.
     */
    public MyAlertDialog(Context context, String content) {
        this(context, content, null, null, null);
    }

    public MyAlertDialog(Context context, String content, String title) {
        this(context, content, title, null, null);
    }

    public MyAlertDialog(Context context, String content, String title,
                       String okText) {
        this(context, content, title, okText, null);
    }


    /**
     * The shown code never dismisses the dialog on a button press, so the listener must call
     * dismiss itself if the dialog should close.
     */
    public void setOnPositiveListener(View.OnClickListener onClickListener) {
        positiveButton.setOnClickListener(onClickListener);
    }

    public void setOnNegativeListener(View.OnClickListener onClickListener) {
        negativeButton.setOnClickListener(onClickListener);
    }
}
