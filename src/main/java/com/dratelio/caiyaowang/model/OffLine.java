/*
 * Holds an int code and bank, bankcard and call strings, set only by reflection; bankcard as text
 * keeps leading zeros and long digit runs.
 */
package com.dratelio.caiyaowang.model;

/**
 * 线下支付的收款信息
 */
public class OffLine {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bank;
        private String bankcard;
        private String call;

        public String getBank() {
            return bank;
        }

        public String getBankcard() {
            return bankcard;
        }

        public String getCall() {
            return call;
        }
    }
}
