/*
 * Holds an int code and a data part with a real name, a card value, two card images,
 * business_license and its image, plus further images; with only getters, all values arrive by
 * reflection.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 证件信息
 */
public class LoadImageBean {
    /**
     * code is an int and reads 0 when absent.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String truename;
        private String card;
        private String card_image;
        private String card_image2;
        private String business_license;
        private String license_image;
        /**
         * others is null, not empty, when missing, so check before iterating.
         */
        private List<String> others;

        public String getTruename() {
            return truename;
        }

        public String getCard() {
            return card;
        }

        public String getCard_image() {
            return card_image;
        }

        public String getCard_image2() {
            return card_image2;
        }

        public String getBusiness_license() {
            return business_license;
        }

        public String getLicense_image() {
            return license_image;
        }

        public List<String> getOthers() {
            return others;
        }
    }
}
