/*
 * Holds courier companies as a list, each with a Chinese name and its pinyin spelling, both
 * read-only strings.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 快递公司（assets/express.json）
 */
public class ExpressageCompanyBean {
    /**
     * The list is null when absent, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String hanzi;
        private String pinyin;

        public String getHanzi() {
            return hanzi;
        }

        public String getPinyin() {
            return pinyin;
        }
    }
}
