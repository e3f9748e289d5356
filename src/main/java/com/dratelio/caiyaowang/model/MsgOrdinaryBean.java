/*
 * Holds a name, an order number, a sum and a time. Two trading-record types extend it with nothing
 * added, so its fields define their shape.
 */
package com.dratelio.caiyaowang.model;

/**
 * 普采订单：商家、订单号、合计、时间
 */
public class MsgOrdinaryBean {
    private String name;
    private String ordernum;
    /**
     * sum is text; parse it before adding totals.
     */
    private String sum;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
