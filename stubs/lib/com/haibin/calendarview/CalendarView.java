// Stand-in for com.haibin.calendarview.CalendarView of the CalendarView library (com.haibin:calendarview),
// which no registry here serves. Built on the framework's android.widget.CalendarView: a tapped day is
// reported as picked, with the year and month changes it brings; like the library, setting the date
// listener reports the day already selected (isClick false). Only the members the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarView extends android.widget.CalendarView {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnDateLongClickListener {
        void onDateLongClick(Calendar calendar);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private int shownYear;
    private int shownMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        shownYear = today.get(java.util.Calendar.YEAR);
        shownMonth = today.get(java.util.Calendar.MONTH) + 1;
        setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                month++;
                if (year != shownYear && yearChangeListener != null) {
                    yearChangeListener.onYearChange(year);
                }
                if ((year != shownYear || month != shownMonth) && monthChangeListener != null) {
                    monthChangeListener.onMonthChange(year, month);
                }
                shownYear = year;
                shownMonth = month;
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(new Calendar(year, month, dayOfMonth), true);
                }
            }
        });
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
        java.util.Calendar selected = java.util.Calendar.getInstance();
        selected.setTimeInMillis(getDate());
        listener.onDateSelected(new Calendar(selected.get(java.util.Calendar.YEAR),
                selected.get(java.util.Calendar.MONTH) + 1, selected.get(java.util.Calendar.DAY_OF_MONTH)), false);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /**
     * The framework widget has no long press on a day, so this listener is never called.
     */
    public void setOnDateLongClickListener(OnDateLongClickListener listener, boolean preventLongPressedSelected) {
    }

    /**
     * The framework widget only ever shows its month view, so the view never changes and this
     * listener is never called.
     */
    public void setOnViewChangeListener(OnViewChangeListener listener) {
    }
}
