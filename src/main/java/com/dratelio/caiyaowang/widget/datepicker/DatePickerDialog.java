package com.dratelio.caiyaowang.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;

import java.util.Calendar;

/**
 * Dialog with year, month and day wheels. The Builder takes the date shown first as indexes
 * (year - 1, month - 1, day - 1) and the latest date that can be picked; OK reports
 * {year, month, day} with month and day counted from 1, cancel (button or back) reports onCancel.
 */
public class DatePickerDialog extends Dialog {

    private static final int FIRST_YEAR = 1900;

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private DatePickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear, selectMonth, selectDay;
        private int maxYear, maxMonth, maxDay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Index of the year shown first: year - 1. */
        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        /** Index of the month shown first: month - 1. */
        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        /** Index of the day shown first: day - 1. */
        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /** Last month (1-12) that can be picked in the max year. */
        public Builder setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
            return this;
        }

        /** Last day that can be picked in the max year's max month. */
        public Builder setMaxDay(int maxDay) {
            this.maxDay = maxDay;
            return this;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            dialog.setContentView(R.layout.dialog_picker);
            ((TextView) dialog.findViewById(R.id.tv_picker_title)).setText("选择日期");
            final NumberPicker year = (NumberPicker) dialog.findViewById(R.id.np_first);
            final NumberPicker month = (NumberPicker) dialog.findViewById(R.id.np_second);
            final NumberPicker day = (NumberPicker) dialog.findViewById(R.id.np_third);
            year.setMinValue(FIRST_YEAR);
            year.setMaxValue(maxYear);
            year.setValue(selectYear + 1);
            month.setMinValue(1);
            day.setMinValue(1);
            fitRanges(year, month, day);
            month.setValue(selectMonth + 1);
            fitRanges(year, month, day);
            day.setValue(selectDay + 1);
            NumberPicker.OnValueChangeListener refit = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitRanges(year, month, day);
                }
            };
            year.setOnValueChangedListener(refit);
            month.setOnValueChangedListener(refit);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    listener.onCancel();
                }
            });
            dialog.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDateSelected(new int[]{year.getValue(), month.getValue(), day.getValue()});
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * Months run to 12, or to the max month in the max year; days run to the month's length,
         * or to the max day in the max year's max month. A value past its new end moves back to it.
         */
        private void fitRanges(NumberPicker year, NumberPicker month, NumberPicker day) {
            month.setMaxValue(year.getValue() == maxYear ? maxMonth : 12);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year.getValue(), month.getValue() - 1, 1);
            boolean lastMonth = year.getValue() == maxYear && month.getValue() == maxMonth;
            day.setMaxValue(lastMonth ? maxDay : calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }
}
