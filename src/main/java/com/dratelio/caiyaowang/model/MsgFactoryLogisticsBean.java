package com.dratelio.caiyaowang.model;

/**
 * 厂家的其它订单物流消息（与会员的同一形状）
 */
public class MsgFactoryLogisticsBean extends MsgLogisticsBean {
}
