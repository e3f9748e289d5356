/*
 * Holds a nickname, an int order_amount and a double back_money, each read and written directly
 * with no checks. The numbers read 0 when unset, and the nickname reads null.
 */
package com.dratelio.caiyaowang.model;

public class MsgFactoryVip {

    private String nickname;
    private int order_amount;
    private double back_money;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(int order_amount) {
        this.order_amount = order_amount;
    }

    public double getBack_money() {
        return back_money;
    }

    public void setBack_money(double back_money) {
        this.back_money = back_money;
    }
}
