/*
 * Stand-in backend (see StandInServer): the wallet, favourites and message-box endpoints of the app's
 * backend: balances and signing in (/api/userpack, /api/business_pack), the money history
 * (/api/get_gold_log), the favourite drugs list (/api/fav), followed factories (/api/fav/business_list,
 * /api/fav/business_delete) and the buyer's message box (trading records, purchases, deliveries,
 * rebates, partner factories and a factory's details).
 * Rows: "gold_log" {id, uid, u_type (1 buyer, 2 factory), amount, effect ("+" / "-"), c_time, u_time,
 * from (1 top-up, 2 withdrawal, 3 order payment, 4 hidden price refunded, 5 product rebate,
 * 6 hidden price paid, 7 sharing rebate, 8 product rebate paid out, 9 sharing rebate paid out),
 * is_del, did, d_type, oid (an "orders" id for rebates), o_type}: whoever moves money appends one.
 * Read from other areas: "orders" (OrderApi, one goods each) {id, order_sn, uid, bid, gid, spec, buy_num,
 * sell_price (unit; OrderApi.due gives the amount), c_time, status_pay (10 paid), express_num, kdname,
 * address} and "common_orders" (OrderApi, ordinary purchase) {id, ordernum, uid, bid, sum, time, status
 * (0 still a share list in the cart), pay_status (10 paid), express_num, kdname, address}: shipped =
 * express_num not empty; "favorites", "follows", "goods", "businesses" with
 * company_addr and contact, "business_papers" (ProfileApi).
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.priceKey;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;
import static standin.server.ProfileApi.imageUrl;

final class MineApi {

    /** Page size of the message-box lists. */
    private static final int BOX_PAGE = 50;

    private final State state;

    MineApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/userpack", this::userPack);
        s.route("/api/business_pack", this::businessPack);
        s.route("/api/get_gold_log", this::goldLog);
        s.route("GET /api/fav", this::favList);
        s.route("/api/fav/business_list", this::businessList);
        s.route("/api/fav/business_delete", this::businessDelete);
        s.route("/api/transaction_record", this::transactionRecord);
        s.route("/api/buy_data", this::buyData);
        s.route("/api/express_data_member", req -> FactoryDataApi.byFactory(state, req)
                ? new FactoryDataApi(state).warnings(req) : expressData(req));
        s.route("/api/member_reback", req -> rebates(req, 7));
        s.route("/api/money_back", req -> rebates(req, 5));
        s.route("/api/partner_business_list", this::partners);
        s.route("/api/business_detail", this::businessDetail);
    }

    // ---- balances, signing in, history ----

    /** Sum of an account's history entries of one kind. */
    private String total(int uType, Object uid, int from) {
        double sum = 0;
        for (JSONObject g : rows(state, "gold_log")) {
            if (g.getIntValue("u_type") == uType && g.getString("uid").equals(String.valueOf(uid)) && g.getIntValue("from") == from) {
                sum += g.getDoubleValue("amount");
            }
        }
        return money(sum);
    }

    /** Signs the account in for today (sign_date); Fail when it already has. */
    private static void signIn(JSONObject account) {
        String today = LocalDate.now().toString();
        if (today.equals(account.getString("sign_date"))) {
            throw new Reply.Fail(400, "今天已签到");
        }
        account.put("sign_date", today);
    }

    /**
     * Buyer: token, type 1 -> {gold, pback (product rebates), sback (sharing rebates)}; type 2 ->
     * {accum}; type 3 signs in for today, one more point.
     */
    private Reply userPack(Request req) {
        JSONObject user = state.buyer(req);
        switch (req.param("type")) {
            case "1":
                return Reply.ok("获取成功", row("gold", user.getString("gold"), "pback", total(1, user.get("id"), 5),
                        "sback", total(1, user.get("id"), 7)));
            case "2":
                return Reply.ok("获取成功", row("accum", user.getIntValue("accum")));
            case "3":
                signIn(user);
                user.put("accum", user.getIntValue("accum") + 1);
                return Reply.ok("签到成功", row("accum", user.getIntValue("accum")));
            default:
                throw new Reply.Fail(400, "参数错误");
        }
    }

    /** Factory: token, type 1 -> {gold, sback (sharing rebates paid out)}; type 2 signs in; type 3 -> {accum}. */
    private Reply businessPack(Request req) {
        JSONObject business = state.business(req);
        switch (req.param("type")) {
            case "1":
                return Reply.ok("获取成功", row("gold", business.getString("gold"), "sback", total(2, business.get("id"), 9)));
            case "2":
                signIn(business);
                business.put("accum", String.valueOf(business.getIntValue("accum") + 1));
                return Reply.ok("签到成功", row("accum", business.getString("accum")));
            case "3":
                return Reply.ok("获取成功", row("accum", business.getString("accum")));
            default:
                throw new Reply.Fail(400, "参数错误");
        }
    }

    /** The money history: token, type (1 buyer, 2 factory), page (20 a page), newest first. */
    private Reply goldLog(Request req) {
        int uType = num(req, "type", 1);
        JSONObject account = uType == 2 ? state.business(req) : state.buyer(req);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : rows(state, "gold_log")) {
            if (g.getIntValue("u_type") == uType && g.getIntValue("uid") == account.getIntValue("id")) {
                mine.add(g);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("c_time"))
                .thenComparingInt(g -> g.getIntValue("id")).reversed());
        return Reply.ok("获取成功", listData(page(mine, req, 20)));
    }

    // ---- favourites ----

    /**
     * The buyer's favourite drugs: token, page (20 a page), newest first; each {id (the favourite),
     * goods_id, num (the channel it was saved from), name, desc, price, sp_val [], thumb} and every
     * channel price ("" where the goods is not sold).
     */
    private Reply favList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : rows(state, "favorites")) {
            if (f.getIntValue("uid") == uid) {
                mine.add(f);
            }
        }
        mine.sort(Comparator.comparingInt((JSONObject f) -> f.getIntValue("id")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : page(mine, req, 20)) {
            JSONObject g = CatalogApi.goods(state, f.get("gid"));
            JSONObject item = row("id", f.getIntValue("id"), "goods_id", g.getIntValue("id"), "num", f.getIntValue("num"),
                    "name", g.getString("name"), "desc", g.getString("desc"), "sp_val", g.getJSONArray("sp_val"),
                    "thumb", g.getString("thumb"));
            for (int channel = 0; channel <= 7; channel++) {
                String key = priceKey(channel);
                item.put(key, g.containsKey(key) ? g.getString(key) : "");
            }
            out.add(item);
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** The factories the buyer follows: token, page (20 a page), newest first, each {id (the factory), name, logo}. */
    private Reply businessList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : rows(state, "follows")) {
            if (f.getIntValue("uid") == uid) {
                mine.add(f);
            }
        }
        mine.sort(Comparator.comparingInt((JSONObject f) -> f.getIntValue("id")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : page(mine, req, 20)) {
            out.add(factoryRow(req, state.find("businesses", "id", f.get("bid"))));
        }
        return Reply.ok("获取成功", listData(out));
    }

    private static JSONObject factoryRow(Request req, JSONObject b) {
        return row("id", b.getIntValue("id"), "name", b.getString("name"), "logo", imageUrl(req, b.getString("logo")));
    }

    /** Unfollows factories: sid (factory ids joined by "_"), token. */
    private Reply businessDelete(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        Set<String> ids = new HashSet<>(Arrays.asList(req.param("sid").split("_")));
        boolean removed = state.list("follows").removeIf(o -> ((JSONObject) o).getIntValue("uid") == uid
                && ids.contains(((JSONObject) o).getString("bid")));
        if (!removed) {
            throw new Reply.Fail(400, "取消关注失败");
        }
        return Reply.ok("取消关注成功");
    }

    // ---- message box ----

    /** Whether the time (seconds) falls within start_time .. end_time ("yyyy-MM-dd", each optional, inclusive). */
    static boolean inRange(Request req, long seconds) {
        LocalDate day = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
        String start = req.param("start_time");
        String end = req.param("end_time");
        return (start.isEmpty() || !day.isBefore(LocalDate.parse(start))) && (end.isEmpty() || !day.isAfter(LocalDate.parse(end)));
    }

    /** The buyer's rows of list within the dates, newest first by timeKey, that pass the filter. */
    private List<JSONObject> ordersOf(Request req, String list, String timeKey, Predicate<JSONObject> keep) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(state, list)) {
            if (o.getIntValue("uid") == uid && inRange(req, o.getLongValue(timeKey)) && keep.test(o)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey)).reversed());
        return page(out, req, BOX_PAGE);
    }

    private String factoryName(JSONObject order) {
        return state.find("businesses", "id", order.get("bid")).getString("name");
    }

    /** Orders as {name (factory), goods_name, goods_spec, buy_num, order_amount}. */
    private List<JSONObject> goodsRows(List<JSONObject> orders) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            out.add(row("name", factoryName(o), "goods_name", CatalogApi.goods(state, o.get("gid")).getString("name"),
                    "goods_spec", o.getString("spec"), "buy_num", o.getIntValue("buy_num"), "order_amount", money(OrderApi.due(o, 1))));
        }
        return out;
    }

    /** Ordinary orders as {name (factory), ordernum, sum, time}. */
    private List<JSONObject> commonRows(List<JSONObject> orders) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            out.add(row("name", factoryName(o), "ordernum", o.getString("ordernum"), "sum", o.getString("sum"),
                    "time", o.getLongValue("time")));
        }
        return out;
    }

    /** Paid orders: token, type (1 other orders, 2 ordinary), start_time, end_time, page (50 a page). */
    private Reply transactionRecord(Request req) {
        List<JSONObject> out = req.param("type").equals("2")
                ? commonRows(ordersOf(req, "common_orders", "time", o -> o.getIntValue("pay_status") == 10))
                : goodsRows(ordersOf(req, "orders", "c_time", o -> o.getIntValue("status_pay") == 10));
        return Reply.ok("获取成功", listData(out));
    }

    /** Every order placed: token, type (1 other orders, 2 ordinary), start_time, end_time, page. */
    private Reply buyData(Request req) {
        List<JSONObject> out = req.param("type").equals("2")
                ? commonRows(ordersOf(req, "common_orders", "time", o -> o.getIntValue("status") != 0))
                : goodsRows(ordersOf(req, "orders", "c_time", o -> true));
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Shipped orders: token, type (1 other orders -> {name, buy_num, kdname, order_sn, address};
     * 2 ordinary -> {name, kdname, ordernum, address}), start_time, end_time, page.
     */
    private Reply expressData(Request req) {
        boolean common = req.param("type").equals("2");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : ordersOf(req, common ? "common_orders" : "orders", common ? "time" : "c_time",
                o -> o.getString("express_num") != null && !o.getString("express_num").isEmpty())) {
            JSONObject item = row("name", factoryName(o), "kdname", o.getString("kdname"), "address", o.getString("address"));
            if (common) {
                item.put("ordernum", o.getString("ordernum"));
            } else {
                item.put("buy_num", o.getIntValue("buy_num"));
                item.put("order_sn", o.getString("order_sn"));
            }
            out.add(item);
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * The buyer's rebates of one kind (5 product, 7 sharing) from the money history: token, page;
     * each {name (the goods), nickname (who ordered), order_amount (whole yuan), back_money}.
     */
    private Reply rebates(Request req, int from) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject g : rows(state, "gold_log")) {
            if (g.getIntValue("u_type") == 1 && g.getIntValue("uid") == uid && g.getIntValue("from") == from) {
                mine.add(g);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("c_time")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(mine, req, BOX_PAGE)) {
            JSONObject order = state.find("orders", "id", g.get("oid"));
            out.add(row("name", CatalogApi.goods(state, order.get("gid")).getString("name"),
                    "nickname", state.find("users", "id", order.get("uid")).getString("nickname"),
                    "order_amount", (int) OrderApi.due(order, 1),
                    "back_money", g.getDoubleValue("amount")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** The factories the buyer has ordered from: token, page; each {id, name, logo}. */
    private Reply partners(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        Set<String> bids = new HashSet<>();
        for (String list : new String[]{"orders", "common_orders"}) {
            for (JSONObject o : rows(state, list)) {
                if (o.getIntValue("uid") == uid) {
                    bids.add(o.getString("bid"));
                }
            }
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : rows(state, "businesses")) {
            if (bids.contains(b.getString("id"))) {
                all.add(factoryRow(req, b));
            }
        }
        return Reply.ok("获取成功", listData(page(all, req, BOX_PAGE)));
    }

    /**
     * A factory's details: id -> {logo, name, mobile, company_addr, compay_username (its contact),
     * license, and the pictures card_image, card_image2, license_image, brand_auth, trademark as URLs}.
     */
    private Reply businessDetail(Request req) {
        JSONObject b = state.find("businesses", "id", req.param("id"));
        if (b == null) {
            throw new Reply.Fail(400, "商家不存在");
        }
        JSONObject paper = state.find("business_papers", "bid", b.get("id"));
        JSONObject data = row("logo", imageUrl(req, b.getString("logo")), "name", b.getString("name"),
                "mobile", b.getString("mobile"), "company_addr", b.getString("company_addr"),
                "compay_username", b.getString("contact"), "license", paper == null ? "" : paper.getString("license"));
        for (String key : new String[]{"card_image", "card_image2", "license_image", "brand_auth", "trademark"}) {
            data.put(key, imageUrl(req, paper == null ? null : paper.getString(key)));
        }
        return Reply.ok("获取成功", data);
    }
}
