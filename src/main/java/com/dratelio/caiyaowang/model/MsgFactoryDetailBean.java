/*
 * Holds an int code, a message and a detail record. Its DataBean sits between a business-info
 * parent and the business-detail DataBean, so a field added here reaches that reply too.
 */
package com.dratelio.caiyaowang.model;

/**
 * 会员详情
 */
public class MsgFactoryDetailBean {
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

    /** 营业信息（营业执照、品牌认证书等）加上头像、名称、电话、地址 */
    public static class DataBean extends FactoryBusinessBean {
        /**
         * With only getters, these four are set by reflection and stay null when missing.
         */
        private String logo;
        private String name;
        private String mobile;
        private String company_addr;

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCompany_addr() {
            return company_addr;
        }
    }
}
