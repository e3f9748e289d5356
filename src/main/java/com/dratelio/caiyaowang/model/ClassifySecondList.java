/*
 * Adds a thumb string to the inherited category id and name, with a plain getter and setter.
 */
package com.dratelio.caiyaowang.model;

/**
 * 二级分类：分类加图片
 */
public class ClassifySecondList extends DrugClassify {
    private String thumb;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
