/*
 * Holds a name, a sum and a time: MsgOrdinaryBean's fields without the order number, though the
 * two types share no parent.
 */
package com.dratelio.caiyaowang.model;

/**
 * 普采订单明细
 */
public class OrdinaryDetail {
    private String name;
    private String sum;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
