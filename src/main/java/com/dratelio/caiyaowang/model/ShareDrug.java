/*
 * A cart group: the inherited factory record plus its goods. Each GoodsBean holds two display
 * flags, show and checked, with the goods' ids, price text, qty, sell, stock, sid, type, spec and
 * thumb, all through unchecked accessors.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 购物车（其它采购）中的厂家及其药品
 */
public class ShareDrug extends DrugFactory {
    /**
     * setGoods stores the given list itself, so later changes to that list show here; goods is
     * null until set.
     */
    private List<GoodsBean> goods;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public static class GoodsBean {
        private boolean show;
        /**
         * checked starts false and belongs to one item; setting it on one leaves the others
         * untouched.
         */
        private boolean checked;
        private int id;
        private int goods_id;
        private String goods_name;
        /**
         * goods_price is text; a line total such as "2.50" times qty 4 = 10.0 needs
         * Double.parseDouble first.
         */
        private String goods_price;
        /**
         * qty, sell and stock are independent ints, so qty 5 with stock 3 is accepted unless a
         * caller checks.
         */
        private int qty;
        private int sell;
        private int stock;
        private int sid;
        private int type;
        private String spec;
        private String thumb;

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public String getGoods_price() {
            return goods_price;
        }

        public void setGoods_price(String goods_price) {
            this.goods_price = goods_price;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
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

        public void setSid(int sid) {
            this.sid = sid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
