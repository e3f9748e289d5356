/*
 * Adds two ints, sell and sid, to the inherited record; both read 0 until set, and neither is
 * checked against stock.
 */
package com.dratelio.caiyaowang.model;

/**
 * 统采药品：药品记录加上已拼数量和商家
 */
public class UnifiedToBuyDrug extends FootPrint {
    private int sell;
    private int sid;

    public int getSell() {
        return sell;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
