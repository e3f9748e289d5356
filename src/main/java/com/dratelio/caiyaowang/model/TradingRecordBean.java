package com.dratelio.caiyaowang.model;

/**
 * 其它交易记录（transaction_record type 1）：与其它订单同一形状
 */
public class TradingRecordBean extends MsgOtherBean {
}
