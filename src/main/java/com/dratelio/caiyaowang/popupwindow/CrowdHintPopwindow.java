/*
 * Full-screen hint popup that closes through its close image, a release above the rl_popup panel,
 * or a platform dismissal. Every dismissal path resets the host activity window's alpha to 1.
 * initView must run before setPopupWindow and bindClick, since both use the views it inflates.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dratelio.caiyaowang.R;

public class CrowdHintPopwindow extends PopupWindow{

    private ImageView image_close;
    private View popview;
    private Activity context;

    public CrowdHintPopwindow(Activity activity){
        super(activity);

        this.context=activity;
        initView();
        setPopupWindow();
        bindClick();
    }

    private void bindClick(){
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView(){
        LayoutInflater inflater=LayoutInflater.from(context);
        popview=inflater.inflate(R.layout.crowdhintpop,null);
        image_close=(ImageView)popview.findViewById(R.id.image_close);
    }

    private void setPopupWindow() {
        this.setContentView(popview);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        popview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses only when the finger lifts above rl_popup's top edge in the root
                // view's coordinates. With that top at 600 px, a release at y 450 closes the
                // popup; one at 700 does not. Returning true consumes every touch that reaches the
                // root.
                int height=popview.findViewById(R.id.rl_popup).getTop();
                int y=(int)event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Puts the activity window back to full opacity however the popup was closed,
                // undoing any alpha lowered on it while the popup showed.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }
}
