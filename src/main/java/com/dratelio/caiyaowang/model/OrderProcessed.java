/*
 * One order line as a flat mutable bean: line and order ids, an order number, a type, the
 * business's id, name and logo, the goods' id, name, spec and thumb, a quantity, four prices, two
 * flags, a refund id, a creation time, express_num, a note and three status codes. Each accessor
 * stores or returns its field unchanged, so nothing keeps prices or statuses consistent; callers
 * read each one themselves.
 */
package com.dratelio.caiyaowang.model;

/**
 * 订单
 */
public class OrderProcessed {
    /**
     * id and order_id are separate ints; an unset one reads 0, indistinguishable from a real 0.
     */
    private int id;
    private int order_id;
    private String order_sn;
    /**
     * type is an int with no constants here; its values come from whoever fills the bean.
     */
    private int type;
    private int bid;
    private String bname;
    private String blogo;
    /**
     * good_id is singular while goods_name and goods_spec are plural; keep the names as written
     * for anything that matches fields by name.
     */
    private int good_id;
    private String goods_name;
    private String goods_spec;
    private String thumb;
    private int buy_num;
    /**
     * The four prices are independent Strings, none computed from another: a talking_price of "9"
     * beside a sell_price of "10" is only stored, and comparing them needs parsing first.
     */
    private String price;
    private String sell_price;
    private String talking_price;
    private String tmp_price;
    /**
     * is_agree is an int but is_cod a String, so test the first numerically and the second with
     * equals.
     */
    private int is_agree;
    private String is_cod;
    private String refund_id;
    /**
     * c_time is a long whose unit is not fixed here.
     */
    private long c_time;
    private String express_num;
    private String order_tip;
    /**
     * The three status ints are separate, each 0 when unset; no combination is checked, so any mix
     * of order, pay and shipping values can be stored.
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

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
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

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getBlogo() {
        return blogo;
    }

    public void setBlogo(String blogo) {
        this.blogo = blogo;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getTalking_price() {
        return talking_price;
    }

    public void setTalking_price(String talking_price) {
        this.talking_price = talking_price;
    }

    public String getTmp_price() {
        return tmp_price;
    }

    public void setTmp_price(String tmp_price) {
        this.tmp_price = tmp_price;
    }

    public int getIs_agree() {
        return is_agree;
    }

    public void setIs_agree(int is_agree) {
        this.is_agree = is_agree;
    }

    public String getIs_cod() {
        return is_cod;
    }

    public void setIs_cod(String is_cod) {
        this.is_cod = is_cod;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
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
