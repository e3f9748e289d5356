/*
 * Stand-in backend (see StandInServer): the factory account's service endpoints of the app's backend:
 * its group buys (/api/business_spell, /api/business_spell_detail: the orders of one group), the
 * buyers' bargains (/api/order_bargain_list, /api/order_bargain_done), the buyers' after-sale
 * applications (/api/business_refund_list, /api/business_refund_detail), delivering an order
 * (/api/business_delivery, /api/business_delivery_photo, /api/business_delivery_list: the vouchers)
 * and its express companies (/api/express_list, /api/express_sample, /api/express_delete; adding and
 * switching them on or off is OrderApi's /api/express_done).
 * Rows are other areas' ("spells", "spell_joins", "goods" CatalogApi; "orders", "common_orders",
 * "refunds", "expresses" OrderApi). A group that fills up becomes one "orders" row per member, with
 * type 3 and "spellid" (spellOrders, called by CatalogApi). Delivering adds to an order "vouchers"
 * {"1": invoice, "2": bill, "3": drug test report}, image paths. An "expresses" row's status is 0 in
 * use, 1 switched off.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class FactoryServiceApi {

    private final State state;

    FactoryServiceApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/business_spell", this::spells);
        s.route("/api/business_spell_detail", this::spellOrderList);
        s.route("/api/order_bargain_list", this::bargainList);
        s.route("/api/order_bargain_done", this::bargainDone);
        s.route("/api/business_refund_list", this::refundList);
        s.route("/api/business_refund_detail", this::refundDetail);
        s.route("/api/business_delivery", this::delivery);
        s.route("/api/business_delivery_photo", this::deliveryPhoto);
        s.route("/api/business_delivery_list", this::deliveryList);
        s.route("/api/express_list", this::expressList);
        s.route("/api/express_sample", this::expressSample);
        s.route("/api/express_delete", this::expressDelete);
    }

    private int factory(Request req) {
        return state.business(req).getIntValue("id");
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, String timeKey) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey))
                .thenComparingInt(o -> o.getIntValue("id")).reversed());
        return list;
    }

    // ---- group buys ----

    /**
     * A group that just filled up: one spell-channel order per member at the goods' group price, to the
     * member's delivery address (else the account's nickname and phone); the stock goes down.
     */
    static void spellOrders(State state, JSONObject spell) {
        JSONObject g = CatalogApi.goods(state, spell.get("gid"));
        long now = now();
        for (JSONObject j : rows(state, "spell_joins")) {
            if (j.getIntValue("spellid") != spell.getIntValue("id")) {
                continue;
            }
            int id = state.nextId("orders");
            JSONObject o = row("id", id, "order_sn", OrderApi.orderNumber(now, id), "uid", j.getIntValue("uid"),
                    "bid", g.getIntValue("sid"), "gid", g.getIntValue("id"), "spec", j.getString("spec"), "type", 3,
                    "spellid", spell.getIntValue("id"), "buy_num", j.getIntValue("num"), "sell_price", g.getString("spelling_price"),
                    "talking_price", "0.00", "tmp_price", "0.00", "is_agree", 0, "is_cod", "0", "is_online", "0",
                    "pay_get", 1, "refund_id", "0", "status_order", 0, "status_pay", 0, "status_shipping", 0,
                    "express_num", "", "kdname", "", "order_tip", "", "c_time", now);
            JSONObject user = state.find("users", "id", j.get("uid"));
            JSONObject a = state.count("addresses", "uid", user.get("id")) > 0 ? CartApi.deliveryAddress(state, user)
                    : row("name", user.getString("nickname"), "mobile", user.getString("username"), "area", "", "address", "");
            for (String key : new String[]{"name", "mobile", "area", "address"}) {
                o.put(key, a.getString(key));
            }
            g.put("stock", g.getIntValue("stock") - j.getIntValue("num"));
            state.list("orders").add(o);
        }
    }

    /** The tab a group shows in: 1 waiting (open), 2 failed (or past its end unfilled), 3 succeeded (full). */
    private static int spellTab(JSONObject spell) {
        return spell.getIntValue("status") == 1 ? 3 : CatalogApi.open(spell) ? 1 : 2;
    }

    /** The group buys of the factory's goods in one tab: token, type (see spellTab), page (20 a page); 501 when none. */
    private Reply spells(Request req) {
        int bid = factory(req);
        int tab = num(req, "type", 1);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : rows(state, "spells")) {
            if (CatalogApi.goods(state, s.get("gid")).getIntValue("sid") == bid && spellTab(s) == tab) {
                mine.add(s);
            }
        }
        Comparator<JSONObject> byEnd = Comparator.comparingLong(s -> s.getLongValue("e_time"));
        mine.sort(tab == 1 ? byEnd : byEnd.reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : page(mine, req, 20)) {
            JSONObject g = CatalogApi.goods(state, s.get("gid"));
            JSONObject owner = state.find("users", "id", s.get("uid"));
            out.add(row("cid", s.getIntValue("id"), "gid", g.getIntValue("id"), "mid", owner.getIntValue("id"),
                    "good_name", g.getString("name"), "good_photo", g.getString("thumb"), "price", g.getString("price"),
                    "team_price", g.getString("spelling_price"), "team_num", s.getIntValue("team_num"),
                    "team_num_yes", state.count("spell_joins", "spellid", s.get("id")),
                    "status", tab == 3 ? 1 : tab == 2 ? 2 : 0, "c_time", s.getLongValue("c_time"), "e_time", s.getLongValue("e_time"),
                    "user_nickname", owner.getString("nickname"), "user_photo", owner.getString("head")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** The orders of one of the factory's groups: token, cid, type (OrderApi.inTab), page (20 a page); 501 when none. */
    private Reply spellOrderList(Request req) {
        int bid = factory(req);
        JSONObject s = state.find("spells", "id", req.param("cid"));
        if (s == null || CatalogApi.goods(state, s.get("gid")).getIntValue("sid") != bid) {
            throw new Reply.Fail(400, "拼单不存在");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : rows(state, "orders")) {
            if (o.getIntValue("spellid") == s.getIntValue("id") && OrderApi.inTab(o, req.param("type"))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(newestFirst(mine, "c_time"), req, 20)) {
            JSONObject g = CatalogApi.goods(state, o.get("gid"));
            out.add(row("id", o.getIntValue("id"), "order_sn", o.getString("order_sn"), "good_id", g.getIntValue("id"),
                    "goods_name", g.getString("name"), "thumb", g.getString("thumb"), "price", g.getString("price"),
                    "sell_price", o.getString("sell_price"), "buy_num", o.getIntValue("buy_num"), "c_time", o.getLongValue("c_time"),
                    "nickname", state.find("users", "id", o.get("uid")).getString("nickname"), "name", o.getString("name"),
                    "address", o.getString("address"), "area", o.getString("area"), "express_num", o.getString("express_num"),
                    "order_tip", o.getString("order_tip"), "status_order", o.getIntValue("status_order"),
                    "status_pay", o.getIntValue("status_pay"), "status_shipping", o.getIntValue("status_shipping")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    // ---- bargains ----

    /** A buyer's offer still open: not agreed, the order open and not paid. */
    private static boolean bargaining(JSONObject o) {
        return o.getIntValue("is_agree") == 0 && o.getIntValue("status_order") == 0 && o.getIntValue("status_pay") != 10;
    }

    /**
     * The bargains on the factory's orders: token, type (2 open, 3 concluded: agreed, or the order went on
     * without), page (20 a page), latest offer first; 501 when none.
     */
    private Reply bargainList(Request req) {
        int bid = factory(req);
        boolean open = req.param("type").equals("2");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : rows(state, "orders")) {
            if (o.getIntValue("bid") == bid && !"0.00".equals(o.getString("tmp_price")) && bargaining(o) == open) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(newestFirst(mine, "talk_time"), req, 20)) {
            JSONObject g = CatalogApi.goods(state, o.get("gid"));
            JSONObject user = state.find("users", "id", o.get("uid"));
            out.add(row("id", o.getIntValue("id"), "order_sn", o.getString("order_sn"), "username", user.getString("nickname"),
                    "userhead", user.getString("head"), "goods_name", g.getString("name"), "thumb", g.getString("thumb"),
                    "buy_num", o.getIntValue("buy_num"), "sell_price", o.getString("sell_price"),
                    "talking_price", o.getString("talking_price"), "tmp_price", o.getString("tmp_price"),
                    "is_agree", o.getIntValue("is_agree"), "c_time", o.getLongValue("c_time")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Answers a buyer's offer: token, id (the order), price; type 1 counters with price (0 < price <=
     * sell_price), type 2 accepts the buyer's offer (price = tmp_price), which becomes the agreed unit price.
     */
    private Reply bargainDone(Request req) {
        JSONObject o = state.find("orders", "id", req.param("id"));
        if (o == null || o.getIntValue("bid") != factory(req) || "0.00".equals(o.getString("tmp_price"))) {
            throw new Reply.Fail(400, "议价不存在");
        }
        if (!bargaining(o)) {
            throw new Reply.Fail(400, "该议价已结束");
        }
        String price = money(Double.parseDouble(req.param("price")));
        if (req.param("type").equals("2")) {
            if (!price.equals(o.getString("tmp_price"))) {
                throw new Reply.Fail(400, "采纳的价格须为门店的议价");
            }
            o.put("talking_price", price);
            o.put("is_agree", 1);
            return Reply.ok("已采纳议价");
        }
        if (Double.parseDouble(price) <= 0 || Double.parseDouble(price) > o.getDoubleValue("sell_price")) {
            throw new Reply.Fail(400, "议价须大于0且不高于原价");
        }
        o.put("talking_price", price);
        o.put("talk_time", now());
        return Reply.ok("还价成功");
    }

    // ---- after-sale ----

    private JSONObject refundRow(JSONObject r, JSONObject o) {
        JSONObject g = CatalogApi.goods(state, o.get("gid"));
        JSONObject user = state.find("users", "id", r.get("uid"));
        return row("rid", r.getIntValue("id"), "from", r.getIntValue("from"), "goods_name", g.getString("name"),
                "thumb", g.getString("thumb"), "buy_num", o.getIntValue("buy_num"), "express_num", o.getString("express_num"),
                "order_tip", o.getString("order_tip"), "ordernum", o.getString("order_sn"),
                "refund_amount", r.getString("refund_amount"), "c_time", r.getLongValue("c_time"),
                "user_name", user.getString("nickname"), "user_photo", user.getString("head"));
    }

    /**
     * The after-sale applications on the factory's orders: token, type (the application's status + 1: 1
     * not handled, 2 in hand, 3 done, 4 refused), page (20 a page), newest first; 501 when none.
     */
    private Reply refundList(Request req) {
        int bid = factory(req);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : rows(state, "refunds")) {
            if (r.getIntValue("bid") == bid && r.getIntValue("status") == num(req, "type", 1) - 1) {
                mine.add(r);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : page(newestFirst(mine, "c_time"), req, 20)) {
            out.add(refundRow(r, state.find("orders", "id", r.get("oid"))));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * One application: token, rid -> its list row with the order's time (o_time), order_status (10 asked
     * from a finished order, 0 from one in hand), reason_id, note, the buyer's phone (user_call),
     * is_online and the order's sum.
     */
    private Reply refundDetail(Request req) {
        JSONObject r = state.find("refunds", "id", req.param("rid"));
        if (r == null || r.getIntValue("bid") != factory(req)) {
            throw new Reply.Fail(400, "售后申请不存在");
        }
        JSONObject o = state.find("orders", "id", r.get("oid"));
        JSONObject data = refundRow(r, o);
        data.put("o_time", o.getLongValue("c_time"));
        data.put("order_status", r.getIntValue("order_type") == 1 ? 10 : 0);
        data.put("reason_id", r.getIntValue("reason_id"));
        data.put("note", r.getString("note"));
        data.put("user_call", state.find("users", "id", r.get("uid")).getString("username"));
        data.put("is_online", o.getIntValue("is_online"));
        data.put("sum", money(OrderApi.due(o, 1)));
        return Reply.ok("获取成功", data);
    }

    // ---- delivery and vouchers ----

    /** A voucher picture of type 1 invoice, 2 bill, 3 drug test report for the order: a new image path. */
    private static void voucher(JSONObject o, int type, Request.Upload u) {
        JSONObject vouchers = o.getJSONObject("vouchers");
        if (vouchers == null) {
            vouchers = new JSONObject(true);
            o.put("vouchers", vouchers);
        }
        vouchers.put(String.valueOf(type), "/images/voucher" + o.getIntValue("id") + "_" + type + "_"
                + System.currentTimeMillis() + ProfileApi.extension(u));
    }

    /**
     * Ships an order (multipart): token, type (1 an "orders" row, 3 an ordinary order), oid, eid (an
     * express company of the factory in use), enum (waybill), otip (batch number); optional pictures
     * documents (invoice), bill, drug. The buyer must have confirmed how he pays.
     */
    private Reply delivery(Request req) {
        int bid = factory(req);
        boolean common = req.param("type").equals("3");
        JSONObject o = state.find(common ? "common_orders" : "orders", "id", req.param("oid"));
        if (o == null || o.getIntValue("bid") != bid) {
            throw new Reply.Fail(400, "订单不存在");
        }
        if (common ? o.getIntValue("status") != 1 : o.getIntValue("status_order") != 0 || o.getIntValue("status_shipping") >= 2) {
            throw new Reply.Fail(400, "该订单不能发货");
        }
        if ((common ? o.getIntValue("pay_status") : o.getIntValue("status_pay")) == 0) {
            throw new Reply.Fail(400, "此订单买家还没有确认，不可以发货");
        }
        JSONObject e = state.find("expresses", "id", req.param("eid"));
        if (e == null || e.getIntValue("sid") != bid || e.getIntValue("status") != 0) {
            throw new Reply.Fail(400, "请选择快递公司");
        }
        if (req.param("enum").trim().isEmpty() || req.param("otip").trim().isEmpty()) {
            throw new Reply.Fail(400, "请输入物流单号或产品批号");
        }
        o.put("express_num", req.param("enum").trim());
        o.put("kdname", e.getString("name"));
        o.put("order_tip", req.param("otip").trim());
        o.put(common ? "status" : "status_shipping", common ? 3 : 2);
        String[] parts = {"documents", "bill", "drug"};
        for (int type = 1; type <= 3; type++) {
            Request.Upload u = ProfileApi.upload(req, parts[type - 1]);
            if (u != null) {
                voucher(o, type, u);
            }
        }
        return Reply.ok("发货成功");
    }

    /** A voucher picture of a shipped order (multipart): token, oid, type (1 invoice, 2 bill, 3 drug test report), photo. */
    private Reply deliveryPhoto(Request req) {
        JSONObject o = state.find("orders", "id", req.param("oid"));
        if (o == null || o.getIntValue("bid") != factory(req)) {
            throw new Reply.Fail(400, "订单不存在");
        }
        if (o.getIntValue("status_shipping") < 2) {
            throw new Reply.Fail(400, "订单尚未发货");
        }
        int type = num(req, "type", 0);
        Request.Upload u = ProfileApi.upload(req, "photo");
        if (type < 1 || type > 3 || u == null) {
            throw new Reply.Fail(400, "请选择图片");
        }
        voucher(o, type, u);
        return Reply.ok("上传成功");
    }

    /** The factory's vouchers of one type: token, type, page (20 a page) -> [{oid, order_sn, c_time, photo}], newest order first. */
    private Reply deliveryList(Request req) {
        int bid = factory(req);
        String type = req.param("type");
        List<JSONObject> all = new ArrayList<>();
        for (String list : new String[]{"orders", "common_orders"}) {
            boolean common = list.equals("common_orders");
            for (JSONObject o : rows(state, list)) {
                JSONObject vouchers = o.getJSONObject("vouchers");
                if (o.getIntValue("bid") == bid && vouchers != null && vouchers.containsKey(type)) {
                    all.add(row("oid", o.getIntValue("id"), "order_sn", o.getString(common ? "ordernum" : "order_sn"),
                            "c_time", o.getLongValue(common ? "time" : "c_time"), "photo", vouchers.getString(type)));
                }
            }
        }
        all.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("c_time")).reversed());
        return Reply.ok("获取成功", listData(page(all, req, 20)));
    }

    // ---- express companies ----

    /** The factory's express companies: token, page -> {data: [{id, sid, name, status}]}, 20 a page; 501 when none. */
    private Reply expressList(Request req) {
        int bid = factory(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : rows(state, "expresses")) {
            if (e.getIntValue("sid") == bid) {
                out.add(row("id", e.getIntValue("id"), "sid", bid, "name", e.getString("name"), "status", e.getIntValue("status")));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无快递公司");
        }
        return Reply.ok("获取成功", listData(page(out, req, 20)));
    }

    /** The companies a delivery may go with (those in use): token -> [{id, name}]; 501 when none. */
    private Reply expressSample(Request req) {
        int bid = factory(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : rows(state, "expresses")) {
            if (e.getIntValue("sid") == bid && e.getIntValue("status") == 0) {
                out.add(row("id", e.getIntValue("id"), "name", e.getString("name")));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "请先在物流管理中启用快递公司");
        }
        return Reply.ok("获取成功", out);
    }

    /** Deletes one of the factory's express companies: token, sid, eid. */
    private Reply expressDelete(Request req) {
        int bid = factory(req);
        boolean removed = state.list("expresses").removeIf(o -> ((JSONObject) o).getString("id").equals(req.param("eid"))
                && ((JSONObject) o).getIntValue("sid") == bid && req.param("sid").equals(String.valueOf(bid)));
        if (!removed) {
            throw new Reply.Fail(400, "快递公司不存在");
        }
        return Reply.ok("删除成功");
    }
}
