/*
 * A category from the inherited classification record plus its products, each an int gid, a name
 * and a thumb.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 分类及其药品
 */
public class SecondDrug extends DrugClassify {
    /**
     * setGoods keeps the caller's list reference rather than copying it, and goods is null, not
     * empty, until set.
     */
    private List<GoodsBean> goods;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public static class GoodsBean {
        private int gid;
        private String name;
        private String thumb;

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
