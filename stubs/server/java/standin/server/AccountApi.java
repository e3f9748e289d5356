/*
 * Stand-in backend (see StandInServer): the account endpoints of the app's backend, buyer
 * (/api/userLogin, /api/judgeLogin, /api/register) and factory (/api/business_login,
 * /api/business_info), and the SMS gateway (/api/sms_code).
 * Counters are counted from rows: "footprints" {uid, gid}, "favorites" {uid, gid, bid},
 * "follows" {uid, bid} (uid = buyer id, bid = factory id).
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

final class AccountApi {

    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/userLogin", this::userLogin);
        s.route("/api/business_login", this::businessLogin);
        s.route("/api/judgeLogin", this::judgeLogin);
        s.route("/api/business_info", this::businessInfo);
        s.route("/api/sms_code", this::smsCode);
        s.route("/api/register", this::register);
    }

    /** Buyer login: username (phone), password. */
    private Reply userLogin(Request req) {
        JSONObject user = checkPassword("users", "username", req);
        JSONObject data = new JSONObject(true);
        data.put("UID", user.getString("id"));
        data.put("UTOKEN", user.getString("token"));
        data.put("IDENTITYID", user.getIntValue("identity_id"));
        data.put("RANK", user.getString("rank"));
        data.put("UHEAD", user.getString("head"));
        data.put("NNAME", user.getString("nickname"));
        data.put("has_bank", user.getIntValue("has_bank"));
        return Reply.ok("登录成功", data);
    }

    /** Factory login: username (the factory's mobile), password. */
    private Reply businessLogin(Request req) {
        JSONObject business = checkPassword("businesses", "mobile", req);
        JSONObject data = new JSONObject(true);
        data.put("id", business.getString("id"));
        data.put("token", business.getString("token"));
        data.put("name", business.getString("name"));
        data.put("logo", req.base + business.getString("logo"));
        data.put("mobile", business.getString("mobile"));
        data.put("identity_id", business.getIntValue("identity_id"));
        return Reply.ok("登录成功", data);
    }

    /** The account whose key equals the username and whose password matches, with a new token. */
    private JSONObject checkPassword(String list, String key, Request req) {
        JSONObject account = state.find(list, key, req.param("username"));
        if (account == null || !account.getString("password").equals(req.param("password"))) {
            throw new Reply.Fail(400, "用户名或密码错误");
        }
        account.put("token", state.newToken());
        return account;
    }

    /** Buyer session check and user info: token. */
    private Reply judgeLogin(Request req) {
        JSONObject user = state.buyer(req);
        int id = user.getIntValue("id");
        JSONObject data = new JSONObject(true);
        data.put("username", user.getString("username"));
        data.put("nickname", user.getString("nickname"));
        data.put("head", user.getString("head"));
        data.put("rank", user.getString("rank"));
        data.put("accum", user.getIntValue("accum"));
        data.put("scan", state.count("footprints", "uid", id));
        data.put("fav", state.count("favorites", "uid", id));
        data.put("fav_business", state.count("follows", "uid", id));
        data.put("is_log", isLog(user));
        return Reply.ok("已登录", data);
    }

    /** Factory session check and info: token. */
    private Reply businessInfo(Request req) {
        JSONObject business = state.business(req);
        int id = business.getIntValue("id");
        JSONObject data = new JSONObject(true);
        data.put("id", business.getString("id"));
        data.put("token", business.getString("token"));
        data.put("name", business.getString("name"));
        data.put("mobile", business.getString("mobile"));
        data.put("logo", req.base + business.getString("logo"));
        data.put("rank_id", business.getString("rank_id"));
        data.put("accum", business.getString("accum"));
        data.put("goods_count", String.valueOf(state.count("favorites", "bid", id)));
        data.put("fav", String.valueOf(state.count("follows", "bid", id)));
        data.put("is_log", isLog(business));
        return Reply.ok("已登录", data);
    }

    /** 1 while the account may still sign in today, 0 once it signed ("sign_date" = today). */
    private static int isLog(JSONObject account) {
        return LocalDate.now().toString().equals(account.getString("sign_date")) ? 0 : 1;
    }

    /** SMS gateway: mobile; a new code goes to the outbox. */
    private Reply smsCode(Request req) {
        String mobile = req.param("mobile");
        if (mobile.isEmpty()) {
            throw new Reply.Fail(400, "手机号不能为空");
        }
        Integer sent = state.smsCount.get(mobile);
        if (sent != null && sent >= State.SMS_LIMIT) {
            throw new Reply.Fail(400, "同一手机号短信不能超过五条");
        }
        state.sendSms(mobile);
        return Reply.ok("发送成功");
    }

    /** Buyer registration: mobile, code (the last SMS code), password, optional invite. */
    private Reply register(Request req) {
        String mobile = req.param("mobile");
        if (state.find("users", "username", mobile) != null) {
            throw new Reply.Fail(400, "该手机号已注册");
        }
        if (!state.smsMatches(mobile, req.param("code"))) {
            throw new Reply.Fail(400, "验证码错误");
        }
        if (req.param("password").isEmpty()) {
            throw new Reply.Fail(400, "密码不能为空");
        }
        JSONObject user = new JSONObject(true);
        user.put("id", state.nextId("users"));
        user.put("username", mobile);
        user.put("password", req.param("password"));
        user.put("nickname", "");
        user.put("head", "/images/head.png");
        user.put("identity_id", 0);
        user.put("rank", "");
        user.put("accum", 0);
        user.put("gold", "0.00");
        user.put("has_bank", 0);
        user.put("sign_date", "");
        user.put("invite", req.param("invite"));
        user.put("token", "");
        state.list("users").add(user);
        return Reply.ok("注册成功");
    }
}
