/*
 * Adds a mutable name to the inherited rebate fields, null until setName is called.
 */
package com.dratelio.caiyaowang.model;

/**
 * 产品返利：与会员返利同一形状，加上产品名
 */
public class ProductRebateBean extends MsgFactoryVip {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
