/*
 * Shows four sort options in a full-width popup, each made of a TextView and a check image. All
 * four TextViews share the click listener passed to the constructor, so the caller handles the
 * choice. The caller then calls setSelect to mark one option: its text is set selected and only
 * its image is shown. The popup does not take focus but accepts touches both inside and outside.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

public class SortPopwindow extends PopupWindow {
    private View mView;
    private TextView tv_select01,tv_select02,tv_select03,tv_select04;
    private ImageView img_select01,img_select02,img_select03,img_select04;
    /**
     * Holds the last value passed to setSelect; cases exist only for 1 to 4.
     */
    private int selectNum;
    public SortPopwindow(Activity context,View.OnClickListener listener){
        super(context);
        initView(context,listener);
    }
    public void setSelect(int selectNum){
        this.selectNum=selectNum;
        // setSelect(3), for example, selects tv_select03, shows img_select03 and clears the other
        // three. A value outside 1 to 4 matches no case, so the views keep their previous state.
        switch (selectNum){
            case 1:
                tv_select01.setSelected(true);
                tv_select02.setSelected(false);
                tv_select03.setSelected(false);
                tv_select04.setSelected(false);
                img_select01.setVisibility(View.VISIBLE);
                img_select02.setVisibility(View.GONE);
                img_select03.setVisibility(View.GONE);
                img_select04.setVisibility(View.GONE);
                break;
            case 2:
                tv_select01.setSelected(false);
                tv_select02.setSelected(true);
                tv_select03.setSelected(false);
                tv_select04.setSelected(false);
                img_select01.setVisibility(View.GONE);
                img_select02.setVisibility(View.VISIBLE);
                img_select03.setVisibility(View.GONE);
                img_select04.setVisibility(View.GONE);
                break;
            case 3:
                tv_select01.setSelected(false);
                tv_select02.setSelected(false);
                tv_select03.setSelected(true);
                tv_select04.setSelected(false);
                img_select01.setVisibility(View.GONE);
                img_select02.setVisibility(View.GONE);
                img_select03.setVisibility(View.VISIBLE);
                img_select04.setVisibility(View.GONE);
                break;
            case 4:
                tv_select01.setSelected(false);
                tv_select02.setSelected(false);
                tv_select03.setSelected(false);
                tv_select04.setSelected(true);
                img_select01.setVisibility(View.GONE);
                img_select02.setVisibility(View.GONE);
                img_select03.setVisibility(View.GONE);
                img_select04.setVisibility(View.VISIBLE);
                break;
        }
    }
    private void initView(Activity context,View.OnClickListener listener){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView=inflater.inflate(R.layout.popwindow_sort,null);
        tv_select01= (TextView) mView.findViewById(R.id.tv_select01);
        tv_select02= (TextView) mView.findViewById(R.id.tv_select02);
        tv_select03= (TextView) mView.findViewById(R.id.tv_select03);
        tv_select04= (TextView) mView.findViewById(R.id.tv_select04);
        img_select01= (ImageView) mView.findViewById(R.id.img_select01);
        img_select02= (ImageView) mView.findViewById(R.id.img_select02);
        img_select03= (ImageView) mView.findViewById(R.id.img_select03);
        img_select04= (ImageView) mView.findViewById(R.id.img_select04);
        // Clicks do not change the selection here; the caller's listener must call setSelect to
        // move the highlight.
        tv_select01.setOnClickListener(listener);
        tv_select02.setOnClickListener(listener);
        tv_select03.setOnClickListener(listener);
        tv_select04.setOnClickListener(listener);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without focus, the window underneath keeps input focus. With the transparent background
        // set below and outside touch enabled, a touch outside the popup dismisses it.
        this.setFocusable(false);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

}
