/*
 * Stand-in backend (see StandInServer): the online-payment endpoints of the app's backend and the
 * payment services behind them. Alipay: /api/alipay_order_pay (an order) and /api/alipay_gold_pay
 * (topping up the wallet) answer the signed order string the Alipay SDK takes (signed SHA256withRSA
 * with a key made at start); /api/app_return and /api/app_gold_return check the trade afterwards.
 * WeChat: /api/gold_add_select answers the URL of a payment page, served under /pay/trade/ID.
 * The payment services are stand-ins that never take money (as the PayTask stand-in always answers
 * unpaid), so a trade stays WAIT_BUYER_PAY and no order or balance changes.
 * Rows: "trades" {id, out_trade_no, way (alipay / wechat), u_type (1 buyer, 2 factory), uid, oid (0 for
 * a top-up), from (order kind: 1 orders, 2 ordinary orders), amount, status, c_time}.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import static standin.server.CatalogApi.money;
import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.num;
import static standin.server.CatalogApi.row;

final class PayApi {

    private static final String APP_ID = "2021000000000000";

    private final State state;
    private final KeyPair keys;

    PayApi(State state) {
        this.state = state;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void routes(StandInServer s) {
        s.route("/api/alipay_order_pay", this::alipayOrder);
        s.route("/api/alipay_gold_pay", this::alipayGold);
        s.route("/api/app_return", this::tradeReturn);
        s.route("/api/app_gold_return", this::tradeReturn);
        s.route("/api/gold_add_select", this::wechatGold);
        s.route("/pay/trade", this::tradePage);
    }

    private JSONObject trade(String way, int uType, int uid, int oid, int from, double amount) {
        int id = state.nextId("trades");
        long now = now();
        JSONObject t = row("id", id, "out_trade_no", "T" + OrderApi.orderNumber(now, id), "way", way, "u_type", uType,
                "uid", uid, "oid", oid, "from", from, "amount", money(amount), "status", "WAIT_BUYER_PAY", "c_time", now);
        state.list("trades").add(t);
        return t;
    }

    /** The Alipay app-payment order string of a trade: its parameters, URL-encoded, and their RSA2 sign. */
    private Reply orderString(JSONObject t, String subject) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", APP_ID);
        p.put("biz_content", row("out_trade_no", t.getString("out_trade_no"), "total_amount", t.getString("amount"),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toJSONString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.getLongValue("c_time") * 1000)));
        p.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(content.toString().getBytes(StandardCharsets.UTF_8));
        encoded.append("sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(signer.sign()), "UTF-8"));
        return Reply.bytes("text/plain; charset=utf-8", encoded.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Alipay for an order: token, oid, from (2 ordinary order), is_cod, pay_get -> the order string. */
    private Reply alipayOrder(Request req) throws Exception {
        JSONObject user = state.buyer(req);
        int from = num(req, "from", 1);
        JSONObject o = OrderApi.order(state, user, req.param("oid"), from);
        if (!OrderApi.payable(o, from)) {
            throw new Reply.Fail(400, "该订单无需支付");
        }
        JSONObject t = trade("alipay", 1, user.getIntValue("id"), o.getIntValue("id"), from, OrderApi.due(o, from));
        return orderString(t, "订单" + o.getString(from == 2 ? "ordernum" : "order_sn"));
    }

    /** The account topping up: from 1 a buyer, 2 a factory (by token). */
    private JSONObject account(Request req) {
        return num(req, "from", 1) == 2 ? state.business(req) : state.buyer(req);
    }

    private static double amount(String value) {
        double amount = value.isEmpty() ? 0 : Double.parseDouble(value);
        if (amount < 0.01) {
            throw new Reply.Fail(400, "充值金额最少为0.01元");
        }
        return amount;
    }

    /** Alipay top-up: token, from, amount -> the order string. */
    private Reply alipayGold(Request req) throws Exception {
        JSONObject account = account(req);
        JSONObject t = trade("alipay", num(req, "from", 1), account.getIntValue("id"), 0, 0, amount(req.param("amount")));
        return orderString(t, "零钱充值");
    }

    /** After the SDK: out_trade_no (and trade_no ...): the trade must have been paid, which the stand-in never is. */
    private Reply tradeReturn(Request req) {
        JSONObject t = state.find("trades", "out_trade_no", req.param("out_trade_no"));
        if (t == null) {
            throw new Reply.Fail(400, "交易不存在");
        }
        throw new Reply.Fail(400, "交易未支付（" + t.getString("status") + "）");
    }

    /** WeChat top-up: token, type, money, from -> {url} of its payment page. */
    private Reply wechatGold(Request req) {
        JSONObject account = account(req);
        JSONObject t = trade("wechat", num(req, "from", 1), account.getIntValue("id"), 0, 0, amount(req.param("money")));
        return Reply.ok("获取成功", row("url", req.base + "/pay/trade/" + t.getIntValue("id")));
    }

    /** The payment page of a trade: /pay/trade/ID. */
    private Reply tradePage(Request req) {
        JSONObject t = state.find("trades", "id", req.rest.length > 0 ? req.rest[0] : "");
        if (t == null) {
            throw new Reply.Fail(404, "交易不存在");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h3>零钱充值</h3>"
                + "<p>交易号：" + t.getString("out_trade_no") + "</p><p>金额：¥" + t.getString("amount") + "</p>"
                + "<p>状态：待支付（支付服务为替身，不收款）</p></body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
