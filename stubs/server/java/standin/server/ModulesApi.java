/*
 * Stand-in backend (see StandInServer): the other home-page modules of the app's backend: the health
 * pages' tips (/api/tips, an HTML page), the member card (/api/member_money, /api/business_money), the
 * flash sales (/api/kill) and article lists (/api/get_article: the flash-sale announcements). Banners are
 * CatalogApi's, the article pages ProfileApi's, the card balances (/api/userpack, /api/business_pack)
 * MineApi's and the crowdfunding lists (/api/order/commonlist) OrderApi's.
 * Rows: "tips" {id, title, content}; "kill_sessions" {id, stime, etime (seconds; seeded as "start", hours
 * from now, and "hours" long), items [{gid, discount, stock (the quantity on sale), sold (before the
 * stand-in started)}]}; "articles" (ProfileApi) with "column" = the get_article type (2 flash-sale
 * announcements). Read from other areas: "goods", "orders" (those of a sale's goods bought in the group
 * channel, type 1, during its session count as sold), "users", "papers" (the buyer's real name),
 * "businesses".
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.page;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class ModulesApi {

    private final State state;

    ModulesApi(State state) {
        this.state = state;
        long now = now();
        for (JSONObject s : rows(state, "kill_sessions")) {
            if (s.containsKey("start")) {
                s.put("stime", now + s.getLongValue("start") * 3600);
                s.put("etime", s.getLongValue("stime") + s.getLongValue("hours") * 3600);
                s.remove("start");
                s.remove("hours");
            }
        }
    }

    void routes(StandInServer s) {
        s.route("/api/tips", this::tips);
        s.route("/api/member_money", this::memberMoney);
        s.route("/api/business_money", this::businessMoney);
        s.route("/api/kill", this::kill);
        s.route("/api/get_article", this::articles);
    }

    /** The health tips page the module pages show in a WebView: every tip, its title and text. */
    private Reply tips(Request req) {
        StringBuilder body = new StringBuilder();
        for (JSONObject t : rows(state, "tips")) {
            body.append("<h4>").append(t.getString("title")).append("</h4><p>").append(t.getString("content")).append("</p>");
        }
        return ProfileApi.html("健康小贴士", body.toString());
    }

    /** The buyer's member card: token -> {truename (from the documents, "" before any), mobile, gold}. */
    private Reply memberMoney(Request req) {
        JSONObject user = state.buyer(req);
        JSONObject paper = state.find("papers", "uid", user.get("id"));
        return Reply.ok("获取成功", row("truename", paper == null ? "" : paper.getString("truename"),
                "mobile", user.getString("username"), "gold", user.getString("gold")));
    }

    /** The factory's member card: token -> {name, mobile, gold}. */
    private Reply businessMoney(Request req) {
        JSONObject business = state.business(req);
        return Reply.ok("获取成功", row("name", business.getString("name"), "mobile", business.getString("mobile"),
                "gold", business.getString("gold")));
    }

    /** How many of a goods were bought in the group channel during the session (not cancelled). */
    private int soldIn(JSONObject session, int gid) {
        int n = 0;
        for (JSONObject o : rows(state, "orders")) {
            long t = o.getLongValue("c_time");
            if (o.getIntValue("gid") == gid && o.getIntValue("type") == 1 && o.getIntValue("status_order") != 1
                    && t >= session.getLongValue("stime") && t < session.getLongValue("etime")) {
                n += o.getIntValue("buy_num");
            }
        }
        return n;
    }

    /**
     * Flash sales. No time: the session on now -> {stime, etime, list}; time "future": the next one to
     * start -> {stime, etime, list}; 501 when there is none. Each list row is the goods with the sale's
     * discount, team_num, team_price (the discounted price), sell, stock (left of the quantity on
     * sale) and scale (percent sold); page (20 a page).
     */
    private Reply kill(Request req) {
        long now = now();
        boolean future = req.param("time").equals("future");
        JSONObject session = null;
        for (JSONObject s : rows(state, "kill_sessions")) {
            long start = s.getLongValue("stime");
            boolean match = future ? start > now : start <= now && now < s.getLongValue("etime");
            if (match && (session == null || start < session.getLongValue("stime"))) {
                session = s;
            }
        }
        if (session == null) {
            throw new Reply.Fail(501, future ? "暂无即将开始的抢购" : "本场抢购已结束");
        }
        List<JSONObject> items = new ArrayList<>();
        for (Object o : session.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            JSONObject g = CatalogApi.goods(state, item.get("gid"));
            int quantity = item.getIntValue("stock");
            int sell = Math.min(quantity, item.getIntValue("sold") + soldIn(session, g.getIntValue("id")));
            double discount = item.getDoubleValue("discount");
            items.add(row("id", g.getIntValue("id"), "name", g.getString("name"), "desc", g.getString("desc"),
                    "thumb", g.getString("thumb"), "price", g.getString("price"), "discount", discount,
                    "team_num", g.getIntValue("team_num"), "team_price", money(g.getDoubleValue("price") * discount),
                    "sell", sell, "stock", quantity - sell, "scale", sell * 100 / quantity));
        }
        JSONObject data = row("stime", session.getLongValue("stime"), "etime", session.getLongValue("etime"));
        data.put("list", new JSONArray(new ArrayList<Object>(page(items, req, 20))));
        return Reply.ok("获取成功", data);
    }

    /** Articles of one column: type -> [{id, title}], newest first; 501 when the column is empty. */
    private Reply articles(Request req) {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows(state, "articles")) {
            if (req.param("type").equals(a.getString("column"))) {
                out.add(0, row("id", a.getIntValue("id"), "title", a.getString("title")));
            }
        }
        if (out.isEmpty()) {
            throw new Reply.Fail(501, "暂无数据");
        }
        return Reply.ok("获取成功", out);
    }
}
