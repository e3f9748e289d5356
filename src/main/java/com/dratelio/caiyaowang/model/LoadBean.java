/*
 * Holds only a String code and message, null unless set by reflection.
 */
package com.dratelio.caiyaowang.model;

/**
 * 证件上传的应答
 */
public class LoadBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
