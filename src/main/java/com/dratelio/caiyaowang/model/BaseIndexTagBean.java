/*
 * Holds one index tag string, which stays null until setBaseIndexTag is called, because nothing
 * here derives it.
 */
package com.dratelio.caiyaowang.model;

public class BaseIndexTagBean {
    /**
     * 索引,ABCDEFG等
     * <p>
     * 获取汉字的首字母拼音
     */
    private String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
