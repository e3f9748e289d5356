/*
 * Mutable after-sale list item that adds refund, goods, buyer and shipping fields to
 * FactoryAfterSale. FactoryAfterSaleXQBean.DataBean extends it for the detail view, so any field
 * added here appears there too.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家售后（退款）列表项（即 FactoryAfterSale 工厂售后服务）
 */
public class FactoryAftersaleBean extends FactoryAfterSale {
    /**
     * rid and from are plain ints with no range check, and each defaults to 0 when unset.
     */
    private int rid;
    private int from;
    private String goods_name;
    private String thumb;
    private int buy_num;
    /**
     * express_num and order_tip are free-form strings that stay null until set.
     */
    private String express_num;
    private String order_tip;
    private String ordernum;
    /**
     * refund_amount is a string, so compare or add amounts only after parsing; null means it was
     * never set.
     */
    private String refund_amount;
    /**
     * c_time is a long with no unit fixed here, so format it the same way as the other long times
     * in these beans.
     */
    private long c_time;
    /**
     * user_photo is stored as given, so both empty and null pass through unchanged.
     */
    private String user_name;
    private String user_photo;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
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

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public String getOrder_tip() {
        return order_tip;
    }

    public void setOrder_tip(String order_tip) {
        this.order_tip = order_tip;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }
}
