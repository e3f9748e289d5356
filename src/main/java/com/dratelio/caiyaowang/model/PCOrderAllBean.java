/*
 * Adds common_price as text, an int stock and an int num. num and stock are independent:
 * setNum(12) with stock 10 is accepted, so any limit is the caller's to enforce.
 */
package com.dratelio.caiyaowang.model;

/**
 * 全部药品（普采）：药品加上普采价、库存和选购数量
 */
public class PCOrderAllBean extends OrderAllBean {
    private String common_price;
    private int stock;
    private int num;

    public String getCommon_price() {
        return common_price;
    }

    public void setCommon_price(String common_price) {
        this.common_price = common_price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
