package com.dratelio.caiyaowang.model;

/**
 * 销售数据（sell_data）
 */
public class FactorySellBean extends FactorySell {
}
