/*
 * Formats millisecond timestamps with a pattern and gives today's weekday and month-day in
 * Chinese, in the device's default time zone.
 */
package com.dratelio.caiyaowang.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** 毫秒时间戳按pattern格式化 */
    public static String getDateToString(long milliseconds, String pattern) {
        // Builds a new formatter on every call, with no formatter shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milliseconds));
    }

    /** 今天是星期几，如"星期一" */
    public static String getWeek() {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this
        // Sunday-first array.
        return weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 今天的月日，如"12月17日" */
    public static String getMonthDate() {
        return getDateToString(System.currentTimeMillis(), "M月d日");
    }
}
