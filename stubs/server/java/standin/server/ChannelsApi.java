/*
 * Stand-in backend (see StandInServer): the purchase-channel endpoints of the app's backend: the
 * factories of a channel and their search, a factory's categories and goods (direct, anxious and
 * ordinary purchase), following a factory, sharing into the ordinary cart, the unified (spell) goods
 * list, the help-purchase search and the help-purchase drug request with photos.
 * Rows are CatalogApi's ("goods", "categories", "spells", "spell_joins"), OrderApi's "common_orders"
 * and "follows" {id, uid, bid, c_time}, "drug_requests" {id, uid, license, photos [file names], c_time}.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.CatalogApi.listData;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.offers;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;
import static standin.server.CatalogApi.sellable;

final class ChannelsApi {

    private final State state;

    ChannelsApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/list", this::list);
        s.route("/api/find_business", this::findBusiness);
        s.route("/api/typelist", this::typeList);
        s.route("/api/zhilist", this::zhiList);
        s.route("/api/goods_lists", this::goodsLists);
        s.route("/api/common_goods", this::commonGoods);
        s.route("/api/cart/commonadd", this::commonAdd);
        s.route("/api/fav/business_done", this::businessDone);
        s.route("/api/pin_list", this::pinList);
        s.route("/api/pin_search", this::pinList);
        s.route("/api/search", this::helpSearch);
        s.route("/api/insert_data", this::insertData);
    }

    /** Factories selling goods in the channel whose name holds keyword, 20 a page, as {id, name, logo}. */
    private Reply factories(Request req, int channel, String keyword) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : rows(state, "businesses")) {
            if (!b.getString("name").contains(keyword)) {
                continue;
            }
            for (JSONObject g : rows(state, "goods")) {
                if (sellable(g) && g.getIntValue("sid") == b.getIntValue("id") && offers(g, channel)) {
                    all.add(b);
                    break;
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : page(all, req, 20)) {
            out.add(row("id", b.getIntValue("id"), "name", b.getString("name"), "logo", req.base + b.getString("logo")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** Direct-purchase factories: page. */
    private Reply list(Request req) {
        return factories(req, 2, "");
    }

    /** Factory search: keyword, page; type none direct, 1 anxious, 2 ordinary (those two send a token). */
    private Reply findBusiness(Request req) {
        if (req.params.containsKey("token")) {
            state.buyer(req);
        }
        String type = req.param("type");
        return factories(req, type.equals("1") ? 4 : type.equals("2") ? 7 : 2, req.param("keyword"));
    }

    /** Anxious-purchase factories (type 1: ordinary-purchase factories): token, page. */
    private Reply typeList(Request req) {
        state.buyer(req);
        return factories(req, req.param("type").equals("1") ? 7 : 4, "");
    }

    /** /api/zhilist/SID: the top categories of the factory's goods after an "all goods" row. */
    private Reply zhiList(Request req) {
        String sid = req.rest.length > 0 ? req.rest[0] : "";
        Map<Integer, JSONObject> tops = new LinkedHashMap<>();
        for (JSONObject c : rows(state, "categories")) {
            if (c.getIntValue("parentid") == 0) {
                for (JSONObject g : rows(state, "goods")) {
                    JSONObject sub = state.find("categories", "id", g.get("cid"));
                    if (sellable(g) && g.getString("sid").equals(sid) && sub.getIntValue("parentid") == c.getIntValue("id")) {
                        tops.put(c.getIntValue("id"), row("id", c.getIntValue("id"), "catname", c.getString("catname")));
                    }
                }
            }
        }
        if (tops.isEmpty()) {
            throw new Reply.Fail(501, "暂无数据");
        }
        List<JSONObject> out = new ArrayList<>();
        out.add(row("id", 0, "catname", "全部"));
        out.addAll(tops.values());
        return Reply.ok("获取成功", out);
    }

    /**
     * /api/goods_lists/SID/comment/CID/type/(1 direct|2 anxious): the second-level categories of top
     * category CID holding the factory's goods of the channel, each {id, catname, goods: the first
     * six {gid, name, thumb}} (the grid shows five; a sixth cell opens the whole list).
     */
    private Reply goodsLists(Request req) {
        String sid = req.rest.length > 0 ? req.rest[0] : "";
        int top = req.rest.length > 2 ? Integer.parseInt(req.rest[2]) : -1;
        int channel = req.rest.length > 4 && req.rest[4].equals("2") ? 4 : 2;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : rows(state, "categories")) {
            if (c.getIntValue("parentid") != top || c.getIntValue("illness") == 1) {
                continue;
            }
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject g : rows(state, "goods")) {
                if (sellable(g) && g.getString("sid").equals(sid) && g.getIntValue("cid") == c.getIntValue("id")
                        && offers(g, channel) && goods.size() < 6) {
                    goods.add(row("gid", g.getIntValue("id"), "name", g.getString("name"), "thumb", g.getString("thumb")));
                }
            }
            if (!goods.isEmpty()) {
                out.add(row("id", c.getIntValue("id"), "catname", c.getString("catname"), "goods", goods));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无数据");
        }
        return Reply.ok("获取成功", out);
    }

    /** A factory's ordinary-purchase goods of a second-level category: cid, sid, page (20 a page). */
    private Reply commonGoods(Request req) {
        int cid = num(req, "cid", -1);
        int sid = num(req, "sid", -1);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && g.getIntValue("sid") == sid && g.getIntValue("cid") == cid && offers(g, 7)) {
                all.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, 20)) {
            out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "price", g.getString("common_price")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Shares a factory's ordinary goods into the buyer's ordinary cart: sid, token, count_id and
     * count_num (ids and numbers joined by "_") become one share list, a "common_orders" row with
     * status 0 (see OrderApi) at the ordinary prices.
     */
    private Reply commonAdd(Request req) {
        JSONObject user = state.buyer(req);
        String[] ids = req.param("count_id").split("_");
        String[] nums = req.param("count_num").split("_");
        if (ids.length != nums.length) {
            throw new Reply.Fail(400, "商品与数量不符");
        }
        JSONArray goods = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            JSONObject g = CatalogApi.goods(state, ids[i]);
            int n = Integer.parseInt(nums[i]);
            if (!g.getString("sid").equals(req.param("sid")) || !offers(g, 7)) {
                throw new Reply.Fail(400, g.getString("name") + "不是该厂家的普采商品");
            }
            if (n <= 0 || n > g.getIntValue("stock")) {
                throw new Reply.Fail(400, g.getString("name") + "数量须大于0且不多于库存");
            }
            goods.add(row("gid", g.getIntValue("id"), "num", n, "price", g.getString("common_price")));
        }
        int id = state.nextId("common_orders");
        long now = CatalogApi.now();
        state.list("common_orders").add(row("id", id, "ordernum", OrderApi.orderNumber(now, id),
                "uid", user.getIntValue("id"), "bid", num(req, "sid", 0), "goods", goods, "sum", CartApi.sum(goods),
                "time", now, "status", 0, "pay_status", 0, "is_online", "0", "pay_get", 1, "express_num", "",
                "kdname", "", "order_tip", ""));
        return Reply.ok("加入成功");
    }

    /** Follows a factory: token, sid, type 1 follow, 2 check (200 = not followed), 3 unfollow. */
    private Reply businessDone(Request req) {
        JSONObject user = state.buyer(req);
        if (state.find("businesses", "id", req.param("sid")) == null) {
            throw new Reply.Fail(400, "厂家不存在");
        }
        JSONObject follow = null;
        for (JSONObject f : rows(state, "follows")) {
            if (f.getIntValue("uid") == user.getIntValue("id") && f.getString("bid").equals(req.param("sid"))) {
                follow = f;
            }
        }
        switch (req.param("type")) {
            case "1":
                if (follow != null) {
                    throw new Reply.Fail(400, "您已关注该厂家");
                }
                state.list("follows").add(row("id", state.nextId("follows"), "uid", user.getIntValue("id"),
                        "bid", num(req, "sid", 0), "c_time", CatalogApi.now()));
                return Reply.ok("关注成功");
            case "3":
                if (follow == null) {
                    throw new Reply.Fail(400, "您还未关注该厂家");
                }
                state.list("follows").remove(follow);
                return Reply.ok("已取消关注");
            default:
                if (follow != null) {
                    throw new Reply.Fail(500, "已关注");
                }
                return Reply.ok("未关注");
        }
    }

    /**
     * Unified purchase: spell-channel goods, 20 a page (/api/pin_search/WORD: whose name holds WORD),
     * each {id, name, thumb, sid, sell: pieces in its groups that are open or full}.
     */
    private Reply pinList(Request req) {
        String word = req.rest.length > 0 ? req.rest[0] : "";
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && offers(g, 3) && g.getString("name").contains(word)) {
                all.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, 20)) {
            int sell = 0;
            for (JSONObject j : rows(state, "spell_joins")) {
                JSONObject s = state.find("spells", "id", j.get("spellid"));
                if (s.getIntValue("gid") == g.getIntValue("id") && (s.getIntValue("status") == 1 || CatalogApi.open(s))) {
                    sell += j.getIntValue("num");
                }
            }
            out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "thumb", g.getString("thumb"),
                    "sid", g.getIntValue("sid"), "sell", sell));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** /api/search/WORD: help-purchase goods whose name holds WORD, as [{id, name, thumb, stock}]; 501 for none. */
    private Reply helpSearch(Request req) {
        String word = req.rest.length > 0 ? req.rest[0] : "";
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && offers(g, 6) && g.getString("name").contains(word)) {
                out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "thumb", g.getString("thumb"),
                        "stock", g.getIntValue("stock")));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无该商品");
        }
        return Reply.ok("获取成功", out);
    }

    /** A drug the help search did not find, asked for with photos (multipart): uid, license, photos[] (at least 4). */
    private Reply insertData(Request req) {
        if (state.find("users", "id", req.param("uid")) == null) {
            throw new Reply.Fail(400, "请先登录");
        }
        String license = req.param("license");
        if (license.isEmpty() || license.length() > 88) {
            throw new Reply.Fail(400, "药品准字号须为1到88个字符");
        }
        List<String> photos = new ArrayList<>();
        for (Request.Upload u : req.files) {
            if (u.name.equals("photos[]")) {
                photos.add(u.filename);
            }
        }
        if (photos.size() < 4) {
            throw new Reply.Fail(400, "要上传的图片不能小于4张");
        }
        state.list("drug_requests").add(row("id", state.nextId("drug_requests"), "uid", num(req, "uid", 0),
                "license", license, "photos", photos, "c_time", CatalogApi.now()));
        return Reply.ok("上传成功");
    }
}
