/*
 * Mutable bean for one carousel slide, with a plain getter and setter for each field.
 */
package com.dratelio.caiyaowang.model;

/**
 * 轮播图：图片地址 path；点击时 type 0 打开文章 id，其它打开链接 url
 */
public class Banner {
    private String path;
    private String url;
    /**
     * An int field defaults to 0 when unset. Per the class comment, 0 means open an article, so an
     * unfilled type takes the article path.
     */
    private int type;
    private int id;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
