package com.dratelio.caiyaowang.model;

/**
 * 厂家售后的其它订单（同一接口 business_order 的订单）
 */
public class FactoryAfterSaleOtherBean extends FactoryOtherBean {
}
