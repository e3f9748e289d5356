package com.dratelio.caiyaowang.model;

/**
 * 厂家其它交易记录（record type 1）：与其它订单同一形状
 */
public class FactoryTradingRecord extends MsgOtherBean {
}
