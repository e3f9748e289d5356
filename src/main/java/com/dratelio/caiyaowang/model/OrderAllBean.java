/*
 * One product entry: an int goods_id, a name and a thumb. PCOrderAllBean extends it, so these
 * fields are shared with that list.
 */
package com.dratelio.caiyaowang.model;

/**
 * 全部药品
 */
public class OrderAllBean {
    private int goods_id;
    private String goods_name;
    private String thumb;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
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
}
