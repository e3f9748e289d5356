package com.dratelio.caiyaowang.utils;

/**
 * Same check as StringUtil, under the name some adapters import.
 */
public class StringUtils {

    /** True for null, "" or only blanks. */
    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }
}
