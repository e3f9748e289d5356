/*
 * Drives the sales screen's search box: typing toggles a clear icon, and pressing Enter hides the
 * keyboard, stores the query, dims the window and shows a result popup at the bottom. The popups
 * are built in loadData, which onCreate calls after bindClick; that order works because the
 * listeners only touch the popups on a later key press. searchText is updated both on every text
 * change and on Enter.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.model.B_searchBean;
import com.dratelio.caiyaowang.popupwindow.DrugPopupWindow;
import com.dratelio.caiyaowang.popupwindow.NoDrugPopupWindow;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *  模拟销售界面
 */

public class MMarketActivity extends BaseActivity{
    private MMarketActivity context;
    private MyTitleLayout title;
    private TextView tv_hint;
    private RelativeLayout rl_search;
    private ImageView img;
    private ImageView img_clear_text;
    private TextView edit_search;
    /**
     * Anchor view passed to showAtLocation for both popups.
     */
    private View view;
    private String searchText;
    private DrugPopupWindow drugPopupWindow;
    private List<B_searchBean> data;
    private NoDrugPopupWindow noDrugPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmarket);
        context = this;
        initView();
        bindClick();
        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("销售");
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        img = (ImageView) findViewById(R.id.img);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        edit_search = (TextView) findViewById(R.id.edit_search);
        view = findViewById(R.id.view);
    }

    private void bindClick() {
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                searchText = content;
                // Empty box hides the clear icon, any text shows it; tapping the icon clears the
                // box and so lands here with length 0.
                if (content.length()<=0){
                    img_clear_text.setVisibility(View.GONE);
                }else {
                    img_clear_text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // React only to the key-down of Enter, so one press does not also act on its
                // key-up.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Read the box again so searchText matches what is submitted.
                    String content = edit_search.getText().toString();
                    searchText = content;
                    inStockCommodity();
                    //产生背景变暗效果
                    WindowManager.LayoutParams lp=getWindow().getAttributes();
                    // 0.4 makes the whole activity window 40% opaque behind the popup.
                    lp.alpha=0.4f;
                    getWindow().setAttributes(lp);
                }
                // Returning false leaves the key event unconsumed, so the view's own handling
                // still runs.
                return false;
            }
        });
        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search.setText("");
            }
        });
    }

    /**
     * Shows the result popup at the bottom, centred horizontally with no offset; drugPopupWindow
     * must already exist, which loadData ensures during onCreate.
     */
    private void inStockCommodity() {
        drugPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shows the no-result popup centred in the window of the anchor view.
     */
    private void noCommodity() {
        noDrugPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Creates nine results named 测试 followed by 0 to 8 and builds both popups; clipping is turned
     * off on each so they may extend past the screen edges.
     */
    private void loadData() {
        data = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            B_searchBean b_searchBean = new B_searchBean();
            b_searchBean.setName("测试"+i);
            data.add(b_searchBean);
        }
        //加载搜索展示
        drugPopupWindow = new DrugPopupWindow(context,data,1);
        drugPopupWindow.setClippingEnabled(false);
        noDrugPopupWindow = new NoDrugPopupWindow(context);
        noDrugPopupWindow.setClippingEnabled(false);
    }

}
