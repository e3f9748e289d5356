/*
 * Mutable holder of thirteen fields: nine ints, a double amount, a String effect, a long c_time
 * and an Object u_time. Every accessor reads or writes its field directly without checks. Unset
 * ints and the double read 0, and effect and u_time read null, so a missing value looks the same
 * as a real zero.
 */
package com.dratelio.caiyaowang.model;

/**
 * 钱包详情
 */
public class PocketDetails {

    private int id;
    private int uid;
    private int u_type;
    /**
     * amount is a double, so it holds a binary approximation of decimal values, and sums such as
     * 0.1 + 0.2 may need rounding before display.
     */
    private double amount;
    private String effect;
    private long c_time;
    /**
     * u_time is typed Object, so it can be null or any type, and a reader must check its runtime
     * type before casting.
     */
    private Object u_time;
    private int from;
    /**
     * is_del is a plain int, and nothing here limits it to particular values.
     */
    private int is_del;
    private int did;
    private int d_type;
    private int oid;
    private int o_type;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public Object getU_time() {
        return u_time;
    }

    public void setU_time(Object u_time) {
        this.u_time = u_time;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getD_type() {
        return d_type;
    }

    public void setD_type(int d_type) {
        this.d_type = d_type;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getO_type() {
        return o_type;
    }

    public void setO_type(int o_type) {
        this.o_type = o_type;
    }
}
