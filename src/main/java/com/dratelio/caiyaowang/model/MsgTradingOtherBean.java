package com.dratelio.caiyaowang.model;

/**
 * 普采交易记录（transaction_record type 2）：与普采订单同一形状
 */
public class MsgTradingOtherBean extends MsgOrdinaryBean {
}
