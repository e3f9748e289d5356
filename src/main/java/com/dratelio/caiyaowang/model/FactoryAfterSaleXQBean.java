/*
 * Wraps one after-sale detail reply: an int code, a message and a DataBean. The DataBean carries
 * every list-item field inherited from FactoryAftersaleBean plus seven read-only detail fields.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家售后（退款）详情
 */
public class FactoryAfterSaleXQBean {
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

    /** 售后列表项的各项加上下单时间、订单状态、退款原因和理由、申请人电话、支付类型、金额 */
    public static class DataBean extends FactoryAftersaleBean {
        private long o_time;
        private int order_status;
        /**
         * reason_id is an int while ChooseCaseBean ids are strings, so matching a reason needs a
         * conversion.
         */
        private int reason_id;
        private String note;
        private String user_call;
        private int is_online;
        /**
         * sum is a string, unlike the long time and int status beside it, so parse it before
         * arithmetic.
         */
        private String sum;

        public long getO_time() {
            return o_time;
        }

        public int getOrder_status() {
            return order_status;
        }

        public int getReason_id() {
            return reason_id;
        }

        public String getNote() {
            return note;
        }

        public String getUser_call() {
            return user_call;
        }

        public int getIs_online() {
            return is_online;
        }

        public String getSum() {
            return sum;
        }
    }
}
