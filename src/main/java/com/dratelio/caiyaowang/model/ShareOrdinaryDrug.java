/*
 * A cart group of ordinary orders: the inherited factory record plus a list of orders, each with a
 * checked flag, ids, an order number, a sum, a time and a uid.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 购物车（普采）中的厂家及其订单
 */
public class ShareOrdinaryDrug extends DrugFactory {
    /**
     * goods is null until setGoods, which keeps the given list rather than copying it.
     */
    private List<GoodsBean> goods;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public static class GoodsBean {
        /**
         * checked starts false and is held per order.
         */
        private boolean checked;
        private int id;
        private int sid;
        private String ordernum;
        /**
         * sum is text; totalling the checked orders means parsing each, e.g. "3.5" and "6.5" give
         * 10.0.
         */
        private String sum;
        private long time;
        private int uid;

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

        public void setSid(int sid) {
            this.sid = sid;
        }

        public String getOrdernum() {
            return ordernum;
        }

        public void setOrdernum(String ordernum) {
            this.ordernum = ordernum;
        }

        public String getSum() {
            return sum;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
