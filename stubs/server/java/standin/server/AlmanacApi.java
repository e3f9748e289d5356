/*
 * Stand-in backend (see StandInServer): the juhe.cn almanac service (/laohuangli/d) that the splash
 * screen asks: date ("2024-3-5"), key. Its answer {"error_code":0,"result":{"yi","ji"}}
 * is derived from the date: the same date always gives the same lists, yi and ji never share an entry.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class AlmanacApi {

    private static final List<String> ACTIVITIES = Arrays.asList("祭祀", "祈福", "求嗣", "开光", "出行",
            "嫁娶", "纳采", "入宅", "移徙", "安床", "开市", "交易", "立券", "纳财", "栽种", "动土", "修造", "破土");

    void routes(StandInServer s) {
        s.route("/laohuangli/d", this::day);
    }

    private Reply day(Request req) {
        JSONObject answer = new JSONObject(true);
        LocalDate date;
        try {
            String[] ymd = req.param("date").split("-");
            date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException e) {
            answer.put("error_code", 206501);
            return Reply.json(answer);
        }
        List<String> shuffled = new ArrayList<>(ACTIVITIES);
        Collections.shuffle(shuffled, new Random(date.toEpochDay()));
        JSONObject result = new JSONObject(true);
        result.put("yi", String.join(" ", shuffled.subList(0, 7)));
        result.put("ji", String.join(" ", shuffled.subList(7, 11)));
        answer.put("result", result);
        answer.put("error_code", 0);
        return Reply.json(answer);
    }
}
