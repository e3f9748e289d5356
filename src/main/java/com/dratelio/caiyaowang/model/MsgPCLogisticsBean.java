/*
 * Holds four Strings: name, kdname, ordernum and address. Unlike the other logistics bean it uses
 * ordernum instead of order_sn and has no quantity; the factory-side PC bean extends it unchanged.
 */
package com.dratelio.caiyaowang.model;

/**
 * 普采订单物流消息
 */
public class MsgPCLogisticsBean {
    private String name;
    private String kdname;
    private String ordernum;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKdname() {
        return kdname;
    }

    public void setKdname(String kdname) {
        this.kdname = kdname;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
