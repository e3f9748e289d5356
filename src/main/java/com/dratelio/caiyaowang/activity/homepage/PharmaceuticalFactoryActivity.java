/*
 * Shows a factory search screen whose search box toggles its clear button and keeps the typed text
 * in searchText. Pressing Enter hides the keyboard, dims the window to 40% opacity and calls
 * loadData. loadData fills data with ten fixed labels and then shows the no-result popup in the
 * middle of the window. No network request is made here.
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
import com.dratelio.caiyaowang.popupwindow.DrugPopupWindow;
import com.dratelio.caiyaowang.popupwindow.NoDrugPopupWindow;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 搜索查询页面
 */
public class PharmaceuticalFactoryActivity extends BaseActivity {

    private ImageView img, img_clear_text;
    private RelativeLayout rl_search;
    private TextView edit_search, tv_hint;
    private List<String> data;
    private View view;
    private PharmaceuticalFactoryActivity context;
    private NoDrugPopupWindow noDrugPopupWindow;
    private DrugPopupWindow drugPopupWindow;
    private String searchText;
    private MyTitleLayout title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmaceutical_factory);
        context = this;
        initView();
        bindClick();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("药厂");
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        img = (ImageView) findViewById(R.id.img);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        edit_search = (TextView) findViewById(R.id.edit_search);
        view = findViewById(R.id.view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    private void bindClick() {
        // EditText 设置改变监听
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                // Every edit updates searchText, so it holds the box's text even before Enter is
                // pressed.
                searchText = string;
                if (string.length() <= 0) {
                    img_clear_text.setVisibility(View.GONE);
                } else {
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
                // Only the key-down event of Enter triggers the search; returning false leaves the
                // key to the view's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The text is read again from the box at the moment of the search and stored
                    // in searchText.
                    String monitorEditText = edit_search.getText().toString();
                    searchText = monitorEditText;
                    //窗口背景变为半透明
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    // Alpha 0.4 dims the whole activity behind the popup that loadData shows.
                    lp.alpha = 0.4f;
                    context.getWindow().setAttributes(lp);
                    loadData();
                }
                return false;
            }
        });
        // 点击 EditText 的 X(清除)
        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which empties searchText and hides this
                // button.
                edit_search.setText("");
            }
        });
    }

    private void inStockCommodity() {
        // 弹出popupWindow
        drugPopupWindow.setClippingEnabled(false);
        drugPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 无商品展示
     */
    private void noCommodity() {
        // 弹出popupWindow
        noDrugPopupWindow = new NoDrugPopupWindow(context);
        // A new popup is created on each call; disabling clipping lets it be drawn beyond the
        // window's edges.
        noDrugPopupWindow.setClippingEnabled(false);
        // Gravity.CENTER places it in the middle of the window that holds the anchor view.
        noDrugPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds ten labels, "测试0" to "测试9", into data and always ends by showing the no-result popup,
     * whatever searchText holds.
     */
    private void loadData() {
        data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            data.add("测试" + i);
        }
        noCommodity();
    }

}
