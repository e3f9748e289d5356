/*
 * Lets the user search products by name and shows the results in a popup. Typing toggles a clear
 * button. Pressing Enter hides the keyboard and calls checkshop, which dims the window and sends
 * the search request. Depending on the response code, checkshop then builds and shows either a
 * product popup (200) or a no-product popup (501), both anchored to a placeholder view. The window
 * returns to full brightness here only when no popup was shown. The launching intent's buyType is
 * passed into the product popup.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.B_searchBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.DrugPopupWindow;
import com.dratelio.caiyaowang.popupwindow.NoDrugPopupWindow;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpPurchaseActivity extends AppCompatActivity {

    private ImageView img_clear_text;
    private TextView tv_hint;
    private ImageView img;
    /**
     * Holds the activity as a Context for the anonymous listeners and the popups.
     */
    private HelpPurchaseActivity context;
    private RelativeLayout rl_search;
    private TextView edit_search;
    /**
     * The last successful search result, replaced on each code 200 response before the product
     * popup is built from it.
     */
    private List<B_searchBean> data;

    /**
     * Updated on every text change and on Enter, while checkshop reads the text field directly.
     */
    private String searchText;

    private View view;
    private MyTitleLayout title;

    private NoDrugPopupWindow noDrugPopupWindow;
    private DrugPopupWindow drugPopupWindow;
    private MyProcessDialog myProcessDialog;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance's destroy cannot clear a newer one.
     */
    public static HelpPurchaseActivity instance;
    /**
     * -1 when the intent has no "buyType" extra; it is forwarded unchanged to each
     * DrugPopupWindow.
     */
    private int buyType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_purchase);
        context = this;
        instance = this;

        getLastIntent();

        initView();

        bindClick();

        // Created once after the views; checkshop reuses the same dialog for every search.
        myProcessDialog = new MyProcessDialog(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void getLastIntent() {
        buyType = getIntent().getIntExtra("buyType", -1);

    }

    private void initView() {

        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("帮采");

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
                String string = s.toString();
                searchText = string;
                // The clear icon is visible only while there is text. Tapping it sets empty text,
                // which fires this callback again and hides the icon.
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
                // Only the ACTION_DOWN of Enter starts a search, so the matching ACTION_UP does
                // not send a second request.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {  //  判断是否是回车键
                    //隐藏虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String searchText1 = edit_search.getText().toString();
                    searchText = searchText1;

                    checkshop();
                }
                // Returning false leaves the key event unconsumed, so the view's own key handling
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


    /*********************************popupwindow加载**********************************/

    private void checkshop() {

        // The dialog is shown before validation, so the empty-text branch has to dismiss it
        // itself.
        myProcessDialog.show();
        List<Parameter> list = new ArrayList<>();

        String etSearch = edit_search.getText().toString();

        // Only exactly empty text is rejected; whitespace-only text is still sent as a query.
        if ("".equals(etSearch)) {
            Toast.makeText(context.getApplicationContext(), "搜索的内容不为空", Toast.LENGTH_SHORT).show();
            myProcessDialog.dismiss();
        } else {

            //写上这几句代码之后变灰
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            // Dims the activity window to 40% opacity while the request runs and while a resulting
            // popup is open.
            lp.alpha = 0.4f;
            context.getWindow().setAttributes(lp);

            // The query is URI-encoded into the path, so spaces and Chinese characters form a
            // valid path segment. The parameter list is empty, so the request carries nothing
            // else.
            HttpManager.getInstance().get(list, "http://api.pharmacy.example:81/api/search/" + Uri.encode(etSearch), 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestcode, String result, Exception error) {

                    // Records whether a popup took over the screen; when none did, the dimming is
                    // undone below.
                    boolean shown = false;
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");

                            if (code == 200) {
                                JSONArray array = object.getJSONArray("data");
                                // fastjson maps each array element onto B_searchBean. loadData
                                // must run before inStockCommodity, because loadData creates the
                                // popup that inStockCommodity shows.
                                data = JSON.parseArray(array.toString(), B_searchBean.class);
                                loadData(data);
                                inStockCommodity();
                                shown = true;
                            } else if (code == 501) {
                                noDrugPopupWindow = new NoDrugPopupWindow(context);
                                noDrugPopupWindow.setClippingEnabled(false);
                                noCommodity();
                                shown = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (!shown) {
                        WindowManager.LayoutParams lp1 = context.getWindow().getAttributes();
                        lp1.alpha = 1f;
                        context.getWindow().setAttributes(lp1);
                    }
                    // Runs on every outcome, so the dialog never stays up after a response.
                    myProcessDialog.dismiss();
                }
            });
        }
    }


    /**
     * 下面是两种PopupWindow
     */
    //无商品窗口
    private void noCommodity() {
        // The placeholder view only supplies the window to attach to; Gravity.CENTER with zero
        // offsets centres the popup on screen.
        noDrugPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    // 搜索到商品所显示的窗口
    private void inStockCommodity() {
        // Requires drugPopupWindow to have been built by loadData. The popup sits at the bottom of
        // the screen, centred horizontally.
        drugPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void loadData(List<B_searchBean> data) {
        // Each successful search builds a new popup from the latest list and buyType, replacing
        // the previous reference.
        drugPopupWindow = new DrugPopupWindow(context, data, buyType);
        drugPopupWindow.setClippingEnabled(false);
    }
}
