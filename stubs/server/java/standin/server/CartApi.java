/*
 * Stand-in backend (see StandInServer): the cart and delivery-address endpoints of the app's backend:
 * the other cart (GET /api/cart; adds are CatalogApi's POST /api/cart), the ordinary cart of share
 * lists (/api/cart/commonlist, /api/cart/commondetail; adds are ChannelsApi's /api/cart/commonadd),
 * removing from either (/api/cart/delete) and the buyer's addresses (/api/area, /api/area/update,
 * /api/area/delete; /api/area/check is CatalogApi's).
 * Rows: "carts" (CatalogApi) {id, uid, gid, sid, num, spec, type (channel), price (unit), c_time};
 * a share list is a "common_orders" row with status 0 (OrderApi); "addresses" {id, uid, name, mobile,
 * area (province city district), address (street), zone (district code), is_default (1 = the one
 * orders go to)}.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class CartApi {

    private final State state;

    CartApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("GET /api/cart", this::cartList);
        s.route("/api/cart/commonlist", this::commonList);
        s.route("/api/cart/commondetail", this::commonDetail);
        s.route("/api/cart/delete", this::delete);
        s.route("GET /api/area", this::areaList);
        s.route("POST /api/area", this::areaAdd);
        s.route("/api/area/update", this::areaUpdate);
        s.route("/api/area/delete", this::areaDelete);
    }

    /** {id, name, logo (full URL)} of a factory, the head of a cart group. */
    private JSONObject business(Request req, Object bid) {
        JSONObject b = state.find("businesses", "id", bid);
        return row("id", b.getIntValue("id"), "name", b.getString("name"), "logo", req.base + b.getString("logo"));
    }

    /**
     * The other cart, grouped by factory: token -> {list: [group keys], KEY: {business, goods: [{id (cart
     * line), goods_id, goods_name, goods_price (unit), qty, sell, stock, sid, type, spec, thumb}]}};
     * 501 when empty. sell: the factory's stated sales (FactoryApi) plus those of the orders here.
     */
    private Reply cartList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject c : rows(state, "carts")) {
            if (c.getIntValue("uid") != uid) {
                continue;
            }
            String key = c.getString("sid");
            if (!groups.containsKey(key)) {
                groups.put(key, row("business", business(req, key), "goods", new JSONArray()));
            }
            JSONObject g = CatalogApi.goods(state, c.get("gid"));
            groups.get(key).getJSONArray("goods").add(row("id", c.getIntValue("id"), "goods_id", g.getIntValue("id"),
                    "goods_name", g.getString("name"), "goods_price", c.getString("price"), "qty", c.getIntValue("num"),
                    "sell", g.getIntValue("sell") + OrderApi.sold(state, g.getIntValue("id")), "stock", g.getIntValue("stock"),
                    "sid", c.getIntValue("sid"), "type", c.getIntValue("type"), "spec", c.getString("spec"),
                    "thumb", g.getString("thumb")));
        }
        if (groups.isEmpty()) {
            throw new Reply.Fail(501, "购物车是空的");
        }
        JSONObject data = new JSONObject(true);
        data.put("list", new ArrayList<>(groups.keySet()));
        data.putAll(groups);
        return Reply.ok("获取成功", data);
    }

    /**
     * The ordinary cart: token, page -> [{business, goods: [{id, sid, ordernum, sum, time, uid}]}], the
     * buyer's share lists grouped by factory, 20 groups a page; 501 when empty.
     */
    private Reply commonList(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject o : rows(state, "common_orders")) {
            if (o.getIntValue("uid") != uid || o.getIntValue("status") != 0) {
                continue;
            }
            String key = o.getString("bid");
            if (!groups.containsKey(key)) {
                groups.put(key, row("business", business(req, key), "goods", new JSONArray()));
            }
            groups.get(key).getJSONArray("goods").add(row("id", o.getIntValue("id"), "sid", o.getIntValue("bid"),
                    "ordernum", o.getString("ordernum"), "sum", o.getString("sum"), "time", o.getLongValue("time"),
                    "uid", uid));
        }
        return Reply.ok("获取成功", page(new ArrayList<>(groups.values()), req, 20));
    }

    /**
     * A share list or ordinary order: id -> [{count ("NAME ×N|" per goods), sum, time}].
     */
    private Reply commonDetail(Request req) {
        JSONObject o = state.find("common_orders", "id", req.param("id"));
        if (o == null) {
            throw new Reply.Fail(400, "订单不存在");
        }
        StringBuilder count = new StringBuilder();
        for (Object item : o.getJSONArray("goods")) {
            JSONObject line = (JSONObject) item;
            count.append(CatalogApi.goods(state, line.get("gid")).getString("name"))
                    .append(" ×").append(line.getIntValue("num")).append('|');
        }
        List<JSONObject> data = new ArrayList<>();
        data.add(row("count", count.toString(), "sum", o.getString("sum"), "time", o.getLongValue("time")));
        return Reply.ok("获取成功", data);
    }

    /** Removes a cart line: token, id; with type 1 the id is a share list of the ordinary cart. */
    private Reply delete(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        String id = req.param("id");
        boolean common = req.param("type").equals("1");
        boolean removed = state.list(common ? "common_orders" : "carts").removeIf(o -> {
            JSONObject r = (JSONObject) o;
            return r.getString("id").equals(id) && r.getIntValue("uid") == uid && (!common || r.getIntValue("status") == 0);
        });
        if (!removed) {
            throw new Reply.Fail(400, "该商品不在购物车中");
        }
        return Reply.ok("删除成功");
    }

    private List<JSONObject> addresses(int uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : rows(state, "addresses")) {
            if (a.getIntValue("uid") == uid) {
                out.add(a);
            }
        }
        return out;
    }

    /** The address orders go to: the buyer's default one, else the first; Fail 500 when there is none. */
    static JSONObject deliveryAddress(State state, JSONObject user) {
        JSONObject first = null;
        for (JSONObject a : rows(state, "addresses")) {
            if (a.getIntValue("uid") == user.getIntValue("id")) {
                if (a.getIntValue("is_default") == 1) {
                    return a;
                }
                first = first == null ? a : first;
            }
        }
        if (first == null) {
            throw new Reply.Fail(500, "您还没有添加地址");
        }
        return first;
    }

    /** token -> [{id, name, mobile, area, address, zone, is_default}]; 501 when none. */
    private Reply areaList(Request req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : addresses(state.buyer(req).getIntValue("id"))) {
            out.add(row("id", a.getIntValue("id"), "name", a.getString("name"), "mobile", a.getString("mobile"),
                    "area", a.getString("area"), "address", a.getString("address"), "zone", a.getIntValue("zone"),
                    "is_default", a.getIntValue("is_default")));
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无收货地址");
        }
        return Reply.ok("获取成功", out);
    }

    /** name, mobile, area, address, zone from the request; Fail 500 naming the first one missing, a unchanged. */
    private static JSONObject fields(Request req, JSONObject a) {
        String[][] required = {{"name", "收货人姓名"}, {"mobile", "联系方式"}, {"area", "所在地区"}, {"address", "详细地址"}};
        for (String[] f : required) {
            if (req.param(f[0]).trim().isEmpty()) {
                throw new Reply.Fail(500, "请填写" + f[1]);
            }
        }
        for (String[] f : required) {
            a.put(f[0], req.param(f[0]).trim());
        }
        a.put("zone", num(req, "zone", 0));
        return a;
    }

    /** Adds an address: token, name, mobile, address, area, zone; the first one is the default. */
    private Reply areaAdd(Request req) {
        int uid = state.buyer(req).getIntValue("id");
        JSONObject a = fields(req, row("id", state.nextId("addresses"), "uid", uid));
        a.put("is_default", addresses(uid).isEmpty() ? 1 : 0);
        state.list("addresses").add(a);
        return Reply.ok("添加成功");
    }

    private JSONObject own(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject a = state.find("addresses", "id", req.param("id"));
        if (a == null || a.getIntValue("uid") != user.getIntValue("id")) {
            throw new Reply.Fail(500, "地址不存在");
        }
        return a;
    }

    /**
     * Edits an address: token, id, name, mobile, address, area, zone, is_default; setting the default
     * clears it on the buyer's other addresses.
     */
    private Reply areaUpdate(Request req) {
        JSONObject a = own(req);
        int isDefault = num(req, "is_default", 0);
        fields(req, a);
        if (isDefault == 1) {
            for (JSONObject other : addresses(a.getIntValue("uid"))) {
                other.put("is_default", 0);
            }
        }
        a.put("is_default", isDefault);
        return Reply.ok("修改成功");
    }

    /** Deletes an address: token, id; when it was the default, the oldest one left becomes the default. */
    private Reply areaDelete(Request req) {
        JSONObject a = own(req);
        state.list("addresses").remove(a);
        List<JSONObject> left = addresses(a.getIntValue("uid"));
        if (a.getIntValue("is_default") == 1 && !left.isEmpty()) {
            left.get(0).put("is_default", 1);
        }
        return Reply.ok("删除成功");
    }

    /** The sum of a share list's goods lines [{gid, num, price}]. */
    static String sum(JSONArray goods) {
        double total = 0;
        for (Object item : goods) {
            total += ((JSONObject) item).getIntValue("num") * ((JSONObject) item).getDoubleValue("price");
        }
        return money(total);
    }
}
