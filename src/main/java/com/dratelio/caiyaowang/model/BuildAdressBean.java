package com.dratelio.caiyaowang.model;

/**
 * 收货地址详情
 */
public class BuildAdressBean {
}
