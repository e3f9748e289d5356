/*
 * Stand-in backend (see StandInServer): the account endpoints of the app's backend beyond login:
 * logout (/api/userLoginOut, /api/business_exit), SMS code check, password reset and change,
 * change of phone, the buyer's profile (/api/msglist, nick name, identity, birthday, photo upload),
 * feedback, the version / invitation info (/api/get_v_msg), the article and help pages, and the
 * qualification documents (/api/paperlist, /api/upload, /api/business_paper_list).
 * Rows: "papers" {id, uid, truename, card, card_image, card_image2, license_image, business_license,
 * others [paths], c_time} (one per buyer, replaced on a new upload; approval is the buyer's "rank");
 * "business_papers" {bid, license, card_image, card_image2, license_image, tax_image, code_image,
 * brand_auth, trademark}; "feedbacks" {id, uid, u_type (1 buyer, 2 factory), msg, contact, c_time}; "app_versions" {id, type,
 * v_name, v_code, a_name, a_url}; "articles" {id, type (2 user agreement, 3 help entry, none: an
 * article a banner opens), title, content}. Users gain "birthday" ("yyyy-MM-dd") once saved.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import static standin.server.CatalogApi.now;
import static standin.server.CatalogApi.row;
import static standin.server.CatalogApi.rows;

final class ProfileApi {

    private static final String[] PAPER_PARTS = {"card_image", "card_image1", "license_image", "business_license"};

    private final State state;

    ProfileApi(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("/api/userLoginOut", this::userLogout);
        s.route("/api/business_exit", this::businessExit);
        s.route("/api/check_code", this::checkCode);
        s.route("/api/find_pwd", this::findPwd);
        s.route("/api/business_find_pwd", this::businessFindPwd);
        s.route("/api/check_user", this::checkUser);
        s.route("/api/change_mobile", this::changeMobile);
        s.route("/api/msglist", this::msgList);
        s.route("/api/nickupdate", this::nickUpdate);
        s.route("/api/identity", this::identity);
        s.route("/api/save_birthday", this::saveBirthday);
        s.route("/api/photoupdate", this::photoUpdate);
        s.route("/api/feedback", this::feedback);
        s.route("/api/get_v_msg", this::versionMsg);
        s.route("/api/get_article_detail", this::articleDetail);
        s.route("/api/help_opinion", this::helpOpinion);
        s.route("/api/paperlist", this::paperList);
        s.route("/api/upload", this::upload);
        s.route("/api/business_paper_list", this::businessPaperList);
    }

    // ---- logout ----

    /** Buyer logout: token; the token stops working. */
    private Reply userLogout(Request req) {
        state.buyer(req).put("token", "");
        return Reply.ok("退出成功");
    }

    /** Factory logout: token; the token stops working. */
    private Reply businessExit(Request req) {
        state.business(req).put("token", "");
        return Reply.ok("退出成功");
    }

    // ---- SMS code, password, phone ----

    private void checkSms(String phone, String code) {
        if (!state.smsMatches(phone, code)) {
            throw new Reply.Fail(400, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) {
            throw new Reply.Fail(400, "密码不能少于6位");
        }
    }

    /** username (phone), mobile_code: 200 when the code is the last one sent to the phone. */
    private Reply checkCode(Request req) {
        checkSms(req.param("username"), req.param("mobile_code"));
        return Reply.ok("验证成功");
    }

    /** Buyer password reset: username, mobile_code, password. */
    private Reply findPwd(Request req) {
        JSONObject user = state.find("users", "username", req.param("username"));
        if (user == null) {
            throw new Reply.Fail(400, "该手机号未注册");
        }
        checkSms(req.param("username"), req.param("mobile_code"));
        checkPassword(req.param("password"));
        user.put("password", req.param("password"));
        return Reply.ok("密码修改成功");
    }

    /** Factory password change: name (the factory's mobile), code, pwd. */
    private Reply businessFindPwd(Request req) {
        JSONObject business = state.find("businesses", "mobile", req.param("name"));
        if (business == null) {
            throw new Reply.Fail(400, "该手机号未注册");
        }
        checkSms(req.param("name"), req.param("code"));
        checkPassword(req.param("pwd"));
        business.put("password", req.param("pwd"));
        return Reply.ok("密码修改成功");
    }

    /** username: 200 while no buyer has that phone, else 400. */
    private Reply checkUser(Request req) {
        if (req.param("username").isEmpty()) {
            throw new Reply.Fail(400, "手机号不能为空");
        }
        if (state.find("users", "username", req.param("username")) != null) {
            throw new Reply.Fail(400, "该手机号已被注册");
        }
        return Reply.ok("该手机号可以使用");
    }

    /** Change of phone: username (the account's phone), mobile_code (sent to it), newmobile. */
    private Reply changeMobile(Request req) {
        JSONObject user = state.find("users", "username", req.param("username"));
        if (user == null) {
            throw new Reply.Fail(400, "该手机号未注册");
        }
        checkSms(req.param("username"), req.param("mobile_code"));
        String mobile = req.param("newmobile");
        if (mobile.isEmpty()) {
            throw new Reply.Fail(400, "新手机号不能为空");
        }
        if (state.find("users", "username", mobile) != null) {
            throw new Reply.Fail(400, "该手机号已被注册");
        }
        user.put("username", mobile);
        return Reply.ok("修改成功");
    }

    // ---- profile ----

    /** token -> {username, nickname, photo (path), birthday (absent until saved), identity_id}. */
    private Reply msgList(Request req) {
        JSONObject user = state.buyer(req);
        return Reply.ok("获取成功", row("username", user.getString("username"), "nickname", user.getString("nickname"),
                "photo", user.getString("head"), "birthday", user.getString("birthday"),
                "identity_id", user.getIntValue("identity_id")));
    }

    /** token, type 2, nickname. */
    private Reply nickUpdate(Request req) {
        JSONObject user = state.buyer(req);
        if (!req.param("type").equals("2")) {
            throw new Reply.Fail(400, "参数错误");
        }
        if (req.param("nickname").isEmpty()) {
            throw new Reply.Fail(400, "昵称不能为空");
        }
        user.put("nickname", req.param("nickname"));
        return Reply.ok("修改成功");
    }

    /** token, identity: 1 drugstore, 2 hospital, 3 wholesaler, 4 factory. */
    private Reply identity(Request req) {
        JSONObject user = state.buyer(req);
        int identity = CatalogApi.num(req, "identity", 0);
        if (identity < 1 || identity > 4) {
            throw new Reply.Fail(400, "身份选择错误");
        }
        user.put("identity_id", identity);
        return Reply.ok("修改成功");
    }

    /** uid, birthday ("yyyy-MM-dd", not after today). */
    private Reply saveBirthday(Request req) {
        JSONObject user = state.find("users", "id", req.param("uid"));
        if (user == null) {
            throw new Reply.Fail(400, "用户不存在");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(req.param("birthday"));
        } catch (DateTimeParseException e) {
            throw new Reply.Fail(400, "日期格式错误");
        }
        if (day.isAfter(LocalDate.now())) {
            throw new Reply.Fail(400, "出生日期不能晚于今天");
        }
        user.put("birthday", day.toString());
        return Reply.ok("保存成功");
    }

    /** Multipart: token and the picture "head"; the head becomes a new image path. */
    private Reply photoUpdate(Request req) {
        JSONObject user = state.buyer(req);
        Request.Upload head = upload(req, "head");
        if (head == null) {
            throw new Reply.Fail(400, "请选择头像");
        }
        user.put("head", "/images/head" + user.getIntValue("id") + "_" + System.currentTimeMillis() + extension(head));
        return Reply.ok("头像上传成功");
    }

    static Request.Upload upload(Request req, String name) {
        for (Request.Upload u : req.files) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    static String extension(Request.Upload u) {
        int dot = u.filename.lastIndexOf('.');
        return dot < 0 ? ".png" : u.filename.substring(dot);
    }

    /** token (a buyer's or a factory's: both reach it from SettingActivity), msg (at most 200 characters), contact. */
    private Reply feedback(Request req) {
        boolean factory = !req.param("token").isEmpty() && state.find("businesses", "token", req.param("token")) != null;
        JSONObject user = factory ? state.business(req) : state.buyer(req);
        String msg = req.param("msg");
        if (msg.isEmpty() || req.param("contact").isEmpty()) {
            throw new Reply.Fail(400, "意见和联系方式不能为空");
        }
        if (msg.length() > 200) {
            throw new Reply.Fail(400, "最多输入200字");
        }
        state.list("feedbacks").add(row("id", state.nextId("feedbacks"), "uid", user.getIntValue("id"),
                "u_type", factory ? 2 : 1, "msg", msg, "contact", req.param("contact"), "c_time", now()));
        return Reply.ok("提交成功");
    }

    // ---- version, articles, help ----

    /** type: the newest version of that app -> {v_name, v_code, a_name, a_url (download path)}. */
    private Reply versionMsg(Request req) {
        JSONObject newest = null;
        for (JSONObject v : rows(state, "app_versions")) {
            if (v.getString("type").equals(req.param("type"))
                    && (newest == null || v.getIntValue("v_code") > newest.getIntValue("v_code"))) {
                newest = v;
            }
        }
        if (newest == null) {
            throw new Reply.Fail(501, "暂无数据");
        }
        return Reply.ok("获取成功", row("v_name", newest.getString("v_name"), "v_code", newest.getString("v_code"),
                "a_name", newest.getString("a_name"), "a_url", newest.getString("a_url")));
    }

    static Reply html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The page a WebView shows: aid (an article), type 1 + url (a link page), type 2 (the user agreement). */
    private Reply articleDetail(Request req) {
        if (req.param("type").equals("1")) {
            String url = req.param("url");
            return html("活动详情", "<p><a href=\"" + url + "\">" + url + "</a></p>");
        }
        boolean byId = !req.param("aid").isEmpty();
        JSONObject article = state.find("articles", byId ? "id" : "type", req.param(byId ? "aid" : "type"));
        if (article == null) {
            return html("文章不存在", "");
        }
        return html(article.getString("title"), "<p>" + article.getString("content") + "</p>");
    }

    /** The help page: every help entry (articles of type 3) as a question and its answer. */
    private Reply helpOpinion(Request req) {
        StringBuilder body = new StringBuilder();
        for (JSONObject a : rows(state, "articles")) {
            if ("3".equals(a.getString("type"))) {
                body.append("<h4>").append(a.getString("title")).append("</h4><p>").append(a.getString("content")).append("</p>");
            }
        }
        return html("帮助反馈", body.toString());
    }

    // ---- documents ----

    /**
     * token -> the buyer's documents {truename, card, card_image, card_image2, business_license,
     * license_image, others}; others: each picture path as a quoted JSON text, [""] when none (the
     * screen unquotes each and tests the first for ""). 501 when none were sent.
     */
    private Reply paperList(Request req) {
        JSONObject paper = state.find("papers", "uid", state.buyer(req).get("id"));
        if (paper == null) {
            throw new Reply.Fail(501, "暂无证件信息");
        }
        JSONArray others = new JSONArray();
        for (Object path : paper.getJSONArray("others")) {
            others.add("\"" + path + "\"");
        }
        if (others.isEmpty()) {
            others.add("");
        }
        return Reply.ok("获取成功", row("truename", paper.getString("truename"), "card", paper.getString("card"),
                "card_image", paper.getString("card_image"), "card_image2", paper.getString("card_image2"),
                "business_license", paper.getString("business_license"), "license_image", paper.getString("license_image"),
                "others", others));
    }

    /**
     * Multipart: token, truename, card (15 or 18 characters), pictures card_image (ID front),
     * card_image1 (ID back, kept as card_image2), license_image, business_license and any number of
     * filename[]; replaces the buyer's documents.
     */
    private Reply upload(Request req) {
        JSONObject user = state.buyer(req);
        int uid = user.getIntValue("id");
        if (req.param("truename").isEmpty()) {
            throw new Reply.Fail(400, "请输入法人姓名");
        }
        int card = req.param("card").length();
        if (card != 15 && card != 18) {
            throw new Reply.Fail(400, "身份证不合法");
        }
        String prefix = "/images/paper" + uid + "_" + System.currentTimeMillis() + "_";
        JSONObject paper = row("id", state.nextId("papers"), "uid", uid, "truename", req.param("truename"),
                "card", req.param("card"));
        for (String part : PAPER_PARTS) {
            Request.Upload u = upload(req, part);
            if (u == null) {
                throw new Reply.Fail(400, "图片不能为空");
            }
            String key = part.equals("card_image1") ? "card_image2" : part;
            paper.put(key, prefix + key + extension(u));
        }
        JSONArray others = new JSONArray();
        for (Request.Upload u : req.files) {
            if (u.name.equals("filename[]")) {
                others.add(prefix + "other" + others.size() + extension(u));
            }
        }
        paper.put("others", others);
        paper.put("c_time", now());
        state.list("papers").removeIf(o -> ((JSONObject) o).getIntValue("uid") == uid);
        state.list("papers").add(paper);
        return Reply.ok("上传成功");
    }

    /**
     * token -> the factory's papers {license, card_image, card_image2, license_image, tax_image,
     * code_image} as full URLs ("" for a missing picture); 501 when it has none.
     */
    private Reply businessPaperList(Request req) {
        JSONObject paper = state.find("business_papers", "bid", state.business(req).get("id"));
        if (paper == null) {
            throw new Reply.Fail(501, "暂无证件信息");
        }
        JSONObject data = row("license", paper.getString("license"));
        for (String key : new String[]{"card_image", "card_image2", "license_image", "tax_image", "code_image"}) {
            data.put(key, imageUrl(req, paper.getString(key)));
        }
        return Reply.ok("获取成功", data);
    }

    /** The full URL of an image path, "" for none. */
    static String imageUrl(Request req, String path) {
        return path == null || path.isEmpty() ? "" : req.base + path;
    }
}
