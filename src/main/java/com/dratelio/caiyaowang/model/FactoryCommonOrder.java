/*
 * Mutable bean for one ordinary purchase order seen by the manufacturer. It holds the order number
 * and total, a time, order and payment status, buyer nickname, consignee contact and address, and
 * shipping details. FactoryAfterSalePCBean extends it unchanged.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家普采订单
 */
public class FactoryCommonOrder {
    /**
     * oid is the int key while ordernum is the order number as text, so keep them apart when
     * looking orders up.
     */
    private int oid;
    private String ordernum;
    /**
     * sum is a string, so totals must be parsed before arithmetic; it is null when unset.
     */
    private String sum;
    /**
     * time is a long with no unit stated here, and its name differs from the c_time used in the
     * other order beans.
     */
    private long time;
    /**
     * status and pay_status are separate ints, both 0 when unset, and nothing here keeps them
     * consistent.
     */
    private int status;
    private int pay_status;
    private String nickname;
    private String mobile;
    private String name;
    private String address;
    private String area;
    /**
     * express_num and order_tip stay null until set.
     */
    private String express_num;
    private String order_tip;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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
