/*
 * Adds a special-price flag and an image to the inherited product fields, and is Serializable
 * through FactoryProductGeneral.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家产品（business_goods type 1）：普通产品的各项加上是否特价和图片
 */
public class FactoryProduct extends FactoryProductGeneral {
    /**
     * is_special is an int flag that is 0 when unset, and any int is accepted.
     */
    private int is_special;
    private String thumb;

    public int getIs_special() {
        return is_special;
    }

    public void setIs_special(int is_special) {
        this.is_special = is_special;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
