/*
 * Stand-in backend (see StandInServer): the catalog endpoints of the app's backend: banners, categories
 * and illness types (/api/type), goods lists and search, the drug details page (an HTML page) and its
 * popups (share detail, favourites, footprints, cart, group buys "spell", paying for the lowest price),
 * and the order QR code and bargain.
 * Rows: "categories" {id, catname, parentid (0 = top level), thumb, illness (1 = an illness type of its
 * top category)}; "goods" {id, sid (factory), cid (second-level category), illness, name, sp_val [specs],
 * weight, weight_unit, unit, desc, thumb, thumbs [], stock, is_check, is_sale, team_num, price (retail)
 * and the price of each buy channel it is sold in: group_price 1, direct_price 2, spelling_price 3,
 * worry_price 4, special_price 5, help_price 6, common_price 7 (no key = not sold there)};
 * "banners" {id, place (the get_banner type), type (0 article aid, 1 link url), aid, url, path};
 * "spells" {id, gid, uid, team_num, c_time, e_time (seconds), status 0 open / 1 full / 2 failed} and
 * "spell_joins" {id, spellid, uid, num, spec, c_time}; "carts" {id, uid, gid, sid, num, spec, type, price,
 * c_time}; "favorites" {id, uid, gid, bid, num}; "footprints" {id, uid, gid, num, c_time};
 * "payments" {id, uid, gid, type, money, c_time}: a paid buyer gets the channel price of that goods.
 * Read from other areas: "addresses" {uid}, "papers" {uid}, "orders" {id, uid, bid, sell_price, buy_num,
 * tmp_price, talking_price, is_agree}.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CatalogApi {

    /** Price key of buy channel 1..7; any other channel (9: from the category pages) sells at "price". */
    private static final String[] PRICE_KEYS = {"price", "group_price", "direct_price", "spelling_price",
            "worry_price", "special_price", "help_price", "common_price"};
    private static final String[] CHANNEL_NAMES = {"零售", "团采", "直采", "拼采", "急采", "特采", "帮采", "普采", "众筹"};
    private static final long SPELL_SECONDS = 24 * 3600;

    private final State state;

    CatalogApi(State state) {
        this.state = state;
        // seeded groups carry "hours" left from now
        long now = now();
        for (JSONObject s : rows(state, "spells")) {
            if (s.containsKey("hours")) {
                s.put("c_time", now);
                s.put("e_time", now + s.getLongValue("hours") * 3600);
                s.remove("hours");
            }
        }
    }

    void routes(StandInServer s) {
        s.route("/api/get_banner", this::banner);
        s.route("/api/type", this::type);
        s.route("/api/goodslist", this::goodsList);
        s.route("/api/goods_all_list", this::goodsAllList);
        s.route("/api/special_search", this::specialSearch);
        s.route("/api/moredetail", this::moreDetail);
        s.route("/api/goods", this::goodsPage);
        s.route("/api/goods/sharedetail", this::shareDetail);
        s.route("/api/show_price", this::showPrice);
        s.route("/api/userpay", this::userPay);
        s.route("POST /api/fav", this::fav);
        s.route("/api/fav/checkfav", this::checkFav);
        s.route("/api/fav/delete", this::favDelete);
        s.route("GET /api/scan", this::scan);
        s.route("POST /api/cart", this::cart);
        s.route("/api/order/spelllist", this::spellList);
        s.route("/api/order/spelldone", this::spellDone);
        s.route("/api/spell_fail", this::spellFail);
        s.route("/api/papercheck", this::paperCheck);
        s.route("/api/area/check", this::areaCheck);
        s.route("/api/code_build", this::codeBuild);
        s.route("/api/order/talkprice", this::talkPrice);
    }

    // ---- helpers shared with ChannelsApi ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static List<JSONObject> rows(State state, String list) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : state.list(list)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** An int parameter, dflt when not sent. */
    static int num(Request req, String name, int dflt) {
        String v = req.param(name);
        return v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    /** Page "page" (from 1) of size rows; 501 when there are no rows at all. */
    static List<JSONObject> page(List<JSONObject> all, Request req, int size) {
        if (all.isEmpty()) {
            throw new Reply.Fail(501, "暂无数据");
        }
        int from = (Math.max(1, num(req, "page", 1)) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    /** {"data": rows}, the paged list answer the screens read. */
    static JSONObject listData(List<JSONObject> rows) {
        JSONObject data = new JSONObject(true);
        data.put("data", new JSONArray(new ArrayList<Object>(rows)));
        return data;
    }

    static String priceKey(int channel) {
        return channel >= 1 && channel < PRICE_KEYS.length ? PRICE_KEYS[channel] : "price";
    }

    /** Whether the goods is sold in buy channel 1..7. */
    static boolean offers(JSONObject goods, int channel) {
        return channel >= 1 && channel < PRICE_KEYS.length && goods.containsKey(PRICE_KEYS[channel]);
    }

    static boolean sellable(JSONObject goods) {
        return goods.getIntValue("is_check") == 1 && goods.getIntValue("is_sale") == 1;
    }

    static JSONObject goods(State state, Object id) {
        JSONObject g = state.find("goods", "id", id);
        if (g == null) {
            throw new Reply.Fail(400, "商品不存在");
        }
        return g;
    }

    static JSONObject row(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    // ---- banners and categories ----

    /** Banners of one place: type (1 home, 2 direct, 3 anxious, 4 ordinary, 5 category page). */
    private Reply banner(Request req) {
        int place = num(req, "type", 0);
        JSONArray images = new JSONArray();
        for (JSONObject b : rows(state, "banners")) {
            if (b.getIntValue("place") == place) {
                int type = b.getIntValue("type");
                images.add(row("id", type == 0 ? b.getIntValue("aid") : b.getIntValue("id"), "type", type,
                        "url", b.getString("url"), "path", req.base + b.getString("path")));
            }
        }
        return Reply.ok("获取成功", row("images", images));
    }

    /**
     * No type: the top categories after an "all goods" row (the screens open row 0 as all goods);
     * type 1 + pid: its second-level categories; type 2 + id: that category; type 3 + id: the illness
     * types of top category id.
     */
    private Reply type(Request req) {
        String type = req.param("type");
        List<JSONObject> out = new ArrayList<>();
        if (type.isEmpty()) {
            out.add(row("id", 0, "catname", "全部"));
            for (JSONObject c : rows(state, "categories")) {
                if (c.getIntValue("parentid") == 0) {
                    out.add(row("id", c.getIntValue("id"), "catname", c.getString("catname")));
                }
            }
            return Reply.ok("获取成功", out);
        }
        if (type.equals("2")) {
            JSONObject c = state.find("categories", "id", req.param("id"));
            if (c == null) {
                throw new Reply.Fail(400, "分类不存在");
            }
            return Reply.ok("获取成功", row("id", c.getIntValue("id"), "catname", c.getString("catname"),
                    "parentid", c.getIntValue("parentid")));
        }
        boolean illness = type.equals("3");
        int parent = num(req, illness ? "id" : "pid", -1);
        for (JSONObject c : rows(state, "categories")) {
            if (c.getIntValue("parentid") == parent && c.getIntValue("illness") == (illness ? 1 : 0)) {
                out.add(illness ? row("id", c.getIntValue("id"), "catname", c.getString("catname"))
                        : row("id", c.getIntValue("id"), "catname", c.getString("catname"), "thumb", c.getString("thumb")));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无数据");
        }
        return Reply.ok("获取成功", out);
    }

    // ---- goods lists ----

    /**
     * Goods of a second-level category or illness type: tid, order (1 price up, 2 price down,
     * 3 newest, otherwise as listed), page (10 a page), sid (a factory's own goods).
     */
    private Reply goodsList(Request req) {
        int tid = num(req, "tid", -1);
        String sid = req.param("sid");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && (g.getIntValue("cid") == tid || g.getIntValue("illness") == tid)
                    && (sid.isEmpty() || g.getString("sid").equals(sid))) {
                all.add(g);
            }
        }
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> g.getDoubleValue("price"));
        switch (num(req, "order", 4)) {
            case 1:
                all.sort(byPrice);
                break;
            case 2:
                all.sort(byPrice.reversed());
                break;
            case 3:
                all.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("id")).reversed());
                break;
            default:
                break;
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, 10)) {
            out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "stock", g.getIntValue("stock"),
                    "thumb", g.getString("thumb")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * All goods of a factory in one channel: type (1 direct, 2 anxious, 3 ordinary, 4 every goods of
     * every factory), sid (0 = all factories), page (50 a page for type 4, else 20).
     */
    private Reply goodsAllList(Request req) {
        int type = num(req, "type", 4);
        int channel = type == 1 ? 2 : type == 2 ? 4 : type == 3 ? 7 : 0;
        int sid = num(req, "sid", 0);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && (sid == 0 || g.getIntValue("sid") == sid) && (channel == 0 || offers(g, channel))) {
                all.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, type == 4 ? 50 : 20)) {
            out.add(row("goods_id", g.getIntValue("id"), "goods_name", g.getString("name"), "thumb", g.getString("thumb"),
                    "stock", g.getIntValue("stock"), "common_price", g.getString("common_price")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /**
     * Goods search by name: keyword, page (10 a page); type 1 anxious or 2 direct goods of factory sid,
     * 7 ordinary goods, 3 any goods, none: the special channel. Off-sale goods are listed with their
     * is_check / is_sale flags, which the screens filter on.
     */
    private Reply specialSearch(Request req) {
        String type = req.param("type");
        int channel = type.isEmpty() ? 5 : type.equals("1") ? 4 : type.equals("2") ? 2 : type.equals("7") ? 7 : 0;
        String sid = req.param("sid");
        String keyword = req.param("keyword");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (g.getString("name").contains(keyword) && (channel == 0 || offers(g, channel))
                    && (sid.isEmpty() || g.getString("sid").equals(sid))) {
                all.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, 10)) {
            out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "thumb", g.getString("thumb"),
                    "stock", g.getIntValue("stock"), "weight", g.getString("weight"), "weight_unit", g.getString("weight_unit"),
                    "unit", g.getString("unit"), "is_check", g.getIntValue("is_check"), "is_sale", g.getIntValue("is_sale")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    /** A factory's goods of one second-level category: sid, cid, page (20 a page). */
    private Reply moreDetail(Request req) {
        int sid = num(req, "sid", -1);
        int cid = num(req, "cid", -1);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows(state, "goods")) {
            if (sellable(g) && g.getIntValue("sid") == sid && g.getIntValue("cid") == cid) {
                all.add(g);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : page(all, req, 20)) {
            out.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "thumb", g.getString("thumb")));
        }
        return Reply.ok("获取成功", listData(out));
    }

    // ---- drug details ----

    private boolean paid(Object uid, JSONObject goods, int channel) {
        for (JSONObject p : rows(state, "payments")) {
            if (p.getString("uid").equals(String.valueOf(uid)) && p.getIntValue("gid") == goods.getIntValue("id")
                    && p.getIntValue("type") == channel) {
                return true;
            }
        }
        return false;
    }

    /** The buyer's unit price: the channel price once paid for, else the retail price. */
    private String unitPrice(Object uid, JSONObject goods, int channel) {
        return offers(goods, channel) && paid(uid, goods, channel) ? goods.getString(priceKey(channel)) : goods.getString("price");
    }

    private static String channelName(int channel) {
        return channel >= 0 && channel < CHANNEL_NAMES.length ? CHANNEL_NAMES[channel] : CHANNEL_NAMES[0];
    }

    /** The details page the app shows in a WebView: /api/goods/ID/tags/(0 product|1 details)/uid/UID/num/CHANNEL. */
    private Reply goodsPage(Request req) {
        if (req.rest.length == 0) {
            throw new Reply.Fail(400, "商品不存在");
        }
        JSONObject g = goods(state, req.rest[0]);
        List<String> rest = Arrays.asList(req.rest);
        int tags = Integer.parseInt(rest.get(rest.indexOf("tags") + 1));
        String uid = rest.get(rest.indexOf("uid") + 1);
        int channel = Integer.parseInt(rest.get(rest.indexOf("num") + 1));
        JSONObject factory = state.find("businesses", "id", g.get("sid"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(g.getString("name")).append("</title></head><body>");
        if (tags == 0) {
            html.append("<h3>").append(g.getString("name")).append("</h3>")
                    .append("<p>厂家：").append(factory.getString("name")).append("</p>")
                    .append("<p>规格：").append(String.join(" / ", g.getJSONArray("sp_val").toJavaList(String.class))).append("</p>")
                    .append("<p>零售价：¥").append(g.getString("price")).append("</p>");
            if (offers(g, channel)) {
                html.append("<p>").append(channelName(channel)).append("价：¥").append(g.getString(priceKey(channel))).append("</p>");
                html.append(paid(uid, g, channel) ? "<p>已付款，享受" + channelName(channel) + "价</p>"
                        : "<button onclick=\"test.toPay()\">立即采购</button>");
            }
            html.append("<p>库存").append(g.getIntValue("stock")).append(g.getString("unit")).append("</p>");
        } else {
            html.append("<p>").append(g.getString("desc")).append("</p>")
                    .append("<p>").append(g.getString("weight")).append(g.getString("weight_unit"))
                    .append("/").append(g.getString("unit")).append("</p>");
        }
        html.append("</body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The share popup: id, num (channel), token -> {price (the buyer's unit price), stock, thumbs, sp_val}. */
    private Reply shareDetail(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject g = goods(state, req.param("id"));
        return Reply.ok("获取成功", row("price", unitPrice(user.get("id"), g, num(req, "num", 0)),
                "stock", g.getIntValue("stock"), "thumbs", g.getJSONArray("thumbs"), "sp_val", g.getJSONArray("sp_val")));
    }

    /** /api/show_price/ID/type/CHANNEL -> {money}: what paying for the channel's lowest price costs. */
    private Reply showPrice(Request req) {
        JSONObject g = goods(state, req.rest.length > 0 ? req.rest[0] : "");
        int channel = req.rest.length > 2 ? Integer.parseInt(req.rest[2]) : 0;
        if (!offers(g, channel)) {
            throw new Reply.Fail(400, "该商品不参与" + channelName(channel));
        }
        return Reply.ok("获取成功", row("money", g.getDoubleValue(priceKey(channel))));
    }

    /** Pays the channel price from the balance (a from-6 money history row): token, type, path (1 balance), good_id, from (channel). */
    private Reply userPay(Request req) {
        JSONObject user = state.buyer(req);
        if (!req.param("path").equals("1")) {
            throw new Reply.Fail(400, "当前只支持零钱支付");
        }
        JSONObject g = goods(state, req.param("good_id"));
        int channel = num(req, "from", 0);
        if (!offers(g, channel)) {
            throw new Reply.Fail(400, "该商品不参与" + channelName(channel));
        }
        if (paid(user.get("id"), g, channel)) {
            throw new Reply.Fail(400, "您已付款");
        }
        double price = g.getDoubleValue(priceKey(channel));
        double gold = user.getDoubleValue("gold");
        if (gold < price) {
            throw new Reply.Fail(400, "您的余额已不足");
        }
        user.put("gold", money(gold - price));
        state.list("payments").add(row("id", state.nextId("payments"), "uid", user.getIntValue("id"),
                "gid", g.getIntValue("id"), "type", channel, "money", money(price), "c_time", now()));
        state.list("gold_log").add(row("id", state.nextId("gold_log"), "uid", user.getIntValue("id"), "u_type", 1,
                "amount", price, "effect", "-", "c_time", now(), "from", 6, "oid", 0));
        return Reply.ok("支付成功");
    }

    // ---- favourites, footprints, cart ----

    private JSONObject favorite(JSONObject user, Object gid) {
        for (JSONObject f : rows(state, "favorites")) {
            if (f.getIntValue("uid") == user.getIntValue("id") && f.getString("gid").equals(String.valueOf(gid))) {
                return f;
            }
        }
        return null;
    }

    /** Adds a favourite: gid, token, num (the channel it was seen in) -> data = favourite id. */
    private Reply fav(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject g = goods(state, req.param("gid"));
        if (favorite(user, g.get("id")) != null) {
            throw new Reply.Fail(400, "您已收藏过该商品");
        }
        int id = state.nextId("favorites");
        state.list("favorites").add(row("id", id, "uid", user.getIntValue("id"), "gid", g.getIntValue("id"),
                "bid", g.getIntValue("sid"), "num", num(req, "num", 9)));
        return Reply.ok("收藏成功", id);
    }

    /** gid, token -> 200 with the favourite id, or 500 when not a favourite. */
    private Reply checkFav(Request req) {
        JSONObject f = favorite(state.buyer(req), req.param("gid"));
        if (f == null) {
            throw new Reply.Fail(500, "未收藏");
        }
        return Reply.ok("已收藏", f.getIntValue("id"));
    }

    /** Removes the buyer's favourites: data (ids joined by "_"), token. */
    private Reply favDelete(Request req) {
        JSONObject user = state.buyer(req);
        Set<String> ids = new HashSet<>(Arrays.asList(req.param("data").split("_")));
        boolean removed = state.list("favorites").removeIf(o -> ((JSONObject) o).getIntValue("uid") == user.getIntValue("id")
                && ids.contains(((JSONObject) o).getString("id")));
        if (!removed) {
            throw new Reply.Fail(400, "删除失败");
        }
        return Reply.ok("删除成功");
    }

    /**
     * Footprints. token, gid, num (channel): records the visit (a revisit replaces the older one).
     * token, type 1, page: the buyer's footprints, latest first, 8 a page, each the goods row with
     * "type" = the channel it was seen in and sp_val as one text.
     */
    private Reply scan(Request req) {
        JSONObject user = state.buyer(req);
        int uid = user.getIntValue("id");
        if (req.param("gid").isEmpty()) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject f : rows(state, "footprints")) {
                if (f.getIntValue("uid") == uid) {
                    mine.add(f);
                }
            }
            mine.sort(Comparator.comparingInt((JSONObject f) -> f.getIntValue("id")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : page(mine, req, 8)) {
                JSONObject g = goods(state, f.get("gid")).clone();
                g.put("type", f.getIntValue("num"));
                g.put("sp_val", String.join(" ", g.getJSONArray("sp_val").toJavaList(String.class)));
                out.add(g);
            }
            return Reply.ok("获取成功", listData(out));
        }
        JSONObject g = goods(state, req.param("gid"));
        state.list("footprints").removeIf(o -> ((JSONObject) o).getIntValue("uid") == uid
                && ((JSONObject) o).getIntValue("gid") == g.getIntValue("id"));
        state.list("footprints").add(row("id", state.nextId("footprints"), "uid", uid, "gid", g.getIntValue("id"),
                "num", num(req, "num", 9), "c_time", now()));
        return Reply.ok("足迹已记录");
    }

    /** Adds to the buyer's cart: gid, num, spec, token, type (channel), rank; same goods+spec+channel adds up. */
    private Reply cart(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject g = goods(state, req.param("gid"));
        int n = num(req, "num", 0);
        int channel = num(req, "type", 9);
        JSONObject line = null;
        for (JSONObject c : rows(state, "carts")) {
            if (c.getIntValue("uid") == user.getIntValue("id") && c.getIntValue("gid") == g.getIntValue("id")
                    && c.getIntValue("type") == channel && c.getString("spec").equals(req.param("spec"))) {
                line = c;
            }
        }
        int total = n + (line == null ? 0 : line.getIntValue("num"));
        if (n <= 0) {
            throw new Reply.Fail(400, "商品数量应大于0");
        }
        if (total > g.getIntValue("stock")) {
            throw new Reply.Fail(400, "商品数量不能多于库存数量");
        }
        if (line == null) {
            line = row("id", state.nextId("carts"), "uid", user.getIntValue("id"), "gid", g.getIntValue("id"),
                    "sid", g.getIntValue("sid"), "num", 0, "spec", req.param("spec"), "type", channel);
            state.list("carts").add(line);
        }
        line.put("num", total);
        line.put("price", unitPrice(user.get("id"), g, channel));
        line.put("c_time", now());
        return Reply.ok("分享成功");
    }

    // ---- group buys (spell) ----

    private List<JSONObject> joins(JSONObject spell) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : rows(state, "spell_joins")) {
            if (j.getIntValue("spellid") == spell.getIntValue("id")) {
                out.add(j);
            }
        }
        return out;
    }

    static boolean open(JSONObject spell) {
        return spell.getIntValue("status") == 0 && spell.getLongValue("e_time") > now();
    }

    private JSONObject spellRow(JSONObject s) {
        JSONObject owner = state.find("users", "id", s.get("uid"));
        return row("spellid", s.getIntValue("id"), "goods_id", s.getIntValue("gid"), "mid", s.getIntValue("uid"),
                "nickname", owner.getString("nickname"), "photo", owner.getString("head"),
                "team_num", s.getIntValue("team_num"), "team_num_yes", joins(s).size(),
                "c_time", s.getLongValue("c_time"), "e_time", s.getLongValue("e_time"));
    }

    /**
     * type 1 (goodsId, sid): {count of open groups, the first two}; type 2 (goodsId, sid, page): open
     * groups, 20 a page; type 3 (id): one group. Open groups end soonest first; sid > 0 keeps that
     * factory's goods.
     */
    private Reply spellList(Request req) {
        int type = num(req, "type", 1);
        if (type == 3) {
            JSONObject s = state.find("spells", "id", req.param("id"));
            if (s == null) {
                throw new Reply.Fail(400, "拼单不存在");
            }
            return Reply.ok("获取成功", spellRow(s));
        }
        JSONObject g = goods(state, req.param("goodsId"));
        int sid = num(req, "sid", -1);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject s : rows(state, "spells")) {
            if (open(s) && s.getIntValue("gid") == g.getIntValue("id") && (sid <= 0 || g.getIntValue("sid") == sid)) {
                all.add(spellRow(s));
            }
        }
        all.sort(Comparator.comparingLong(s -> s.getLongValue("e_time")));
        if (type == 1) {
            JSONObject data = listData(all.subList(0, Math.min(2, all.size())));
            data.put("count", all.size());
            return Reply.ok("获取成功", data);
        }
        return Reply.ok("获取成功", listData(all.isEmpty() ? all : page(all, req, 20)));
    }

    /**
     * Starts a group for a spell-channel goods (token, gid, num, spec) or joins one (also type 1,
     * spellid); a group is full at its team_num, and then each member gets an order (FactoryServiceApi).
     */
    private Reply spellDone(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject g = goods(state, req.param("gid"));
        int n = num(req, "num", 0);
        if (!offers(g, 3)) {
            throw new Reply.Fail(400, "该商品不参与拼采");
        }
        if (n <= 0 || n > g.getIntValue("stock")) {
            throw new Reply.Fail(400, "商品数量不能多于库存数量");
        }
        JSONObject spell;
        if (req.param("type").equals("1")) {
            spell = state.find("spells", "id", req.param("spellid"));
            if (spell == null || spell.getIntValue("gid") != g.getIntValue("id") || !open(spell)) {
                throw new Reply.Fail(400, "该拼单已结束");
            }
            for (JSONObject j : joins(spell)) {
                if (j.getIntValue("uid") == user.getIntValue("id")) {
                    throw new Reply.Fail(400, "您已参与该拼单");
                }
            }
        } else {
            long now = now();
            spell = row("id", state.nextId("spells"), "gid", g.getIntValue("id"), "uid", user.getIntValue("id"),
                    "team_num", g.getIntValue("team_num"), "c_time", now, "e_time", now + SPELL_SECONDS, "status", 0);
            state.list("spells").add(spell);
        }
        state.list("spell_joins").add(row("id", state.nextId("spell_joins"), "spellid", spell.getIntValue("id"),
                "uid", user.getIntValue("id"), "num", n, "spec", req.param("spec"), "c_time", now()));
        if (joins(spell).size() >= spell.getIntValue("team_num")) {
            spell.put("status", 1);
            FactoryServiceApi.spellOrders(state, spell);
        }
        return Reply.ok("拼单成功");
    }

    /** /api/spell_fail/ID, sent when a group's countdown ends: an unfilled group past its end fails. */
    private Reply spellFail(Request req) {
        JSONObject s = state.find("spells", "id", req.rest.length > 0 ? req.rest[0] : "");
        if (s == null) {
            throw new Reply.Fail(400, "拼单不存在");
        }
        if (open(s)) {
            throw new Reply.Fail(400, "拼单尚未结束");
        }
        if (s.getIntValue("status") == 0) {
            s.put("status", 2);
        }
        return Reply.ok("拼单已结束");
    }

    // ---- checks before sharing, orders ----

    /** token: the buyer has sent papers (or is ranked); with type 1: the papers are approved (a rank). */
    private Reply paperCheck(Request req) {
        JSONObject user = state.buyer(req);
        boolean ranked = !user.getString("rank").isEmpty();
        if (req.param("type").isEmpty()) {
            if (!ranked && state.count("papers", "uid", user.get("id")) == 0) {
                throw new Reply.Fail(500, "请先上传证件");
            }
        } else if (!ranked) {
            throw new Reply.Fail(500, "证件审核中，审核通过后才可以分享");
        }
        return Reply.ok("证件已审核");
    }

    /** token: 200 when the buyer has a delivery address, else 500. */
    private Reply areaCheck(Request req) {
        if (state.count("addresses", "uid", state.buyer(req).get("id")) == 0) {
            throw new Reply.Fail(500, "您还没有添加地址");
        }
        return Reply.ok("已有收货地址");
    }

    private JSONObject order(JSONObject user, String id) {
        JSONObject order = state.find("orders", "id", id);
        if (order == null || order.getIntValue("uid") != user.getIntValue("id")) {
            throw new Reply.Fail(400, "订单不存在");
        }
        return order;
    }

    /** Receipt QR of an order: token, oid, type, from (2 an ordinary order) -> {url, params {oid, mid, from}}. */
    private Reply codeBuild(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject order = OrderApi.order(state, user, req.param("oid"), num(req, "from", 0));
        return Reply.ok("获取成功", row("url", req.base, "params", row("oid", order.getIntValue("id"),
                "mid", user.getIntValue("id"), "from", num(req, "from", 0))));
    }

    /**
     * Bargain on an order: token, order_id; type 2 reads it ([{name, logo (the factory), sell_price,
     * talking_price (the factory's offer), tmp_price (the buyer's), buy_num, is_agree}]), type 1 sends
     * the buyer's price talking_price (0 < price <= sell_price) into tmp_price.
     */
    private Reply talkPrice(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject order = order(user, req.param("order_id"));
        if (req.param("type").equals("1")) {
            if (order.getIntValue("is_agree") == 1) {
                throw new Reply.Fail(400, "已同意议价，不能再议价");
            }
            double price = Double.parseDouble(req.param("talking_price"));
            if (price <= 0 || price > order.getDoubleValue("sell_price")) {
                throw new Reply.Fail(400, "议价须大于0且不高于原价");
            }
            order.put("tmp_price", money(price));
            order.put("talk_time", now());
            return Reply.ok("议价已提交");
        }
        JSONObject business = state.find("businesses", "id", order.get("bid"));
        JSONArray data = new JSONArray();
        data.add(row("name", business.getString("name"), "logo", req.base + business.getString("logo"),
                "sell_price", order.getString("sell_price"),
                "talking_price", order.containsKey("talking_price") ? order.getString("talking_price") : "0.00",
                "tmp_price", order.containsKey("tmp_price") ? order.getString("tmp_price") : "0.00",
                "buy_num", order.getIntValue("buy_num"), "is_agree", order.getIntValue("is_agree")));
        return Reply.ok("获取成功", data);
    }
}
