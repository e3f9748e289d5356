/*
 * Wraps a list of shipping addresses under a string code. Each DataBean entry adds its own id,
 * contact, location, zone and default flag on top of BuildAdressBean.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 收货地址列表
 */
public class CheckAdressBean {
    /**
     * code is a String here, unlike the int code in BuildSuccess, so compare it as text.
     */
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        // Returns null when no list was filled, so check it before iterating.
        return data;
    }

    /** 一条收货地址（即 BuildAdressBean 收货地址详情） */
    public static class DataBean extends BuildAdressBean {
        private int id;
        private String name;
        private String mobile;
        private String area;
        private String address;
        private int zone;
        /**
         * is_default is an int flag that defaults to 0; no value range is enforced here.
         */
        private int is_default;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }

        public int getZone() {
            return zone;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
