/*
 * Mutable bean for one help-purchase order. It holds two int ids, a user name, avatar, licence, a
 * photo list, a creation time and a status.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 厂家帮采订单
 */
public class FactoryAllOrder {
    /**
     * hid and mid are separate ints set independently, and no check ties them together.
     */
    private int hid;
    private int mid;
    private String username;
    private String photo;
    private String license;
    /**
     * setPhotos keeps the passed list itself, so later changes to it show through getPhotos; null
     * stays null.
     */
    private List<String> photos;
    private long c_time;
    /**
     * status is an int with no range enforced here, and it defaults to 0.
     */
    private int status;

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
