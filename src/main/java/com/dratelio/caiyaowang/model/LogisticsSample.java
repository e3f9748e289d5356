/*
 * Holds a list of id and name pairs; data is null, not empty, when missing, so guard before
 * looping.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 常用快递
 */
public class LogisticsSample {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
