/*
 * Same shape as the two-button dialog, but it uses the dialog_custom2 layout and has a single OK
 * button that always just dismisses it; callers set the title and content, then call showDialog.
 */
package com.dratelio.caiyaowang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

/**
 * 只有一个“知道了”按钮的提示对话框
 */
public class CustomDialog2 {

    private Dialog dialog;
    private TextView tv_title, tv_content;

    public CustomDialog2(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom2);
        tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tv_content = (TextView) dialog.findViewById(R.id.tv_dialog_content);
        // The button is looked up by id and kept in no field, so its close-only listener can't be
        // swapped out.
        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        // Dismissing keeps the Dialog object, so showDialog can show it again.
        dialog.dismiss();
    }
}
