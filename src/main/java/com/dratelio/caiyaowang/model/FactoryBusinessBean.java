/*
 * Plain data holder of six String fields, each with a getter and a setter. Setters store the
 * argument unchanged and check nothing, so a field stays null until it is set and can hold any
 * text, including an empty string.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂商营业信息
 */
public class FactoryBusinessBean {

    private String license;
    /**
     * card_image and card_image2 are separate fields, and setting one leaves the other untouched.
     */
    private String card_image;
    private String card_image2;
    private String license_image;
    private String brand_auth;
    private String trademark;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCard_image() {
        return card_image;
    }

    public void setCard_image(String card_image) {
        this.card_image = card_image;
    }

    public String getCard_image2() {
        return card_image2;
    }

    public void setCard_image2(String card_image2) {
        this.card_image2 = card_image2;
    }

    public String getLicense_image() {
        return license_image;
    }

    public void setLicense_image(String license_image) {
        this.license_image = license_image;
    }

    public String getBrand_auth() {
        return brand_auth;
    }

    public void setBrand_auth(String brand_auth) {
        this.brand_auth = brand_auth;
    }

    public String getTrademark() {
        return trademark;
    }

    public void setTrademark(String trademark) {
        this.trademark = trademark;
    }
}
