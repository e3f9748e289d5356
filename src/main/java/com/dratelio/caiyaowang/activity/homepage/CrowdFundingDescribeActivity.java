/*
 * Shows the crowdfunding description screen with the title 众筹描述. The description EditText is set
 * up as a top-aligned, multi-line box whose text wraps instead of scrolling sideways. No click
 * handling is attached, because bindclick is never called from onCreate.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class CrowdFundingDescribeActivity extends BaseActivity {
    private MyTitleLayout mytitle;
    private EditText et_fund_discribe_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_discribe);
        initView();
    }
    private void initView() {
        mytitle = (MyTitleLayout) findViewById(R.id.my_title);
        // The field must be looked up before the four calls below, which change only how it lays
        // out and accepts text, not its content.
        et_fund_discribe_detail = (EditText) findViewById(R.id.et_fund_discribe_detail);
        //设置EditText的显示方式为多行文本输入
        et_fund_discribe_detail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        //文本显示的位置在EditText的最上方
        et_fund_discribe_detail.setGravity(Gravity.TOP);
        //改变默认的单行模式
        et_fund_discribe_detail.setSingleLine(false);
        //水平滚动设置为False
        et_fund_discribe_detail.setHorizontallyScrolling(false);
        mytitle.setTitle("众筹描述");


    }

    private void bindclick() {
    }


}
