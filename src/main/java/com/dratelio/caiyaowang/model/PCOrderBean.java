/*
 * One ordinary order as a mutable bean with ids, business display data, a total, a time, two
 * status ints, express_num and a note; accessors do no checking.
 */
package com.dratelio.caiyaowang.model;

/**
 * 普采订单
 */
public class PCOrderBean {
    private int id;
    private String ordernum;
    private String name;
    private String logo;
    /**
     * sum is text and is not computed from any items here; parse it before adding, since "12.5"
     * plus "7.5" as strings gives "12.57.5".
     */
    private String sum;
    private long time;
    /**
     * status and pay_status are separate ints, both 0 when unset, and no pairing between them is
     * enforced.
     */
    private int status;
    private int pay_status;
    /**
     * express_num and order_tip stay null until set, so check before display.
     */
    private String express_num;
    private String order_tip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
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
}
