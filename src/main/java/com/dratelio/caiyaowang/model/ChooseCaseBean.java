/*
 * Holds refund reasons as a list of id/cause pairs, both kept as strings.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 退款原因（assets/ChooseCase.json）
 */
public class ChooseCaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id is a string here, so matching it against an int reason id needs a conversion.
         */
        private String id;
        private String cause;

        public String getId() {
            return id;
        }

        public String getCause() {
            return cause;
        }
    }
}
