/*
 * Holds an int oid, a String order_sn, a long c_time and a String photo, with plain accessors and
 * no checks. Unset Strings read null and unset numbers read 0.
 */
package com.dratelio.caiyaowang.model;

public class VoucherBean {

    private int oid;
    private String order_sn;
    private long c_time;
    private String photo;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(int c_time) {
        this.c_time = c_time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
