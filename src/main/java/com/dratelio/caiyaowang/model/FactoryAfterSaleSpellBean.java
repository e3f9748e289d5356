package com.dratelio.caiyaowang.model;

/**
 * 厂家售后的拼采订单（同一接口 business_spell_detail 的订单）
 */
public class FactoryAfterSaleSpellBean extends FactorySpellOrder2 {
}
