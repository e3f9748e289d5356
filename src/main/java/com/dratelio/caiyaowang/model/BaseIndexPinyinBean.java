/*
 * Abstract bean that adds a stored pinyin string on top of the index tag inherited from
 * BaseIndexTagBean.
 */
package com.dratelio.caiyaowang.model;

import com.dratelio.caiyaowang.widget.IIndexTargetInterface;

/**
 * 汉字转化成拼音的类
 */
public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {
    /**
     * 汉字转化成的拼音
     */
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    /**
     * Nothing here derives the pinyin from text; a caller must set it.
     */
    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }
}
