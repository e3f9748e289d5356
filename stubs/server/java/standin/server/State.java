/*
 * Stand-in backend (see StandInServer): the in-memory database and the SMS gateway's outbox.
 * data holds seed.json's top-level arrays ("users" = buyer accounts, "businesses" = factory
 * accounts, later areas add goods, carts, orders ...); rows are fastjson JSONObjects.
 * Handlers run one at a time, synchronized on this object.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

public final class State {

    /** Codes the SMS gateway sends per phone before it refuses. */
    static final int SMS_LIMIT = 5;

    public final JSONObject data;
    /** SMS gateway outbox: phone -> last code sent. */
    public final Map<String, String> outbox = new LinkedHashMap<>();
    /** SMS gateway: phone -> codes sent so far. */
    public final Map<String, Integer> smsCount = new LinkedHashMap<>();
    private final Random random = new Random();

    State(JSONObject data) {
        this.data = data;
    }

    static State fromSeed() throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new State(JSON.parseObject(text, Feature.OrderedField));
        }
    }

    /** A top-level array of the data, created empty when absent. */
    public JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first row of the list whose key equals value (compared as text), or null. */
    public JSONObject find(String list, String key, Object value) {
        for (Object o : list(list)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** How many rows of the list have key equal to value. */
    public int count(String list, String key, Object value) {
        int n = 0;
        for (Object o : list(list)) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
                n++;
            }
        }
        return n;
    }

    /** One more than the largest "id" in the list. */
    public int nextId(String list) {
        int max = 0;
        for (Object o : list(list)) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max + 1;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The buyer account holding the request's token; Fail 400 without a token, 500 for an unknown one. */
    public JSONObject buyer(Request req) {
        return byToken("users", req);
    }

    /** The factory account holding the request's token; Fail 400 / 500 as buyer(). */
    public JSONObject business(Request req) {
        return byToken("businesses", req);
    }

    private JSONObject byToken(String list, Request req) {
        String token = req.param("token");
        if (token.isEmpty()) {
            throw new Reply.Fail(400, "请先登录");
        }
        JSONObject account = find(list, "token", token);
        if (account == null) {
            throw new Reply.Fail(500, "登录信息已过期，请重新登录");
        }
        return account;
    }

    /** The SMS gateway: a new 6-digit code for the phone, kept in the outbox and logged. */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, code);
        Integer sent = smsCount.get(phone);
        smsCount.put(phone, sent == null ? 1 : sent + 1);
        System.out.println("[stand-in] SMS to " + phone + ": code " + code);
        return code;
    }

    /** Whether code is the last one sent to phone. */
    public boolean smsMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(outbox.get(phone));
    }
}
