/*
 * Validates user input strings; a null phone number is rejected rather than thrown on, and
 * matches() must fit the whole string.
 */
package com.dratelio.caiyaowang.utils;

/**
 * 输入校验
 */
public class ValidateHelper {

    /** 中国大陆手机号：1开头的11位数字 */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
