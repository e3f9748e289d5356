/*
 * Mutable bean for one other-type manufacturer order. It holds the order number, type, buyer and
 * consignee, goods and price, shipping data and three separate status ints.
 * FactoryAfterSaleOtherBean extends it unchanged, so fields added here reach both.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家其它订单
 */
public class FactoryOtherBean {
    /**
     * id is the int key; order_sn keeps the order number as text.
     */
    private int id;
    private String order_sn;
    /**
     * type is an int with no range enforced, and it defaults to 0 when unset.
     */
    private int type;
    private String username;
    /**
     * username and name are separate strings with no link enforced between them here.
     */
    private String name;
    private String address;
    private String area;
    private String goods_name;
    private String thumb;
    private int buy_num;
    /**
     * sell_price is a string, so totals need parsing first; for example, "8.00" with buy_num 5
     * gives 40.00.
     */
    private String sell_price;
    /**
     * c_time is a long with no unit fixed here.
     */
    private long c_time;
    private String express_num;
    private String order_tip;
    /**
     * is_cod and is_online are strings, unlike the int status fields, so compare them as text;
     * each is null until set.
     */
    private String is_cod;
    private String is_online;
    /**
     * status_order, status_pay and status_shipping are independent ints, all 0 by default. The
     * class never checks that their combination makes sense.
     */
    private int status_order;
    private int status_pay;
    private int status_shipping;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public String getOrder_tip() {
        return order_tip;
    }

    public void setOrder_tip(String order_tip) {
        this.order_tip = order_tip;
    }

    public String getIs_cod() {
        return is_cod;
    }

    public void setIs_cod(String is_cod) {
        this.is_cod = is_cod;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public int getStatus_order() {
        return status_order;
    }

    public void setStatus_order(int status_order) {
        this.status_order = status_order;
    }

    public int getStatus_pay() {
        return status_pay;
    }

    public void setStatus_pay(int status_pay) {
        this.status_pay = status_pay;
    }

    public int getStatus_shipping() {
        return status_shipping;
    }

    public void setStatus_shipping(int status_shipping) {
        this.status_shipping = status_shipping;
    }
}
