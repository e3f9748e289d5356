/*
 * Adds three Strings to the inherited record: weight, weight_unit and unit. weight is text, so
 * "0.5" must be parsed before arithmetic, and all three stay null until set.
 */
package com.dratelio.caiyaowang.model;

/**
 * 特采药品：药品记录加上规格单位
 */
public class SpecialBean extends FootPrint {
    private String weight;
    private String weight_unit;
    private String unit;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
