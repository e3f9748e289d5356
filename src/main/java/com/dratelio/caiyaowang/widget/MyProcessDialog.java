/*
 * A waiting dialog with a message text that cannot be closed by touching outside it. setMsg
 * changes the text, and the null check guards against a layout without txt_wait.
 */
package com.dratelio.caiyaowang.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

public class MyProcessDialog extends Dialog {

    private TextView txt_info;

    public MyProcessDialog(Context context) {
        super(context, R.style.MyProgressDialog);
        setContentView(R.layout.progress_dialog);


        txt_info = (TextView) findViewById(R.id.txt_wait);
        this.setCanceledOnTouchOutside(false);
    }


    public void setMsg(String message) {
        if (txt_info != null) {
            txt_info.setText(message);
        }

    }

}
