/*
 * Grid of drug entries built from a caller-supplied list; tapping an entry opens
 * DrugDetailsActivity for that drug and closes the popup. The list is kept by reference and shared
 * with the adapter, so grid positions index straight into it. The popup closes through rl_close,
 * which is routed through the class's own onClick, or through an outside touch or a release above
 * rl_popup. Every dismissal resets the activity window's alpha to 1.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.DrugAdapter;
import com.dratelio.caiyaowang.model.B_searchBean;

import java.util.List;

public class DrugPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity context;
    private RelativeLayout rl_popup, rl_close;
    private View mPopView;
    private GridView gridView;
    private DrugAdapter drugAdapter;
    private List<B_searchBean> list;
    /**
     * Passed unchanged as the buyType extra to each detail screen this popup opens.
     */
    private int buyType;


    /**
     * list and buyType are stored before init, because init builds the adapter from list.
     */
    public DrugPopupWindow(Activity context, List<B_searchBean> list,int buyType) {
        super(context);
        this.context = context;
        this.list = list;
        this.buyType=buyType;
        init(context);
        bindClick();
        setPopupWindow();
    }

    /*
    初始化控件
     */
    private void init(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mPopView = mLayoutInflater.inflate(R.layout.popup_drug, null);

        rl_popup = (RelativeLayout) mPopView.findViewById(R.id.rl_popup);
        rl_close = (RelativeLayout) mPopView.findViewById(R.id.rl_close);
        gridView = (GridView) mPopView.findViewById(R.id.gridView);
        // The adapter wraps the same list object the item click handler reads, keeping grid
        // positions and list entries aligned.
        drugAdapter = new DrugAdapter(context, list);
        gridView.setAdapter(drugAdapter);
        drugAdapter.notifyDataSetChanged();
    }

    /*
   绑定点击事件
    */

    private void bindClick() {
        rl_close.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int drugId=list.get(position).getId();
                // Sends the drug's id and buyType as the extras id and buyType, then dismisses so
                // the popup does not stay over the screen it launched.
                context.startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("id",drugId).putExtra("buyType",buyType));
                dismiss();
            }
        });
    }

    /*
     * 设置弹出窗口属性
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the window dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above rl_popup's top in mPopView's coordinates closes the popup. With
                // the top at 500 px, y 300 closes it and y 650 does not. Every touch on the root
                // is consumed.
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
                // Restores full opacity on the activity window however the popup was closed.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only rl_close is registered with this listener, so every other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            default:
                break;
        }
    }

}
