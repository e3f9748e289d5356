/*
 * Stand-in backend (see StandInServer): the factory account's message-box endpoints of the app's
 * backend: its trading records (/api/record), sales data (/api/sell_data), the buyers' purchases
 * (/api/buy_data_manage), its clients (/api/partner_member_list, /api/member_detail), stock
 * (/api/stock_data), deliveries (/api/express_data_manage), the sharing rebates it paid out
 * (/api/business_reback) and, asked with a factory's token, /api/express_data_member: the stock-in
 * below stock-out warning (warnings, called by MineApi, which answers that path for buyers).
 * Rows are other areas': "orders", "common_orders" (OrderApi; an ordinary order's goods lines are
 * {gid, num, price}), "goods" (CatalogApi; sell: the sales the factory states beyond the orders here,
 * FactoryApi), "users", "addresses", "papers", "gold_log" (MineApi). A goods' stock-in (intonum) is
 * its stock plus what the orders here took from it; its stock-out (sell) the sales stated plus those.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;
import static standin.server.ProfileApi.imageUrl;

final class FactoryDataApi {

    /** Page size of the message-box lists. */
    private static final int BOX_PAGE = 50;

    private final State state;

    FactoryDataApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/record", this::record);
        s.route("/api/sell_data", this::sellData);
        s.route("/api/buy_data_manage", this::buyData);
        s.route("/api/partner_member_list", this::members);
        s.route("/api/member_detail", this::memberDetail);
        s.route("/api/stock_data", this::stockData);
        s.route("/api/express_data_manage", this::expressData);
        s.route("/api/business_reback", this::rebates);
    }

    /** Whether the request carries a factory account's token. */
    static boolean byFactory(State state, Request req) {
        return !req.param("token").isEmpty() && state.find("businesses", "token", req.param("token")) != null;
    }

    /** The factory's rows of list within start_time .. end_time, newest first by timeKey, that pass the filter. */
    private List<JSONObject> ordersOf(Request req, String list, String timeKey, Predicate<JSONObject> keep) {
        int bid = state.business(req).getIntValue("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(state, list)) {
            if (o.getIntValue("bid") == bid && MineApi.inRange(req, o.getLongValue(timeKey)) && keep.test(o)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey))
                .thenComparingInt(o -> o.getIntValue("id")).reversed());
        return out;
    }

    private String nickname(JSONObject order) {
        return state.find("users", "id", order.get("uid")).getString("nickname");
    }

    private String goodsName(Object gid) {
        return CatalogApi.goods(state, gid).getString("name");
    }

    /** Whether an ordinary order was placed and not cancelled. */
    private static boolean placed(JSONObject common) {
        return common.getIntValue("status") != 0 && common.getIntValue("status") != 4;
    }

    /**
     * Paid orders: token, type 1 other orders -> {name (the buyer), goods_name, goods_spec, buy_num,
     * order_amount}; 2 ordinary -> {name, ordernum, sum, time}; start_time, end_time, page (50 a page).
     */
    private Reply record(Request req) {
        List<JSONObject> out = new ArrayList<>();
        if (req.param("type").equals("2")) {
            for (JSONObject o : page(ordersOf(req, "common_orders", "time", o -> o.getIntValue("pay_status") == 10), req, BOX_PAGE)) {
                out.add(row("name", nickname(o), "ordernum", o.getString("ordernum"), "sum", o.getString("sum"),
                        "time", o.getLongValue("time")));
            }
        } else {
            for (JSONObject o : page(ordersOf(req, "orders", "c_time", o -> o.getIntValue("status_pay") == 10), req, BOX_PAGE)) {
                out.add(row("name", nickname(o), "goods_name", goodsName(o.get("gid")), "goods_spec", o.getString("spec"),
                        "buy_num", o.getIntValue("buy_num"), "order_amount", money(OrderApi.due(o, 1))));
            }
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** The factory's goods whose name holds the keyword, in the order of the goods list. */
    private List<JSONObject> goodsMatching(Request req) {
        int bid = state.business(req).getIntValue("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (g.getIntValue("sid") == bid && g.getString("name").contains(req.param("keyword"))) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * Sales per goods: token, type (1 orders from the other cart, not cancelled; 2 ordinary orders
     * placed, not cancelled), keyword (part of the name), page -> the goods that sold, each {name, sell
     * (pieces), stock, sum (whole yuan)}.
     */
    private Reply sellData(Request req) {
        boolean common = req.param("type").equals("2");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goodsMatching(req)) {
            int gid = g.getIntValue("id");
            int sell = 0;
            double sum = 0;
            if (common) {
                for (JSONObject o : rows(state, "common_orders")) {
                    for (Object l : o.getJSONArray("goods")) {
                        JSONObject line = (JSONObject) l;
                        if (placed(o) && line.getIntValue("gid") == gid) {
                            sell += line.getIntValue("num");
                            sum += line.getDoubleValue("price") * line.getIntValue("num");
                        }
                    }
                }
            } else {
                for (JSONObject o : rows(state, "orders")) {
                    if (o.getIntValue("gid") == gid && o.getIntValue("status_order") != 1) {
                        sell += o.getIntValue("buy_num");
                        sum += OrderApi.due(o, 1);
                    }
                }
            }
            if (sell > 0) {
                out.add(row("name", g.getString("name"), "sell", sell, "stock", g.getIntValue("stock"), "sum", (int) Math.round(sum)));
            }
        }
        return Reply.ok("获取成功", listData(page(out, req, BOX_PAGE)));
    }

    /** A purchase line: the unit price paid (cost_price), the retail price and the buyer's margin on them. */
    private static JSONObject purchase(JSONObject g, long time, int num, double unit) {
        double retail = g.getDoubleValue("price");
        return row("name", g.getString("name"), "c_time", time, "buy_num", num, "cost_price", money(unit),
                "sell_price", money(retail), "profit", money((retail - unit) * num));
    }

    /**
     * What buyers bought from the factory: token, start_time, end_time, page -> one row per order from
     * the other cart and per goods line of an ordinary order (placed, not cancelled), newest first:
     * {name, c_time, buy_num, cost_price (unit price paid), sell_price (retail price), profit}.
     */
    private Reply buyData(Request req) {
        List<JSONObject> orders = ordersOf(req, "orders", "c_time", o -> o.getIntValue("status_order") != 1);
        orders.addAll(ordersOf(req, "common_orders", "time", FactoryDataApi::placed));
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(o.containsKey("goods") ? "time" : "c_time")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.containsKey("goods")) {
                for (Object l : o.getJSONArray("goods")) {
                    JSONObject line = (JSONObject) l;
                    out.add(purchase(CatalogApi.goods(state, line.get("gid")), o.getLongValue("time"), line.getIntValue("num"),
                            line.getDoubleValue("price")));
                }
            } else {
                out.add(purchase(CatalogApi.goods(state, o.get("gid")), o.getLongValue("c_time"), o.getIntValue("buy_num"),
                        OrderApi.due(o, 1) / o.getIntValue("buy_num")));
            }
        }
        return Reply.ok("获取成功", listData(page(out, req, BOX_PAGE)));
    }

    /** The buyers who placed orders with the factory: token, page -> {mid, nickname, photo (path)}. */
    private Reply members(Request req) {
        Set<String> uids = new LinkedHashSet<>();
        for (JSONObject o : ordersOf(req, "orders", "c_time", o -> true)) {
            uids.add(o.getString("uid"));
        }
        for (JSONObject o : ordersOf(req, "common_orders", "time", o -> o.getIntValue("status") != 0)) {
            uids.add(o.getString("uid"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (String uid : uids) {
            JSONObject u = state.find("users", "id", uid);
            out.add(row("mid", u.getIntValue("id"), "nickname", u.getString("nickname"), "photo", u.getString("head")));
        }
        return Reply.ok("获取成功", listData(page(out, req, BOX_PAGE)));
    }

    /**
     * A buyer's details: mid -> {logo (head URL), name, mobile, company_addr (the delivery address),
     * license_image ("[path]": the screen cuts the first and last character off)}.
     */
    private Reply memberDetail(Request req) {
        JSONObject u = state.find("users", "id", req.param("mid"));
        if (u == null) {
            throw new Reply.Fail(400, "会员不存在");
        }
        JSONObject a = state.count("addresses", "uid", u.get("id")) > 0 ? CartApi.deliveryAddress(state, u) : null;
        JSONObject paper = state.find("papers", "uid", u.get("id"));
        JSONObject data = row("logo", imageUrl(req, u.getString("head")), "name", u.getString("nickname"),
                "mobile", u.getString("username"), "company_addr", a == null ? "" : a.getString("area") + " " + a.getString("address"));
        if (paper != null) {
            data.put("license_image", "[" + paper.getString("license_image") + "]");
        }
        return Reply.ok("获取成功", data);
    }

    /** A goods' stock-in: its stock plus what the orders here took from it. */
    private int intonum(JSONObject g) {
        return g.getIntValue("stock") + OrderApi.sold(state, g.getIntValue("id"));
    }

    /** A goods' stock-out: the sales the factory states beyond the orders here plus those. */
    private int stockOut(JSONObject g) {
        return g.getIntValue("sell") + OrderApi.sold(state, g.getIntValue("id"));
    }

    /** The factory's stock: token, keyword, page -> {name, intonum (stock-in), sell (stock-out), stock}. */
    private Reply stockData(Request req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goodsMatching(req)) {
            out.add(row("name", g.getString("name"), "intonum", intonum(g), "sell", stockOut(g), "stock", g.getIntValue("stock")));
        }
        return Reply.ok("获取成功", listData(page(out, req, BOX_PAGE)));
    }

    /** An order from the other cart as a delivery row {name (the goods), buy_num, kdname, order_sn, address}. */
    private JSONObject delivery(JSONObject o) {
        return row("name", goodsName(o.get("gid")), "buy_num", o.getIntValue("buy_num"), "kdname", o.getString("kdname"),
                "order_sn", o.getString("order_sn"), "address", o.getString("area") + " " + o.getString("address"));
    }

    private static boolean shipped(JSONObject o) {
        return o.getString("express_num") != null && !o.getString("express_num").isEmpty();
    }

    /**
     * The factory's shipped orders: token, type (1 other orders -> delivery rows; 2 ordinary -> {name
     * (the goods, joined by "、"), kdname, ordernum, address}), start_time, end_time, page.
     */
    private Reply expressData(Request req) {
        List<JSONObject> out = new ArrayList<>();
        if (req.param("type").equals("2")) {
            for (JSONObject o : page(ordersOf(req, "common_orders", "time", FactoryDataApi::shipped), req, BOX_PAGE)) {
                List<String> names = new ArrayList<>();
                for (Object line : o.getJSONArray("goods")) {
                    names.add(goodsName(((JSONObject) line).get("gid")));
                }
                out.add(row("name", String.join("、", names), "kdname", o.getString("kdname"), "ordernum", o.getString("ordernum"),
                        "address", o.getString("area") + " " + o.getString("address")));
            }
        } else {
            for (JSONObject o : page(ordersOf(req, "orders", "c_time", FactoryDataApi::shipped), req, BOX_PAGE)) {
                out.add(delivery(o));
            }
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * The warning (/api/express_data_member with a factory's token): token, page -> the shipped orders
     * of the goods whose stock-in is below their stock-out, as delivery rows.
     */
    Reply warnings(Request req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(ordersOf(req, "orders", "c_time", o -> shipped(o)
                && intonum(CatalogApi.goods(state, o.get("gid"))) < stockOut(CatalogApi.goods(state, o.get("gid")))), req, BOX_PAGE)) {
            out.add(delivery(o));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * The sharing rebates the factory paid out (its money history, from 9): token, page; each
     * {nickname (who ordered), order_amount (whole yuan), back_money}.
     */
    private Reply rebates(Request req) {
        int bid = state.business(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : rows(state, "gold_log")) {
            if (g.getIntValue("u_type") == 2 && g.getIntValue("uid") == bid && g.getIntValue("from") == 9) {
                mine.add(g);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("c_time")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(mine, req, BOX_PAGE)) {
            JSONObject order = state.find("orders", "id", g.get("oid"));
            out.add(row("nickname", nickname(order), "order_amount", (int) OrderApi.due(order, 1),
                    "back_money", g.getDoubleValue("amount")));
        }
        return Reply.ok("获取成功", listData(out));
    }
}
