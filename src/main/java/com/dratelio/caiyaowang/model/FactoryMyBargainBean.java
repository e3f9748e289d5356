/*
 * Mutable bean for one bargaining order. It holds buyer name and avatar, product name and image, a
 * quantity, three price strings, an agree flag and a creation time.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家议价订单
 */
public class FactoryMyBargainBean {
    /**
     * id is the int key; order_sn holds the order number as text.
     */
    private int id;
    private String order_sn;
    private String username;
    private String userhead;
    private String goods_name;
    private String thumb;
    /**
     * buy_num is an int quantity defaulting to 0. A line total must parse the price string first;
     * for example, sell_price "12.50" with buy_num 3 gives 37.50.
     */
    private int buy_num;
    /**
     * sell_price, talking_price and tmp_price are three separate strings. None is derived from
     * another here, so updating one leaves the others unchanged.
     */
    private String sell_price;
    private String talking_price;
    private String tmp_price;
    /**
     * is_agree is an int rather than a boolean, so any value is accepted; it is 0 when unset.
     */
    private int is_agree;
    private long c_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public String getTmp_price() {
        return tmp_price;
    }

    public void setTmp_price(String tmp_price) {
        this.tmp_price = tmp_price;
    }

    public int getIs_agree() {
        return is_agree;
    }

    public void setIs_agree(int is_agree) {
        this.is_agree = is_agree;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }
}
