/*
 * Shows the popup_no_drug layout as a full-width popup with a close icon and an upload button; the
 * button opens DrugAddPicActivity and then closes the popup. Releasing a touch above the rl_popup
 * panel dismisses it. Every dismissal sets the host activity window's alpha back to 1.0, which
 * undoes any dimming of that window.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugAddPicActivity;

public class NoDrugPopupWindow extends PopupWindow{
    private View mPopView;
    private TextView  btn_upload;
    private ImageView  img_close;
    private Activity context;
    public NoDrugPopupWindow(Activity context){
        super(context);
        this.context=context;
        init();
        bindClick();
        setPopupWindow();
    }

    private void init() {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_no_drug, null);
        img_close= (ImageView) mPopView.findViewById(R.id.img_close);
        btn_upload= (TextView) mPopView.findViewById(R.id.btn_upload);
    }

    private void bindClick() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, DrugAddPicActivity.class);
                // dismiss() runs after startActivity and triggers the dismiss listener, which
                // restores the window alpha.
                context.startActivity(intent);
                dismiss();
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        mPopView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // getTop() is measured within rl_popup's parent and getY() within mPopView, so the
                // comparison lines up when rl_popup sits directly in mPopView. If its top is 300
                // px, releasing at y=120 dismisses and releasing at y=450 does not. Returning true
                // consumes every event so this view receives ACTION_UP.
                int height = mPopView.findViewById(R.id.rl_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        //popupWindow消失屏幕变为不透明
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=context.getWindow().getAttributes();
                lp.alpha=1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
    }
}
