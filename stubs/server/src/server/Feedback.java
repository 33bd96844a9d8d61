/*
 * Stand-in for the feedback service (cfg feedback_url) and the praise counter behind the screens'
 * praise footer. A feedback POST is checked as the app checks it (content 1..1000 characters, contact
 * empty, 11 digits or an e-mail address); one that passes is kept and answered errtype 0, else the
 * answer names the fault; a GET answers the kept feedback. A praise POST adds one to the item's count
 * and answers the new count; a praise GET answers the count.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Feedback {

    private static final List<JSONObject> KEPT = new ArrayList<>();
    static final Map<String, Integer> PRAISES = new HashMap<>();

    private Feedback() {
    }

    static void register() {
        StubServer.route("cctv.ixtato.cn", "/api/feedback", Feedback::feedback);
        StubServer.route("cctv.ixtato.cn", "/api/praise/add", Feedback::praise);
        StubServer.route("cctv.ixtato.cn", "/api/praise/get", Feedback::praise);
    }

    private static synchronized StubServer.Reply feedback(StubServer.Request r) throws Exception {
        if (!r.method.equals("POST")) {
            return StubServer.Reply.json(new JSONArray(KEPT).toString());
        }
        String content = r.param("content", "").trim();
        String contact = r.param("contact", "").trim();
        String fault = content.isEmpty() ? "反馈内容不能为空" : content.length() > 1000 ? "反馈内容不能超过1000字"
                : !contact.isEmpty() && !contact.matches("\\d{11}") && !contact.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")
                ? "联系方式有误" : null;
        if (fault != null) {
            return StubServer.Reply.json(new JSONObject().put("errtype", 1).put("msg", fault).toString());
        }
        JSONObject kept = new JSONObject(r.params);
        KEPT.add(kept);
        return StubServer.Reply.json(new JSONObject().put("errtype", 0).put("msg", "已收到第" + KEPT.size() + "条反馈").toString());
    }

    private static synchronized StubServer.Reply praise(StubServer.Request r) throws Exception {
        String id = r.param("id", "");
        if (id.isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("code", 1).put("msg", "缺少id").toString());
        }
        String key = r.param("type", "") + "_" + id;
        int count = PRAISES.getOrDefault(key, 0) + (r.path.endsWith("/add") ? 1 : 0);
        PRAISES.put(key, count);
        return StubServer.Reply.json(new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("praise_num", String.valueOf(count))).toString());
    }
}
