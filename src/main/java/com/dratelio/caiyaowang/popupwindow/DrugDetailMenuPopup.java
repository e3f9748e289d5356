/*
 * Drop-down menu with message, home page, search and share rows whose actions the caller supplies
 * through the four set…Click methods. It fills the screen width, closes on an outside touch or a
 * release above rl_popup, and resets the host window's alpha to 1 whenever it is dismissed.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dratelio.caiyaowang.R;

public class DrugDetailMenuPopup extends PopupWindow {

    private Activity context;
    private LinearLayout ll_message, ll_homepage, ll_search, ll_share;
    private View mPopView;

    /**
     * The rows exist once the constructor returns, so the click setters can be called any time
     * afterwards, before or after showing.
     */
    public DrugDetailMenuPopup(Activity context) {
        super(context);
        this.context = context;
        init();
        bindClick();
        setPopupWindow();
    }

    /*
     初始化控件
     */
    private void init() {
        mPopView = LayoutInflater.from(context).inflate(
                R.layout.popup_detail_menu, null);

        ll_message = (LinearLayout) mPopView.findViewById(R.id.ll_message);

        ll_homepage = (LinearLayout) mPopView.findViewById(R.id.ll_homepage);

        ll_search = (LinearLayout) mPopView.findViewById(R.id.ll_search);

        ll_share = (LinearLayout) mPopView.findViewById(R.id.ll_share);


    }

    /*
   绑定点击事件
    */

    public void setMessageClick(View.OnClickListener onClick) {
        // Each setter replaces whatever listener its row had before, so only the latest one runs.
        ll_message.setOnClickListener(onClick);
    }

    public void setHomePageClick(View.OnClickListener onClickListener) {
        ll_homepage.setOnClickListener(onClickListener);
    }

    public void setShareClick(View.OnClickListener onClickListener) {
        ll_share.setOnClickListener(onClickListener);
    }

    public void setSearchClick(View.OnClickListener onClickListener) {
        ll_search.setOnClickListener(onClickListener);
    }

    private void bindClick() {
    }

    /*
     * 设置弹出窗口属性
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        //设置点击弹窗外隐藏自身
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same rule as the other sheets: a release above rl_popup's top closes the menu.
                // For example, with the top at 120 px, a release at y 80 closes it. All touches on
                // the root are consumed.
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

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes any lowered alpha on the activity window, since this runs on every
                // dismissal, including outside touches.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }


}
