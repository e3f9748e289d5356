/*
 * Adds a mutable int num to the inherited record, 0 until set.
 */
package com.dratelio.caiyaowang.model;

/**
 * 普采药品：药品记录加上选购数量
 */
public class OrdinaryDrug extends FootPrint {
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
