// Stand-in for com.haibin.calendarview.Calendar of the CalendarView library (com.haibin:calendarview),
// which no registry here serves: one day, with the month counted from 1. Only the members the app calls.
package com.haibin.calendarview;

public class Calendar {

    private final int year;
    private final int month;
    private final int day;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
