/*
 * One bargaining entry: a name, gname, an int buy_num and two prices kept as text.
 */
package com.dratelio.caiyaowang.model;

/**
 * 我的议价
 */
public class MybagainBean {
    private String name;
    private String gname;
    private int buy_num;
    /**
     * Nothing here compares the prices; a caller comparing talking_price with sell_price must
     * parse both, since as strings "8.5" sorts after "10".
     */
    private String sell_price;
    private String talking_price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getTalking_price() {
        return talking_price;
    }

    public void setTalking_price(String talking_price) {
        this.talking_price = talking_price;
    }
}
