/*
 * Extends the inherited drug record with a discount, a group-buy count and price, sales, a scale
 * and a start time, each stored by a plain setter.
 */
package com.dratelio.caiyaowang.model;

/**
 * 秒杀药品：药品记录加上折扣、团购、销量和开始时间
 */
public class Drug extends FootPrint {
    /**
     * discount is a double while team_price is a string, so combining them means parsing
     * team_price first.
     */
    private double discount;
    private int team_num;
    private String team_price;
    private int sell;
    private int scale;
    /**
     * begin_time is a long, wide enough for a millisecond timestamp; its unit is not fixed here.
     */
    private long begin_time;

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setTeam_num(int team_num) {
        this.team_num = team_num;
    }

    public void setTeam_price(String team_price) {
        this.team_price = team_price;
    }

    public int getSell() {
        return sell;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }
}
