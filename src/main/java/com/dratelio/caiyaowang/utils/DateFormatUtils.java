/*
 * Formats the current time for refresh labels and turns a number of seconds into
 * hours:minutes:seconds.
 */
package com.dratelio.caiyaowang.utils;

import java.util.Locale;

/**
 * 时间格式化
 */
public class DateFormatUtils {

    /** 当前时间，用作下拉刷新的刷新时间 */
    public static String getCurrentTimeTwo() {
        return DateUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /** 秒数转为"时:分:秒"，各两位 */
    public static String change(long seconds) {
        // For example, 3725 gives "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
