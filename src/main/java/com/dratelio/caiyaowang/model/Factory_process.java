/*
 * Holds a String code, a message and a nested name, mobile, address and area; with no setters,
 * fields are set only by reflection and stay null if absent, and code, unlike the int codes
 * elsewhere, needs equals.
 */
package com.dratelio.caiyaowang.model;

/**
 * 帮采订单处理的应答
 */
public class Factory_process {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String mobile;
        private String address;
        private String area;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }
    }
}
