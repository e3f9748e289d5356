/*
 * Holds the synchronous Alipay pay result as one nested object. The amount and both trade numbers
 * are reached through getAlipay_trade_app_pay_response, which returns null until that field is
 * filled.
 */
package com.dratelio.caiyaowang.model;

/**
 * 支付宝同步返回的结果
 */
public class AliPaySuccessBean {
    private AlipayTradeAppPayResponseBean alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponseBean getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class AlipayTradeAppPayResponseBean {
        /**
         * The amount and the trade numbers are all strings, so total_amount must be parsed before
         * any arithmetic.
         */
        private String total_amount;
        private String out_trade_no;
        private String trade_no;

        public String getTotal_amount() {
            return total_amount;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getTrade_no() {
            return trade_no;
        }
    }
}
