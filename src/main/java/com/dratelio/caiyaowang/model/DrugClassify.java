/*
 * Mutable category bean with an int id and a name, extended by ClassifySecondList to add a
 * thumbnail.
 */
package com.dratelio.caiyaowang.model;

/**
 * 药品分类
 */
public class DrugClassify {
    private int id;
    private String catname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }
}
