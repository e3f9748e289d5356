/*
 * Mutable data holder with a name, six named price Strings, cost, sell and profit Strings, a long
 * c_time and an int buy_num. Every accessor reads or writes its field directly, so nothing is
 * computed, validated or kept consistent here. A caller that changes one figure must update any
 * related ones itself.
 */
package com.dratelio.caiyaowang.model;

/**
 * 购物车数据
 */
public class FactoryShoppingData {

    private String name;
    /**
     * Prices are kept as Strings, so any arithmetic needs parsing first; a null or non-numeric
     * value fails at that parse, not here.
     */
    private String direct_price;
    private String group_price;
    private String spelling_price;
    private String worry_price;
    private String special_price;
    private String help_price;
    /**
     * c_time reads 0 when it is never set.
     */
    private long c_time;
    /**
     * buy_num defaults to 0 and accepts negative values, because no range is enforced.
     */
    private int buy_num;
    private String cost_price;
    private String sell_price;
    /**
     * profit is stored, not derived: setting cost_price to "8" and sell_price to "10" leaves
     * profit unchanged rather than "2", so a caller must also set it.
     */
    private String profit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirect_price() {
        return direct_price;
    }

    public void setDirect_price(String direct_price) {
        this.direct_price = direct_price;
    }

    public String getGroup_price() {
        return group_price;
    }

    public void setGroup_price(String group_price) {
        this.group_price = group_price;
    }

    public String getSpelling_price() {
        return spelling_price;
    }

    public void setSpelling_price(String spelling_price) {
        this.spelling_price = spelling_price;
    }

    public String getWorry_price() {
        return worry_price;
    }

    public void setWorry_price(String worry_price) {
        this.worry_price = worry_price;
    }

    public String getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(String special_price) {
        this.special_price = special_price;
    }

    public String getHelp_price() {
        return help_price;
    }

    public void setHelp_price(String help_price) {
        this.help_price = help_price;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
