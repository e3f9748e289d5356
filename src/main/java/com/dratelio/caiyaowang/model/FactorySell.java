/*
 * Mutable bean for one sales row, extended unchanged by FactorySellBean.
 */
package com.dratelio.caiyaowang.model;

/**
 * 销售数据：产品名、销量、库存、合计
 */
public class FactorySell {
    private String name;
    private int sell;
    private int stock;
    /**
     * sum is stored rather than computed from sell and stock, so it can disagree with them when
     * they are set separately.
     */
    private int sum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
