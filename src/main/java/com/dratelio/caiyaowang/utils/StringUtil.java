/*
 * Checks strings for null or blank, with isEmpty defined as the trimmed isNotEmpty negated.
 */
package com.dratelio.caiyaowang.utils;

/**
 * 字符串判断
 */
public class StringUtil {

    /** null、空串或只有空白时为true */
    public static boolean isEmpty(String s) {
        return !isNotEmpty(s, true);
    }

    /** trim为true时先去掉两端空白再判断 */
    public static boolean isNotEmpty(String s, boolean trim) {
        if (s == null) {
            return false;
        }
        // With trim false, " " counts as not empty.
        return (trim ? s.trim() : s).length() > 0;
    }
}
