/*
 * Stand-in backend (see StandInServer): an answer. The app reads the envelope
 * {"code":200,"msg":"...","data":...}; errors keep HTTP 200 and carry their code in the envelope.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

public final class Reply {

    /** Thrown by a handler (or a State check) to answer {"code":code,"msg":msg}. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply ok(String msg, Object data) {
        return envelope(200, 200, msg, data);
    }

    public static Reply ok(String msg) {
        return envelope(200, 200, msg, null);
    }

    public static Reply fail(int code, String msg) {
        return envelope(200, code, msg, null);
    }

    /** A JSON answer outside the envelope (the almanac service). */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    static Reply missing(String path) {
        return envelope(404, 404, "stand-in has no route for " + path, null);
    }

    static Reply error(Exception e) {
        return envelope(500, -1, "stand-in error: " + e, null);
    }

    private static Reply envelope(int status, int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        Reply r = json(o);
        return new Reply(status, r.type, r.body);
    }

    /** One line for the log: the JSON itself, shortened, or the type and size. */
    String summary() {
        if (!type.startsWith("application/json")) {
            return status + " " + type + " " + body.length + " bytes";
        }
        String s = new String(body, StandardCharsets.UTF_8);
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
