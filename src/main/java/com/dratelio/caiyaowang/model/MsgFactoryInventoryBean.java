/*
 * One inventory row: a name and three int counts. stock is stored, not computed from intonum and
 * sell, so e.g. intonum 10 and sell 4 can sit beside any stock value.
 */
package com.dratelio.caiyaowang.model;

/**
 * 库存数据
 */
public class MsgFactoryInventoryBean {
    private String name;
    private int intonum;
    private int sell;
    private int stock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIntonum() {
        return intonum;
    }

    public void setIntonum(int intonum) {
        this.intonum = intonum;
    }

    public int getSell() {
        return sell;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
