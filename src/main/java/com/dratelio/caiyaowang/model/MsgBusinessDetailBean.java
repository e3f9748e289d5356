/*
 * Holds an int code, a message and one detail record whose DataBean subclasses the other detail
 * DataBean, so fields added there appear here.
 */
package com.dratelio.caiyaowang.model;

/**
 * 商家详情
 */
public class MsgBusinessDetailBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /** 商家详情：会员详情的各项加上联系人 */
    public static class DataBean extends MsgFactoryDetailBean.DataBean {
        /**
         * compay_username keeps that spelling; it is this subclass's only added field.
         */
        private String compay_username;

        public String getCompay_username() {
            return compay_username;
        }
    }
}
