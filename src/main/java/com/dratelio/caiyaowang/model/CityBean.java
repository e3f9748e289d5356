/*
 * Mutable city bean whose getTarget override hands the city name to the base class.
 */
package com.dratelio.caiyaowang.model;

/**
 * 城市：按城市名的拼音建立索引
 */
public class CityBean extends BaseIndexPinyinBean {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns city unchanged, including null, so setCity must run before anything reads the
     * target.
     */
    @Override
    public String getTarget() {
        return city;
    }
}
