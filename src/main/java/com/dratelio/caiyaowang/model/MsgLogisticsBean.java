/*
 * Holds a name, an int buy_num, kdname, order_sn and an address for one order. The factory-side
 * logistics bean extends it without additions, so changes here change both.
 */
package com.dratelio.caiyaowang.model;

/**
 * 其它订单物流消息
 */
public class MsgLogisticsBean {
    private String name;
    /**
     * buy_num reads 0 when unset; order_sn as a String keeps leading zeros.
     */
    private int buy_num;
    private String kdname;
    private String order_sn;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getKdname() {
        return kdname;
    }

    public void setKdname(String kdname) {
        this.kdname = kdname;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
