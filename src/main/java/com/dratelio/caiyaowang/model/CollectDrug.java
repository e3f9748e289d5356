/*
 * Mutable bean for one favourited drug. It holds identity, display text, a quantity, several price
 * strings and two boolean flags, each set through a plain setter with no checks.
 */
package com.dratelio.caiyaowang.model;

import java.util.List;

/**
 * 收藏的药品
 */
public class CollectDrug {
    /**
     * id and goods_id are two independent ints and neither is derived from the other here, so look
     * items up by the one that matches the key you hold.
     */
    private int id;
    private int goods_id;
    private String name;
    private String desc;
    /**
     * Prices are strings, so sums or comparisons need parsing first; an unset price is null, not
     * zero.
     */
    private String price;
    private String thumb;
    /**
     * setSp_val stores the given list itself, so later changes to that list show through
     * getSp_val.
     */
    private List<String> sp_val;
    /**
     * num starts at 0, and its setter accepts any int, negatives included.
     */
    private int num;
    /**
     * Seven more price variants follow. Each is set on its own, and none falls back to price when
     * null.
     */
    private String direct_price;
    private String group_price;
    private String spelling_price;
    private String worry_price;
    private String special_price;
    private String help_price;
    private String common_price;
    /**
     * checked and show both start false and are never changed by the class itself; only their
     * setters change them.
     */
    private boolean checked;
    private boolean show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getSp_val() {
        return sp_val;
    }

    public void setSp_val(List<String> sp_val) {
        this.sp_val = sp_val;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDirect_price() {
        return direct_price;
    }

    public void setDirect_price(String direct_price) {
        this.direct_price = direct_price;
    }

    public String getGroup_price() {
        return group_price;
    }

    public void setGroup_price(String group_price) {
        this.group_price = group_price;
    }

    public String getSpelling_price() {
        return spelling_price;
    }

    public void setSpelling_price(String spelling_price) {
        this.spelling_price = spelling_price;
    }

    public String getWorry_price() {
        return worry_price;
    }

    public void setWorry_price(String worry_price) {
        this.worry_price = worry_price;
    }

    public String getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(String special_price) {
        this.special_price = special_price;
    }

    public String getHelp_price() {
        return help_price;
    }

    public void setHelp_price(String help_price) {
        this.help_price = help_price;
    }

    public String getCommon_price() {
        return common_price;
    }

    public void setCommon_price(String common_price) {
        this.common_price = common_price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
