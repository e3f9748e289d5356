/*
 * Stand-in backend (see StandInServer): the factory account's endpoints of the app's backend: its
 * products (/api/business_goods, /api/business_goods_done, /api/business_goods_edit), the orders
 * buyers placed with it (/api/business_common: ordinary orders, /api/business_order: orders from the
 * other cart) and the buyers' drug requests (/api/business_help, /api/business_help_done).
 * Rows are other areas' ("goods", "categories" CatalogApi; "orders", "common_orders" OrderApi;
 * "drug_requests" ChannelsApi; "addresses" CartApi). The factory's edit adds to a "goods" row
 * approval_number and sell (the sales it states beyond those of the orders here). "help_done"
 * {id, bid, hid (a drug_requests id), c_time}: the factory took the request up.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.offers;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class FactoryApi {

    private final State state;

    FactoryApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/business_goods", this::goods);
        s.route("/api/business_goods_done", this::goodsDone);
        s.route("/api/business_goods_edit", this::goodsEdit);
        s.route("/api/business_common", this::commonOrders);
        s.route("/api/business_order", this::orders);
        s.route("/api/business_help", this::help);
        s.route("/api/business_help_done", this::helpDone);
    }

    /** The rows of list whose key is the factory's id, newest first by timeKey. */
    private List<JSONObject> newestOf(String list, String key, int bid, String timeKey) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(state, list)) {
            if (o.getIntValue(key) == bid) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey))
                .thenComparingInt(o -> o.getIntValue("id")).reversed());
        return out;
    }

    // ---- products ----

    /** One of the factory's goods; from 2 only one sold in the ordinary channel. Fail 400 otherwise. */
    private JSONObject ownGoods(int bid, String gid, int from) {
        JSONObject g = state.find("goods", "id", gid);
        if (g == null || g.getIntValue("sid") != bid || from == 2 && !offers(g, 7)) {
            throw new Reply.Fail(400, "商品不存在");
        }
        return g;
    }

    /**
     * The factory's products: token, page (20 a page), type 1 all its goods at the retail price (with
     * is_special: sold in the special channel, and thumb), 2 its ordinary-channel goods at that price.
     */
    private Reply goods(Request req) {
        int bid = state.business(req).getIntValue("id");
        boolean all = req.param("type").equals("1");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (g.getIntValue("sid") == bid && (all || offers(g, 7))) {
                mine.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(mine, req, 20)) {
            int gid = g.getIntValue("id");
            JSONObject r = row("gid", gid, "cid", state.find("categories", "id", g.get("cid")).getString("catname"),
                    "name", g.getString("name"), "desc", g.getString("desc"),
                    "approval_number", g.containsKey("approval_number") ? g.getString("approval_number") : "",
                    "price", g.getString(all ? "price" : "common_price"), "sell", g.getIntValue("sell") + OrderApi.sold(state, gid),
                    "stock", g.getIntValue("stock"), "is_sale", g.getIntValue("is_sale"), "is_check", g.getIntValue("is_check"));
            if (all) {
                r.put("is_special", offers(g, 5) ? 1 : 0);
                r.put("thumb", g.getString("thumb"));
            }
            out.add(r);
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** Whether an order, a cart line or a group buy holds the goods. */
    private boolean inUse(int gid) {
        for (String list : new String[]{"orders", "carts", "spells"}) {
            if (state.count(list, "gid", gid) > 0) {
                return true;
            }
        }
        for (JSONObject o : rows(state, "common_orders")) {
            for (Object line : o.getJSONArray("goods")) {
                if (((JSONObject) line).getIntValue("gid") == gid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A product: token, gid, from (1 products, 2 ordinary products); type 1 puts an audited one on the
     * shelf (is_sale: 0, as the screen shows it) or off it (1), 2 deletes it: from 2 it leaves the ordinary channel,
     * from 1 the goods goes, unless an order, cart or group buy holds it.
     */
    private Reply goodsDone(Request req) {
        int from = num(req, "from", 1);
        JSONObject g = ownGoods(state.business(req).getIntValue("id"), req.param("gid"), from);
        if (req.param("type").equals("2")) {
            if (from == 2) {
                g.remove("common_price");
            } else if (inUse(g.getIntValue("id"))) {
                throw new Reply.Fail(400, "该商品已有订单或在购物车中，只能下架");
            } else {
                state.list("goods").remove(g);
            }
            return Reply.ok("删除成功");
        }
        if (g.getIntValue("is_check") != 1) {
            throw new Reply.Fail(400, "此商品没有通过审核，审核后才可以进行此操作");
        }
        g.put("is_sale", num(req, "is_sale", 1) == 0 ? 1 : 0);
        return Reply.ok(g.getIntValue("is_sale") == 1 ? "上架成功" : "下架成功");
    }

    /**
     * Edits a product: token, type (1 products: price is the retail price, is_special 1/0 puts it in or
     * out of the special channel; 2 ordinary products: price is the ordinary price), gid, price, sell,
     * stock, name, approval_number.
     */
    private Reply goodsEdit(Request req) {
        int type = num(req, "type", 1);
        JSONObject g = ownGoods(state.business(req).getIntValue("id"), req.param("gid"), type);
        String price = req.param("price");
        String name = req.param("name").trim();
        if (!price.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(price) <= 0) {
            throw new Reply.Fail(400, "请输入正确的价格");
        }
        if (!req.param("stock").matches("\\d+") || !req.param("sell").matches("\\d+")) {
            throw new Reply.Fail(400, "库存和销量须为整数");
        }
        if (name.isEmpty() || req.param("approval_number").trim().isEmpty()) {
            throw new Reply.Fail(400, "请输入商品名称和批准文号");
        }
        g.put(type == 2 ? "common_price" : "price", money(Double.parseDouble(price)));
        g.put("stock", num(req, "stock", 0));
        g.put("sell", num(req, "sell", 0) - OrderApi.sold(state, g.getIntValue("id")));
        g.put("name", name);
        g.put("approval_number", req.param("approval_number").trim());
        if (type == 1 && req.param("is_special").equals("0")) {
            g.remove("special_price");
        } else if (type == 1 && req.param("is_special").equals("1") && !offers(g, 5)) {
            g.put("special_price", g.getString("price"));
        }
        return Reply.ok("修改成功");
    }

    // ---- orders ----

    /**
     * The ordinary orders placed with the factory: token, type ("" all, else the status: 1 processing,
     * 3 shipped, 4 cancelled, 10 finished), page (20 a page), newest first; 501 when none.
     */
    private Reply commonOrders(Request req) {
        String type = req.param("type");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : newestOf("common_orders", "bid", state.business(req).getIntValue("id"), "time")) {
            if (o.getIntValue("status") != 0 && (type.isEmpty() || o.getString("status").equals(type))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(mine, req, 20)) {
            out.add(row("oid", o.getIntValue("id"), "ordernum", o.getString("ordernum"), "sum", o.getString("sum"),
                    "time", o.getLongValue("time"), "status", o.getIntValue("status"), "pay_status", o.getIntValue("pay_status"),
                    "nickname", state.find("users", "id", o.get("uid")).getString("nickname"), "mobile", o.getString("mobile"),
                    "name", o.getString("name"), "address", o.getString("address"), "area", o.getString("area"),
                    "express_num", o.getString("express_num"), "order_tip", o.getString("order_tip")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * The orders from the other cart placed with the factory (not its group buys' orders): token, type
     * (the buyer's tabs, see OrderApi.inTab), page (20 a page), newest first; sell_price is the unit
     * price agreed; 501 when none.
     */
    private Reply orders(Request req) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : newestOf("orders", "bid", state.business(req).getIntValue("id"), "c_time")) {
            if (!o.containsKey("spellid") && OrderApi.inTab(o, req.param("type"))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(mine, req, 20)) {
            JSONObject g = CatalogApi.goods(state, o.get("gid"));
            out.add(row("id", o.getIntValue("id"), "order_sn", o.getString("order_sn"), "type", o.getIntValue("type"),
                    "username", state.find("users", "id", o.get("uid")).getString("username"), "name", o.getString("name"),
                    "address", o.getString("address"), "area", o.getString("area"), "goods_name", g.getString("name"),
                    "thumb", g.getString("thumb"), "buy_num", o.getIntValue("buy_num"),
                    "sell_price", money(OrderApi.due(o, 1) / o.getIntValue("buy_num")), "c_time", o.getLongValue("c_time"),
                    "express_num", o.getString("express_num"), "order_tip", o.getString("order_tip"),
                    "is_cod", o.getString("is_cod"), "is_online", o.getString("is_online"),
                    "status_order", o.getIntValue("status_order"), "status_pay", o.getIntValue("status_pay"),
                    "status_shipping", o.getIntValue("status_shipping")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    // ---- help (drug requests) ----

    private JSONObject taken(int bid, int hid) {
        for (JSONObject d : rows(state, "help_done")) {
            if (d.getIntValue("bid") == bid && d.getIntValue("hid") == hid) {
                return d;
            }
        }
        return null;
    }

    /**
     * The buyers' drug requests: token, type ("" all, 1 not taken up by the factory yet: status 1,
     * 2 taken up: status 0), page (20 a page), newest first. photos are the image paths, each in
     * quotes (the screens cut the first and last character off).
     */
    private Reply help(Request req) {
        int bid = state.business(req).getIntValue("id");
        String type = req.param("type");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject h : rows(state, "drug_requests")) {
            boolean open = taken(bid, h.getIntValue("id")) == null;
            if (type.isEmpty() || type.equals("1") == open) {
                all.add(h);
            }
        }
        all.sort(Comparator.comparingLong((JSONObject h) -> h.getLongValue("c_time"))
                .thenComparingInt(h -> h.getIntValue("id")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : page(all, req, 20)) {
            JSONObject user = state.find("users", "id", h.get("uid"));
            JSONArray photos = new JSONArray();
            for (Object p : h.getJSONArray("photos")) {
                photos.add("\"/images/" + p + "\"");
            }
            out.add(row("hid", h.getIntValue("id"), "mid", user.getIntValue("id"), "username", user.getString("username"),
                    "photo", user.getString("head"), "license", h.getString("license"), "photos", photos,
                    "c_time", h.getLongValue("c_time"), "status", taken(bid, h.getIntValue("id")) == null ? 1 : 0));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Takes a drug request up: token, type 1, mid (the buyer), hid -> the buyer's contact {name, mobile,
     * address, area}: the default delivery address, else the account's nickname and phone.
     */
    private Reply helpDone(Request req) {
        int bid = state.business(req).getIntValue("id");
        JSONObject h = state.find("drug_requests", "id", req.param("hid"));
        if (!req.param("type").equals("1") || h == null || !h.getString("uid").equals(req.param("mid"))) {
            throw new Reply.Fail(400, "帮采订单不存在");
        }
        if (taken(bid, h.getIntValue("id")) == null) {
            state.list("help_done").add(row("id", state.nextId("help_done"), "bid", bid, "hid", h.getIntValue("id"),
                    "c_time", now()));
        }
        JSONObject user = state.find("users", "id", h.get("uid"));
        JSONObject a = state.count("addresses", "uid", user.getIntValue("id")) > 0 ? CartApi.deliveryAddress(state, user)
                : row("name", user.getString("nickname"), "mobile", user.getString("username"), "address", "", "area", "");
        JSONObject contact = row("name", a.getString("name"), "mobile", a.getString("mobile"), "address", a.getString("address"),
                "area", a.getString("area"));
        return Reply.ok("处理成功", contact);
    }
}
