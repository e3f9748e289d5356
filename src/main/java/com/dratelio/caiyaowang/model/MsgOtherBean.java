/*
 * Holds a name, goods name and spec, an int buy_num and an order amount. Two trading-record types
 * extend it unchanged, so a field renamed here renames theirs.
 */
package com.dratelio.caiyaowang.model;

/**
 * 其它订单：商家、药品、规格、数量、金额
 */
public class MsgOtherBean {
    private String name;
    private String goods_name;
    private String goods_spec;
    private int buy_num;
    /**
     * order_amount is not derived from buy_num: buy_num 3 with "30.00" is only stored, never
     * checked.
     */
    private String order_amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }
}
