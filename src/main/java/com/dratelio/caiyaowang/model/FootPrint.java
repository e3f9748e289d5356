/*
 * Mutable data holder for one product entry: an int id, a name, seven named price Strings, a
 * thumbnail, sp_val, desc, a separate price, an int stock and an int type. Each accessor reads or
 * writes its field directly with no checks, so unset Strings read null and unset ints read 0.
 * Nothing links the fields to each other, so a caller keeps them consistent itself.
 */
package com.dratelio.caiyaowang.model;

public class FootPrint {

    /**
     * id reads 0 when never set, which cannot be told apart from a real id of 0.
     */
    private int id;
    private String name;
    private String direct_price;
    private String group_price;
    private String spelling_price;
    private String worry_price;
    private String special_price;
    private String help_price;
    /**
     * common_price sits beside the six other named prices, and no code here picks among them.
     */
    private String common_price;
    /**
     * 商品缩略图
     */
    private String thumb;
    /**
     * sp_val and desc are free Strings, stored exactly as given.
     */
    private String sp_val;
    private String desc;
    /**
     * 售价
     */
    private String price;
    /**
     * 库存
     */
    private int stock;
    /**
     * 价格类型
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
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

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSp_val() {
        return sp_val;
    }

    public void setSp_val(String sp_val) {
        this.sp_val = sp_val;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
