/*
 * Mutable, Serializable product bean holding two ids, a name, a description, an approval number, a
 * price string, sales and stock counts and two int flags.
 */
package com.dratelio.caiyaowang.model;

import java.io.Serializable;

/**
 * 厂家产品（business_goods type 2，普通产品）
 */
public class FactoryProductGeneral implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
     * removing fields here or in FactoryProduct changes it and stops older serialized copies from
     * being read.
     */
    private int gid;
    /**
     * cid is a string while gid is an int, so compare each in its own type.
     */
    private String cid;
    private String name;
    private String desc;
    private String approval_number;
    /**
     * price is a string, so parse it before arithmetic; it is null when unset.
     */
    private String price;
    /**
     * sell and stock are plain ints with no check, so negative values are stored as given.
     */
    private int sell;
    private int stock;
    /**
     * is_sale and is_check are int flags that default to 0 and accept any value.
     */
    private int is_sale;
    private int is_check;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getApproval_number() {
        return approval_number;
    }

    public void setApproval_number(String approval_number) {
        this.approval_number = approval_number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSell() {
        return sell;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(int is_sale) {
        this.is_sale = is_sale;
    }

    public int getIs_check() {
        return is_check;
    }

    public void setIs_check(int is_check) {
        this.is_check = is_check;
    }
}
