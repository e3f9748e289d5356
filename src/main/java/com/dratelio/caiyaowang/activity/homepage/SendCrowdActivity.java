/*
 * Shows a form of shop, product, approval and quantity fields with a deadline row. Tapping that
 * row opens a date picker that starts at selectDate and allows dates up to one year ahead. The
 * chosen date is written back to selectDate and tv_about_date. The text fields are only looked up,
 * and onClick acts only on the deadline row.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;

import java.util.List;

public class SendCrowdActivity extends BaseActivity implements View.OnClickListener
{
    private Button btn_begin;
    private EditText edit_shop_name, edit_production_name, edit_ratify;
    private EditText edit_medcine_name, edit_yuan_num, edit_he_num;
    private RelativeLayout rel_abort_date, rel_cword_about;
    private TextView tv_about_date;
    /**
     * Kept as year-month-day with the month and day zero-padded, which is the form passed to
     * DateUtil.getDateForString when the picker opens again.
     */
    private String selectDate = "1990-01-01";

    private Dialog dateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_crowd);
        initView();
        onBindClick();
    }

    private void initView()
    {
        edit_shop_name = (EditText) findViewById(R.id.edit_shop_name);
        edit_production_name = (EditText) findViewById(R.id.edit_production_name);
        edit_ratify = (EditText) findViewById(R.id.edit_ratify);
        edit_medcine_name = (EditText) findViewById(R.id.edit_medcine_name);
        edit_yuan_num = (EditText) findViewById(R.id.edit_yuan_num);
        rel_abort_date = (RelativeLayout) findViewById(R.id.rel_abort_date);
        rel_cword_about = (RelativeLayout) findViewById(R.id.rel_cword_about);
        edit_he_num = (EditText) findViewById(R.id.edit_he_num);
        btn_begin = (Button) findViewById(R.id.btn_begin);
        tv_about_date = (TextView) findViewById(R.id.tv_about_date);
    }

    private void onBindClick()
    {
        rel_abort_date.setOnClickListener(this);
        rel_cword_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rel_abort_date:
                // Opens the picker again at the last chosen date, or at the default if none has
                // been chosen yet.
                showDateDialog(DateUtil.getDateForString(selectDate));
                break;
        }
    }

    private void showDateDialog(List<Integer> mDataList)
    {
        DatePickerDialog.Builder dateBuilder = new DatePickerDialog.Builder(this);
        // The picker starts at the year, month and day parsed from the list, each passed one lower
        // than its value.
        dateBuilder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(int[] values)
            {
                // Months and days below 10 get a leading zero, so month 3 becomes "03" while 12
                // stays "12".
                selectDate = values[0] + "-"
                        + (values[1] > 9 ? values[1] : ("0" + values[1])) + "-"
                        + (values[2] > 9 ? values[2] : ("0" + values[2]));
                tv_about_date.setText(selectDate);
            }

            @Override
            public void onCancel()
            {

            }
        }).setSelectYear(mDataList.get(0) - 1).setSelectMonth(mDataList.get(1) - 1).setSelectDay(mDataList.get(2) - 1);
        dateBuilder.setMaxYear(DateUtil.getYear() + 1); // 截止日期：最晚为一年后的今天
        // The month and day limits come from today's date, parsed the same way as selectDate.
        dateBuilder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        dateBuilder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = dateBuilder.create();
        dateDialog.show();
    }
}
