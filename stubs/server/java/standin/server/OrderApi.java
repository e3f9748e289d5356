/*
 * Stand-in backend (see StandInServer): the buyer's order endpoints of the app's backend: orders from
 * the other cart (GET /api/order: the tabs, POST /api/order: order the ticked cart lines), ordinary
 * (PC) orders from the share lists (/api/order/commonlist, /api/order/commondone), the order actions
 * (/api/order/select_way, /api/order_goods_check, /api/code_build_cod, /api/code_build_underpay,
 * /api/code_build_underpay_bank, /api/code_build_doned: pay from the balance, /api/order/done:
 * confirm receipt or cancel, /api/order/apply_refund: after-sale), the buyer's bargains
 * (/api/order/talklist) and a factory's express companies (/api/express_done).
 * Rows:
 * "orders", one goods each: {id, order_sn, uid, bid, gid, spec, type (buy channel 1..9), buy_num,
 *   sell_price (unit), talking_price (the factory's bargain answer) and tmp_price (the buyer's offer),
 *   both "0.00" when none, talk_time, is_agree (1: talking_price is the agreed unit price), is_cod
 *   ("1" pay on delivery, else "0"), is_online ("1" paid off-line, by transfer), pay_get (payee: 1 the
 *   platform, 0 the seller), refund_id ("0" none, else a "refunds" id), status_order (0 open, 1
 *   cancelled, 2 refunding, 3 refunded, 4 refund refused, 5 closed, 10 finished), status_pay (0 not
 *   confirmed, 1 confirmed to pay on delivery / by transfer, 10 paid), status_shipping (0 not shipped,
 *   2 shipped), express_num, kdname, order_tip (batch number), c_time, and the delivery address name,
 *   mobile, area, address}. Tabs (GET /api/order type): "" all, 1 processing (status_order 0, not
 *   shipped), 3 to receive (status_order 0, shipped), 4 cancelled (status_order 1), 10 finished, 2
 *   after-sale (refund_id set): see inTab.
 * "common_orders", an ordinary-purchase share list and then its order: {id, ordernum, uid, bid, goods
 *   [{gid, num, price}], sum, time, status (0 in the ordinary cart, 1 processing, 2 returned/after-sale,
 *   3 shipped/to receive, 4 cancelled, 10 finished; the commonlist type is the status), pay_status (0
 *   unpaid, 10 paid), is_online, pay_get, express_num, kdname, order_tip, and the delivery address}.
 * "refunds" {id, uid, bid, oid, from (channel), order_type (1 finished, 2 processing), refund_type (1
 *   refund, 2 return and refund, 3 exchange), reason_id, note, refund_amount, photos [image paths],
 *   status 0 (not handled yet), c_time}.
 * "business_banks" {bid, bank, bankcard}: where a transfer goes. "expresses" {id, sid, name, pinyin,
 *   status 0 in use, 1 off}. Paying appends a "gold_log" row (MineApi) with from 3 and o_type 1 (orders) / 2 (PC).
 * The order QR code (/api/code_build) and bargaining (/api/order/talkprice) are CatalogApi's.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class OrderApi {

    private final State state;

    OrderApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("GET /api/order", this::orderList);
        s.route("POST /api/order", this::orderCreate);
        s.route("/api/order/done", this::done);
        s.route("/api/order/select_way", this::selectWay);
        s.route("/api/order_goods_check", this::goodsCheck);
        s.route("/api/code_build_cod", this::payOnDelivery);
        s.route("/api/code_build_underpay", this::payByTransfer);
        s.route("/api/code_build_underpay_bank", this::bank);
        s.route("/api/code_build_doned", this::payFromBalance);
        s.route("/api/order/commonlist", this::commonList);
        s.route("/api/order/commondone", this::commonDone);
        s.route("/api/order/apply_refund", this::applyRefund);
        s.route("/api/order/talklist", this::talkList);
        s.route("/api/express_done", this::expressDone);
    }

    // ---- helpers, also for other areas ----

    /** A number for an order made at time (seconds): its date and id, e.g. 20240610000012. */
    static String orderNumber(long time, int id) {
        return String.format("%1$tY%1$tm%1$td%2$06d", new Date(time * 1000), id);
    }

    /** The buyer's order oid: from 2 an ordinary order (not a share list), else an "orders" row. */
    static JSONObject order(State state, JSONObject user, String oid, int from) {
        JSONObject o = state.find(from == 2 ? "common_orders" : "orders", "id", oid);
        if (o == null || o.getIntValue("uid") != user.getIntValue("id") || (from == 2 && o.getIntValue("status") == 0)) {
            throw new Reply.Fail(400, "订单不存在");
        }
        return o;
    }

    /** What an order costs: an ordinary order its sum; else the unit price (the agreed one) × buy_num. */
    static double due(JSONObject o, int from) {
        if (from == 2) {
            return o.getDoubleValue("sum");
        }
        String unit = o.getIntValue("is_agree") == 1 ? "talking_price" : "sell_price";
        return o.getDoubleValue(unit) * o.getIntValue("buy_num");
    }

    /** Whether an order can still be paid: open, not paid and not shipped (or shipped to pay on delivery). */
    static boolean payable(JSONObject o, int from) {
        if (from == 2) {
            return o.getIntValue("status") == 1 && o.getIntValue("pay_status") != 10;
        }
        return o.getIntValue("status_order") == 0 && o.getIntValue("status_pay") != 10
                && (o.getIntValue("status_shipping") < 2 || "1".equals(o.getString("is_cod")));
    }

    /** Whether an "orders" row shows in the tab of GET /api/order's type (the factory's tabs are the same). */
    static boolean inTab(JSONObject o, String type) {
        int status = o.getIntValue("status_order");
        boolean shipped = o.getIntValue("status_shipping") >= 2;
        switch (type) {
            case "1":
                return status == 0 && !shipped;
            case "3":
                return status == 0 && shipped;
            case "4":
                return status == 1;
            case "10":
                return status == 10;
            case "2":
                return !"0".equals(o.getString("refund_id"));
            default:
                return true;
        }
    }

    /** How many of a goods are in orders that are not cancelled (its stock went down by as many). */
    static int sold(State state, int gid) {
        int n = 0;
        for (JSONObject o : rows(state, "orders")) {
            if (o.getIntValue("gid") == gid && o.getIntValue("status_order") != 1) {
                n += o.getIntValue("buy_num");
            }
        }
        for (JSONObject o : rows(state, "common_orders")) {
            int status = o.getIntValue("status");
            for (Object line : o.getJSONArray("goods")) {
                if (((JSONObject) line).getIntValue("gid") == gid && status != 0 && status != 4) {
                    n += ((JSONObject) line).getIntValue("num");
                }
            }
        }
        return n;
    }

    private List<JSONObject> newestFirst(List<JSONObject> list, String timeKey) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeKey))
                .thenComparingInt(o -> o.getIntValue("id")).reversed());
        return list;
    }

    private void copyAddress(JSONObject to, JSONObject user) {
        JSONObject a = CartApi.deliveryAddress(state, user);
        for (String key : new String[]{"name", "mobile", "area", "address"}) {
            to.put(key, a.getString(key));
        }
    }

    /** Takes n of goods gid from its stock (a negative n gives it back); Fail 400 when short. */
    private void takeStock(Object gid, int n) {
        JSONObject g = CatalogApi.goods(state, gid);
        if (n > g.getIntValue("stock")) {
            throw new Reply.Fail(400, g.getString("name") + "库存不足");
        }
        g.put("stock", g.getIntValue("stock") - n);
    }

    // ---- orders from the other cart ----

    /** An "orders" row as the order screens read it (OrderProcessed). */
    private JSONObject view(Request req, JSONObject o) {
        JSONObject g = CatalogApi.goods(state, o.get("gid"));
        JSONObject b = state.find("businesses", "id", o.get("bid"));
        return row("id", o.getIntValue("id"), "order_id", o.getIntValue("id"), "order_sn", o.getString("order_sn"),
                "type", o.getIntValue("type"), "bid", o.getIntValue("bid"), "bname", b.getString("name"),
                "blogo", req.base + b.getString("logo"), "good_id", g.getIntValue("id"), "goods_name", g.getString("name"),
                "goods_spec", o.getString("spec"), "thumb", g.getString("thumb"), "buy_num", o.getIntValue("buy_num"),
                "price", money(due(o, 1)), "sell_price", o.getString("sell_price"),
                "talking_price", o.getString("talking_price"), "tmp_price", o.getString("tmp_price"),
                "is_agree", o.getIntValue("is_agree"), "is_cod", o.getString("is_cod"), "refund_id", o.getString("refund_id"),
                "c_time", o.getLongValue("c_time"), "express_num", o.getString("express_num"),
                "order_tip", o.getString("order_tip"), "status_order", o.getIntValue("status_order"),
                "status_pay", o.getIntValue("status_pay"), "status_shipping", o.getIntValue("status_shipping"));
    }

    /** The buyer's orders of one tab: token, type (see inTab), page (50 a page), newest first; 501 when none. */
    private Reply orderList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : rows(state, "orders")) {
            if (o.getIntValue("uid") == uid && inTab(o, req.param("type"))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(newestFirst(mine, "c_time"), req, 50)) {
            out.add(view(req, o));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Orders the ticked lines of the other cart: token, data ("CARTID_QTY|CARTID_QTY..."): one order
     * per line at the line's unit price, to the default address; the stock goes down and the lines
     * leave the cart.
     */
    private Reply orderCreate(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject address = new JSONObject();
        copyAddress(address, user);
        List<JSONObject> lines = new ArrayList<>();
        List<Integer> qtys = new ArrayList<>();
        Map<Integer, Integer> wanted = new HashMap<>();
        for (String pair : req.param("data").split("\\|")) {
            String[] p = pair.split("_");
            JSONObject line = state.find("carts", "id", p[0]);
            int qty = p.length > 1 ? Integer.parseInt(p[1]) : 0;
            if (line == null || line.getIntValue("uid") != user.getIntValue("id")) {
                throw new Reply.Fail(400, "购物车中没有该商品");
            }
            if (qty <= 0) {
                throw new Reply.Fail(400, "商品数量应大于0");
            }
            JSONObject g = CatalogApi.goods(state, line.get("gid"));
            int total = wanted.merge(g.getIntValue("id"), qty, Integer::sum);
            if (total > g.getIntValue("stock")) {
                throw new Reply.Fail(400, g.getString("name") + "库存不足");
            }
            lines.add(line);
            qtys.add(qty);
        }
        long now = now();
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.get(i);
            int id = state.nextId("orders");
            JSONObject o = row("id", id, "order_sn", orderNumber(now, id), "uid", user.getIntValue("id"),
                    "bid", line.getIntValue("sid"), "gid", line.getIntValue("gid"), "spec", line.getString("spec"),
                    "type", line.getIntValue("type"), "buy_num", qtys.get(i), "sell_price", line.getString("price"),
                    "talking_price", "0.00", "tmp_price", "0.00", "is_agree", 0, "is_cod", "0", "is_online", "0",
                    "pay_get", 1, "refund_id", "0", "status_order", 0, "status_pay", 0, "status_shipping", 0,
                    "express_num", "", "kdname", "", "order_tip", "", "c_time", now);
            o.putAll(address);
            takeStock(line.get("gid"), qtys.get(i));
            state.list("orders").add(o);
            state.list("carts").remove(line);
        }
        return Reply.ok("下单成功");
    }

    /** token, oid; type 1 confirms receipt of a shipped order (-> finished), 2 cancels an unpaid, unshipped one. */
    private Reply done(Request req) {
        JSONObject o = order(state, state.buyer(req), req.param("oid"), 1);
        boolean open = o.getIntValue("status_order") == 0;
        boolean shipped = o.getIntValue("status_shipping") >= 2;
        switch (req.param("type")) {
            case "1":
                if (!open || !shipped) {
                    throw new Reply.Fail(400, "订单尚未发货，不能确认收货");
                }
                o.put("status_order", 10);
                return Reply.ok("确认收货成功");
            case "2":
                if (!open || shipped || o.getIntValue("status_pay") == 10) {
                    throw new Reply.Fail(400, "该订单不能取消");
                }
                o.put("status_order", 1);
                takeStock(o.get("gid"), -o.getIntValue("buy_num"));
                return Reply.ok("取消订单成功");
            default:
                throw new Reply.Fail(400, "未知操作");
        }
    }

    /** Chooses how an unconfirmed order is paid: token, oid, is_cod (1 on delivery, 0 not). */
    private Reply selectWay(Request req) {
        JSONObject o = order(state, state.buyer(req), req.param("oid"), 1);
        if (o.getIntValue("status_order") != 0 || o.getIntValue("status_pay") != 0) {
            throw new Reply.Fail(400, "订单已确认，不能修改付款方式");
        }
        o.put("is_cod", req.param("is_cod").equals("1") ? "1" : "0");
        return Reply.ok(req.param("is_cod").equals("1") ? "已改为货到付款" : "已改为非货到付款");
    }

    /**
     * Whether the order may go on to payment: token, oid, from (2 ordinary order): it is payable and
     * no bargain of the buyer waits for the factory's answer.
     */
    private Reply goodsCheck(Request req) {
        int from = num(req, "from", 1);
        JSONObject o = order(state, state.buyer(req), req.param("oid"), from);
        if (!payable(o, from)) {
            throw new Reply.Fail(400, "该订单无需支付");
        }
        if (from != 2 && !"0.00".equals(o.getString("tmp_price")) && "0.00".equals(o.getString("talking_price"))
                && o.getIntValue("is_agree") == 0) {
            throw new Reply.Fail(400, "商家尚未回复您的议价");
        }
        return Reply.ok("商家已接单");
    }

    /** Confirms an order to be paid on delivery: token, oid, from, is_cod; the factory may then ship it. */
    private Reply payOnDelivery(Request req) {
        JSONObject o = order(state, state.buyer(req), req.param("oid"), 1);
        if (o.getIntValue("status_order") != 0 || o.getIntValue("status_pay") != 0) {
            throw new Reply.Fail(400, "订单已确认");
        }
        o.put("is_cod", "1");
        o.put("status_pay", 1);
        return Reply.ok("已确认货到付款");
    }

    /** Confirms paying by bank transfer: token, oid, from, is_cod, pay_get (payee); the factory may then ship. */
    private Reply payByTransfer(Request req) {
        int from = num(req, "from", 1);
        JSONObject o = order(state, state.buyer(req), req.param("oid"), from);
        if (!payable(o, from)) {
            throw new Reply.Fail(400, "该订单无需支付");
        }
        o.put("is_online", "1");
        o.put("pay_get", num(req, "pay_get", 1));
        if (from != 2) {
            o.put("is_cod", req.param("is_cod").equals("1") ? "1" : "0");
            o.put("status_pay", 1);
        }
        return Reply.ok("已确认线下付款");
    }

    /** The bank account a transfer for the order goes to: token, from, oid -> {bank, bankcard, call}. */
    private Reply bank(Request req) {
        JSONObject o = order(state, state.buyer(req), req.param("oid"), num(req, "from", 1));
        JSONObject account = state.find("business_banks", "bid", o.get("bid"));
        if (account == null) {
            throw new Reply.Fail(400, "商家未绑定银行卡");
        }
        return Reply.ok("获取成功", row("bank", account.getString("bank"), "bankcard", account.getString("bankcard"),
                "call", state.find("businesses", "id", o.get("bid")).getString("mobile")));
    }

    /**
     * Pays an order from the balance: vm (buyer id), vo (order id), vf (from: 2 ordinary order), is_cod,
     * pay_get, pass (the login password). The gold goes down, a gold_log row is appended and the order
     * is paid; an order paid on delivery after it was shipped is finished.
     */
    private Reply payFromBalance(Request req) {
        JSONObject user = state.find("users", "id", req.param("vm"));
        if (user == null || !user.getString("password").equals(req.param("pass"))) {
            throw new Reply.Fail(400, "密码错误");
        }
        int from = num(req, "vf", 1);
        JSONObject o = order(state, user, req.param("vo"), from);
        if (!payable(o, from)) {
            throw new Reply.Fail(400, "该订单无需支付");
        }
        double due = due(o, from);
        if (user.getDoubleValue("gold") < due) {
            throw new Reply.Fail(400, "零钱不足");
        }
        user.put("gold", money(user.getDoubleValue("gold") - due));
        state.list("gold_log").add(row("id", state.nextId("gold_log"), "uid", user.getIntValue("id"), "u_type", 1,
                "amount", Double.parseDouble(money(due)), "effect", "-", "c_time", now(), "u_time", null, "from", 3,
                "is_del", 0, "did", 0, "d_type", 0, "oid", o.getIntValue("id"), "o_type", from == 2 ? 2 : 1));
        o.put("pay_get", num(req, "pay_get", 1));
        if (from == 2) {
            o.put("pay_status", 10);
        } else {
            o.put("status_pay", 10);
            o.put("is_cod", req.param("is_cod").equals("1") ? "1" : "0");
            if (o.getIntValue("status_shipping") >= 2) {
                o.put("status_order", 10);
            }
        }
        return Reply.ok("支付成功");
    }

    // ---- ordinary (PC) orders ----

    /**
     * The buyer's ordinary orders: token, type ("" all, else the status: 1 processing, 2 after-sale,
     * 3 to receive, 4 cancelled, 10 finished), page (20 a page), newest first; 501 when none.
     */
    private Reply commonList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        String type = req.param("type");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : rows(state, "common_orders")) {
            if (o.getIntValue("uid") == uid && o.getIntValue("status") != 0
                    && (type.isEmpty() || o.getString("status").equals(type))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(newestFirst(mine, "time"), req, 20)) {
            JSONObject b = state.find("businesses", "id", o.get("bid"));
            out.add(row("id", o.getIntValue("id"), "ordernum", o.getString("ordernum"), "name", b.getString("name"),
                    "logo", req.base + b.getString("logo"), "sum", o.getString("sum"), "time", o.getLongValue("time"),
                    "status", o.getIntValue("status"), "pay_status", o.getIntValue("pay_status"),
                    "express_num", o.getString("express_num"), "order_tip", o.getString("order_tip")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Ordinary orders: token, id. No type: orders the share lists id ("ID_ID...") of the ordinary cart
     * (-> processing, to the default address, the stock goes down); type 1 confirms receipt of a
     * shipped order (-> finished), 2 cancels an unpaid processing one, 3 asks after-sale for a
     * finished one (-> returned).
     */
    private Reply commonDone(Request req) {
        JSONObject user = state.buyer(req);
        String type = req.param("type");
        if (type.isEmpty()) {
            List<JSONObject> lists = new ArrayList<>();
            Map<Integer, Integer> wanted = new HashMap<>();
            for (String id : req.param("id").split("_")) {
                JSONObject o = state.find("common_orders", "id", id);
                if (o == null || o.getIntValue("uid") != user.getIntValue("id") || o.getIntValue("status") != 0) {
                    throw new Reply.Fail(400, "分享单不存在");
                }
                for (Object item : o.getJSONArray("goods")) {
                    JSONObject line = (JSONObject) item;
                    JSONObject g = CatalogApi.goods(state, line.get("gid"));
                    if (wanted.merge(g.getIntValue("id"), line.getIntValue("num"), Integer::sum) > g.getIntValue("stock")) {
                        throw new Reply.Fail(400, g.getString("name") + "库存不足");
                    }
                }
                lists.add(o);
            }
            for (JSONObject o : lists) {
                copyAddress(o, user);
                for (Object item : o.getJSONArray("goods")) {
                    takeStock(((JSONObject) item).get("gid"), ((JSONObject) item).getIntValue("num"));
                }
                o.put("status", 1);
                o.put("time", now());
            }
            return Reply.ok("下单成功");
        }
        JSONObject o = order(state, user, req.param("id"), 2);
        int status = o.getIntValue("status");
        switch (type) {
            case "1":
                if (status != 3) {
                    throw new Reply.Fail(400, "订单尚未发货，不能确认收货");
                }
                o.put("status", 10);
                return Reply.ok("确认收货成功");
            case "2":
                if (status != 1 || o.getIntValue("pay_status") == 10) {
                    throw new Reply.Fail(400, "该订单不能取消");
                }
                o.put("status", 4);
                for (Object item : o.getJSONArray("goods")) {
                    takeStock(((JSONObject) item).get("gid"), -((JSONObject) item).getIntValue("num"));
                }
                return Reply.ok("取消订单成功");
            case "3":
                if (status != 10) {
                    throw new Reply.Fail(400, "该订单不能申请售后");
                }
                o.put("status", 2);
                return Reply.ok("申请售后成功");
            default:
                throw new Reply.Fail(400, "未知操作");
        }
    }

    // ---- after-sale, bargains, express companies ----

    /**
     * After-sale for a paid order (multipart): token, oid, from (channel), sid, refund_type (1 refund,
     * 2 return and refund, 3 exchange), note, type (1 from the finished tab, 2 from processing),
     * reason_id, refund_amount, photos[] (at most 3). One application an order; the order goes to
     * refunding (status_order 2) and shows in the after-sale tab.
     */
    private Reply applyRefund(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject o = order(state, user, req.param("oid"), 1);
        int status = o.getIntValue("status_order");
        if (!"0".equals(o.getString("refund_id"))) {
            throw new Reply.Fail(400, "该订单已申请过售后");
        }
        if (!(status == 10 || status == 0 && o.getIntValue("status_pay") == 10)) {
            throw new Reply.Fail(400, "该订单不能申请售后");
        }
        int refundType = num(req, "refund_type", 0);
        if (refundType < 1 || refundType > 3 || req.param("reason_id").isEmpty() || req.param("note").trim().isEmpty()) {
            throw new Reply.Fail(400, "请选择原因并填写说明");
        }
        double amount = refundType == 3 ? 0 : Double.parseDouble(req.param("refund_amount"));
        if (amount > due(o, 1)) {
            throw new Reply.Fail(400, "退款金额不能大于订单金额");
        }
        if (req.files.size() > 3) {
            throw new Reply.Fail(400, "图片最多3张");
        }
        int id = state.nextId("refunds");
        JSONArray photos = new JSONArray();
        for (int i = 0; i < req.files.size(); i++) {
            photos.add("/images/refund" + id + "_" + i + ".jpg");
        }
        state.list("refunds").add(row("id", id, "uid", user.getIntValue("id"), "bid", o.getIntValue("bid"),
                "oid", o.getIntValue("id"), "from", num(req, "from", o.getIntValue("type")), "order_type", num(req, "type", 0),
                "refund_type", refundType, "reason_id", num(req, "reason_id", 0), "note", req.param("note").trim(),
                "refund_amount", money(amount), "photos", photos, "status", 0, "c_time", now()));
        o.put("refund_id", String.valueOf(id));
        o.put("status_order", 2);
        return Reply.ok("申请成功");
    }

    /**
     * The buyer's bargains, latest first: token, page (20 a page) -> [{name (factory), gname (goods),
     * buy_num, sell_price (the buyer's offer), talking_price (the factory's answer, "0.00" while none)}];
     * 501 when none.
     */
    private Reply talkList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : rows(state, "orders")) {
            if (o.getIntValue("uid") == uid && !"0.00".equals(o.getString("tmp_price"))) {
                mine.add(o);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(newestFirst(mine, "talk_time"), req, 20)) {
            out.add(row("name", state.find("businesses", "id", o.get("bid")).getString("name"),
                    "gname", CatalogApi.goods(state, o.get("gid")).getString("name"), "buy_num", o.getIntValue("buy_num"),
                    "sell_price", o.getString("tmp_price"), "talking_price", o.getString("talking_price")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * A factory's express companies: token (factory); type 1 adds name, pinyin (a name it has already
     * is refused), type 2 switches its company id on (status 1) or off (status 2): the row's status
     * becomes 0 in use, 1 off (FactoryServiceApi lists them).
     */
    private Reply expressDone(Request req) {
        int sid = state.business(req).getIntValue("id");
        if (req.param("type").equals("2")) {
            JSONObject e = state.find("expresses", "id", req.param("id"));
            if (e == null || e.getIntValue("sid") != sid) {
                throw new Reply.Fail(400, "快递公司不存在");
            }
            e.put("status", num(req, "status", 1) - 1);
            return Reply.ok("修改成功");
        }
        String name = req.param("name").trim();
        if (name.isEmpty() || req.param("pinyin").trim().isEmpty()) {
            throw new Reply.Fail(400, "请输入快递公司和快递标识");
        }
        for (JSONObject e : rows(state, "expresses")) {
            if (e.getIntValue("sid") == sid && e.getString("name").equals(name)) {
                throw new Reply.Fail(400, "已经有这家快递公司了");
            }
        }
        state.list("expresses").add(row("id", state.nextId("expresses"), "sid", sid, "name", name,
                "pinyin", req.param("pinyin").trim(), "status", 0));
        return Reply.ok("添加成功");
    }
}
