/*
 * Wraps a title-less Dialog built from the dialog_custom layout and keeps its title, content and
 * two buttons so callers can set text and listeners before calling showDialog. Both buttons start
 * out only dismissing the dialog. A listener set later replaces that default, so it must call
 * dismissDialog itself if the dialog should close.
 */
package com.dratelio.caiyaowang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

/**
 * 提示对话框：标题、内容、确定与取消两个按钮；未设置监听的按钮只关闭对话框
 */
public class CustomDialog {

    private Dialog dialog;
    private TextView tv_title, tv_content;
    private Button btn_ok, btn_cancel;

    public CustomDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, or Android throws once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom);
        tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tv_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        btn_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);
        btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        // One shared listener gives both buttons the close-only default until a caller replaces
        // it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        };
        btn_ok.setOnClickListener(dismiss);
        btn_cancel.setOnClickListener(dismiss);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setOkText(String text) {
        btn_ok.setText(text);
    }

    public void setCancelText(String text) {
        btn_cancel.setText(text);
    }

    /** 确定按钮的监听 */
    public void setNegativeButtonListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    /** 取消按钮的监听 */
    public void setCancelButtonListener(View.OnClickListener listener) {
        // The previous listener, including the default dismiss, is replaced rather than added to.
        btn_cancel.setOnClickListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
