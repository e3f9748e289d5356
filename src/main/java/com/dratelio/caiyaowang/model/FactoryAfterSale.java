package com.dratelio.caiyaowang.model;

/**
 * 工厂售后服务
 */
public class FactoryAfterSale {
}
