package com.dratelio.caiyaowang.model;

/**
 * 厂家售后的普采订单（同一接口 business_common 的普采订单）
 */
public class FactoryAfterSalePCBean extends FactoryCommonOrder {
}
