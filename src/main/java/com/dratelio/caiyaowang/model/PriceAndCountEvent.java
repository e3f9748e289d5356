/*
 * Carries an int count and a double price; as binary floating point, 0.1 + 0.2 is stored as
 * 0.30000000000000004.
 */
package com.dratelio.caiyaowang.model;

/**
 * 选中商品的合计价格和数量
 */
public class PriceAndCountEvent {
    private int count;
    private double price;

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
