/*
 * Lets the user choose a date in a DatePickerDialog and shows it in tv_date as a zero-padded
 * year-month-day string. selectDate holds the last choice; each button tap parses it into year,
 * month and day with DateUtil.getDateForString and opens the dialog positioned there. The dialog
 * cannot go past today.
 */
package com.dratelio.caiyaowang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;

import java.util.List;

/**
 * @Description 日期弹窗
 */

public class TestActivity extends AppCompatActivity {

    private Button btn_select_date; // 日期选择按钮
    private String selectDate = "1990-01-01"; // 显示选择的日期，默认为1990-01-01
    private TextView tv_date; // 接收选择的日期
    private Dialog dateDialog;//选择日期对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
        bindClick();
    }

    private void initView() {
        btn_select_date = (Button) findViewById(R.id.btn_select_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
    }

    private void bindClick() {
        btn_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current selectDate makes the dialog reopen on the last picked date,
                // or on the default before any pick.
                showDateDialog(DateUtil.getDateForString(selectDate));
            }
        });
    }

    /**
     * showDateDialog(显示日期弹窗)
     */

    private void showDateDialog(List<Integer> list) {
        // The parsed year, month and day are each passed minus one, so the default 1990-01-01
        // reaches the builder as 1989, 0 and 0.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(TestActivity.this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Month and day below 10 get a leading zero, so {1990, 3, 7} becomes "1990-03-07"
                // while 12 stays "12".
                selectDate = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                tv_date.setText(selectDate);
            }
            // Cancelling leaves selectDate and tv_date unchanged.
            @Override
            public void onCancel() {
            }
        }).setSelectYear(list.get(0) - 1)
                .setSelectMonth(list.get(1) - 1)
                .setSelectDay(list.get(2) - 1);
        // Caps the picker at today: the year comes from getYear, month and day from parts 1 and 2
        // of today's parsed string.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        // A new dialog is built on every tap and replaces the one held in dateDialog.
        dateDialog = builder.create();
        dateDialog.show();
    }
}
