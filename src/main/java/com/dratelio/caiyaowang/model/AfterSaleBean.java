package com.dratelio.caiyaowang.model;

/**
 * 售后订单（与订单同一形状）
 */
public class AfterSaleBean extends OrderProcessed {
}
