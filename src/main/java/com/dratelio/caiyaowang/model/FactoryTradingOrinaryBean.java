package com.dratelio.caiyaowang.model;

/**
 * 厂家普采交易记录（record type 2）：与普采订单同一形状
 */
public class FactoryTradingOrinaryBean extends MsgOrdinaryBean {
}
