/*
 * Shows a popup where the user either picks an express company from a list parsed out of the
 * bundled express.json asset or types a company name and identifier, then posts the choice to the
 * server. The constructor runs four steps in a fixed order. initView inflates the layout and finds
 * the views, loadData fills the list adapter, bindClick wires the handlers and setPopupWindow
 * installs the content view. The handlers share state through fields. status records whether the
 * list is expanded, data backs both the adapter and the item clicks, and hanzi/pinyin hold the
 * last tapped item. On submit, the text shown in text_please decides whether choose() or filling()
 * sends the request.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MySpinnerAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.ExpressageCompanyBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsPopwindow extends PopupWindow {
    private ImageView imageView;
    private EditText edit_company, edit_ident;
    private RelativeLayout rel_add, rel_pop_close, rel_all;
    private ListView listView;
    private Button btn_conmit;
    /**
     * True after a tap on rel_add has expanded the list; the next tap on rel_add reads it to
     * decide whether to collapse or expand.
     */
    private boolean status = false;
    private ImageView image_bottom;
    private TextView text_please;
    private List<ExpressageCompanyBean.DataBean> data;
    /**
     * pinyin and hanzi are copied from the tapped list entry; choose() sends hanzi as the company
     * name.
     */
    private String pinyin;
    private String hanzi;
    private MySpinnerAdapter mySpinnerAdapter;
    private BaseApplication application;
    private Activity context;
    private View popview;

    public LogisticsPopwindow(Activity context) {
        super(context);
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        initView();
        // loadData needs listView from initView, and the item click handler set in bindClick
        // indexes into the data list that loadData fills.
        loadData();
        bindClick();
        setPopupWindow();
    }


    //获取数据和适配器绑定
    private void loadData() {
        // The whole asset comes back as one string; Gson maps it onto ExpressageCompanyBean and
        // its data list becomes the adapter's source.
        String jsonStr = readTextFromSDcard();
        if (jsonStr != null) {
            ExpressageCompanyBean bean = new Gson().fromJson(jsonStr, ExpressageCompanyBean.class);
            data = bean.getData();
            mySpinnerAdapter = new MySpinnerAdapter(data, context);
            listView.setAdapter(mySpinnerAdapter);
        }
    }

    //初始化弹窗属性
    private void setPopupWindow() {
        setContentView(popview);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // Color 0 is fully transparent ARGB, so only the inflated layout's own drawing is visible
        // behind the popup content.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }

    //控件绑定事件
    private void bindClick() {
        //关闭弹窗
        rel_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //列表点击展开
        rel_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list: when expanded, it hides the list and image_bottom and shows
                // image_right; otherwise it does the reverse, then flips status.
                if (status) {
                    listView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    image_bottom.setVisibility(View.GONE);
                    status = false;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    image_bottom.setVisibility(View.VISIBLE);
                    status = true;
                }

            }
        });
        //item条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because the adapter was built from this same
                // list, so row order and list order match.
                hanzi = data.get(position).getHanzi();
                pinyin = data.get(position).getPinyin();
                text_please.setText(hanzi);
                // The entry whose pinyin is "请选择" acts as a placeholder; picking it writes the
                // literal text "请输入快递标识" into edit_ident as content, not as a hint.
                if (data.get(position).getPinyin().equals("请选择")) {
                    edit_ident.setText("请输入快递标识");
                } else {
                    edit_ident.setText(data.get(position).getPinyin());
                }
                listView.setVisibility(View.GONE);
                // Stores the selected row in the adapter, then invalidates it so every row redraws
                // with the new selection.
                mySpinnerAdapter.setSelectedPosition(position);
                mySpinnerAdapter.notifyDataSetInvalidated();
            }
        });
        //输入框点击列表隐藏
        edit_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
            }
        });
        //整个屏幕点击列表消失
        rel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
            }
        });
        //提交
        btn_conmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If text_please still reads "请选择", no real company was picked, so both typed
                // fields are required and sent through filling(). For example, company "A" with an
                // empty ident only shows the toast. Any other label sends the list choice through
                // choose().
                if (text_please.getText().toString().equals("请选择")) {
                    String company = edit_company.getText().toString();
                    String ident = edit_ident.getText().toString();
                    if (company.equals("") || ident.equals("")) {
                        Toast.makeText(context.getApplicationContext(), "请输入快递公司和快递标识", Toast.LENGTH_SHORT).show();
                    } else {
                        filling();
                    }
                } else {
                    choose();
                }
            }
        });

    }

    //初始化控件
    private void initView() {
        popview = LayoutInflater.from(context).inflate(R.layout.logistics_popwindow, null);
        edit_company = (EditText) popview.findViewById(R.id.edit_company);
        edit_ident = (EditText) popview.findViewById(R.id.edit_ident);
        rel_add = (RelativeLayout) popview.findViewById(R.id.rel_add);
        rel_pop_close = (RelativeLayout) popview.findViewById(R.id.rel_pop_close);
        text_please = (TextView) popview.findViewById(R.id.text_please);
        rel_all = (RelativeLayout) popview.findViewById(R.id.rel_all);
        listView = (ListView) popview.findViewById(R.id.list_company);
        btn_conmit = (Button) popview.findViewById(R.id.btn_conmit);
        imageView = (ImageView) popview.findViewById(R.id.image_right);
        image_bottom = (ImageView) popview.findViewById(R.id.image_bottom);
    }

    /**
     * Reads express.json from the app's assets as UTF-8 and appends lines without separators, so
     * line breaks are dropped. On an encoding or I/O error it returns the empty initial value. It
     * also logs the full content under the tag "TAG".
     */
    private String readTextFromSDcard() {//读取assets下的json文件，返回utf-8 String

        InputStreamReader inputReader = null;
        String Result = "";
        try {
            inputReader = new InputStreamReader(context.getAssets().open("express.json"), "UTF-8");
            BufferedReader buffReader = new BufferedReader(inputReader);
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = buffReader.readLine()) != null) {
                sb.append(line);
            }

            inputReader.close();
            buffReader.close();
            Result = sb.toString();
            Log.i("TAG", sb.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Result;
    }

    /**
     * Posts type 1, the session token, the picked hanzi as name and the current edit_ident text as
     * pinyin, so any edit made after picking is what gets sent. Code 200 closes the popup, any
     * other code toasts the server's msg, and an empty or unparsable response toasts "提交失败".
     */
    public void choose() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("type", 1));
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("name", hanzi));
        params.add(new Parameter("pinyin", edit_ident.getText().toString()));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/express_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            dismiss();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void filling() {
        // Resets the label before posting, so the popup goes back to the manual-entry state
        // whatever the server answers.
        text_please.setText("请选择");
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("type", 1));
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("name", edit_company.getText().toString()));
        params.add(new Parameter("pinyin", edit_ident.getText().toString()));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/express_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            dismiss();
                        } else {
                            // Any non-200 code shows this fixed message instead of the server's
                            // msg; an empty response or a JSON error shows nothing.
                            Toast.makeText(context.getApplicationContext(), "已经有这家快递公司了", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
}
