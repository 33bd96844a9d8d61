/*
 * Stand-in for the backend of the screens from the app's other version, on cctv.ixtato.cn: e-mail
 * sign-up (the session's picture captcha from UserCenter, checked once; an address already used is
 * refused; the new account is added to the member centre, so it can log in), its terms page, event
 * sign-up (each logged-in user gets one number per event, counted up per event, only while the event
 * runs), the event's page, and a column's details with its videos, articles and interactions, paged
 * by the request's parameters, and the article pages. Seed data: data/other_version.json.
 */
package server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OtherVersion {

    private static final String HOST = "cctv.ixtato.cn";
    private static final int PAGE = 10;

    private static JSONObject data;
    /** event id -> (uid -> sign-up number) */
    private static final Map<String, Map<String, String>> NUMBERS = new HashMap<>();

    private OtherVersion() {
    }

    static void register() throws Exception {
        data = new JSONObject(StubServer.read("other_version.json"));
        route("/api/reg/email", OtherVersion::registerEmail);
        route("/html/agreement.html", r -> StubServer.Reply.html(page("服务协议", data.getString("agreement"))));
        route("/api/signup/info", OtherVersion::signupInfo);
        route("/api/signup/num", OtherVersion::signupNumber);
        route("/html/signup.html", r -> {
            JSONObject event = event(r.param("id", ""));
            return event == null ? StubServer.Reply.status(404, "no such event")
                    : StubServer.Reply.html(page(event.getString("subject"), event.getString("content")));
        });
        route("/api/column/details", r -> {
            JSONObject column = data.getJSONObject("columns").optJSONObject(r.param("column_id", ""));
            return column == null ? StubServer.Reply.status(404, "no such column")
                    : StubServer.Reply.json(column.getJSONObject("details").toString());
        });
        route("/api/column/videos", OtherVersion::videos);
        route("/api/column/articles", OtherVersion::articles);
        route("/api/column/interactions", OtherVersion::interactions);
        route("/html/article.html", OtherVersion::article);
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(HOST, path, request -> {
            synchronized (OtherVersion.class) {
                return handler.handle(request);
            }
        });
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    private static StubServer.Reply reg(String errtype, String msg) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("errtype", errtype).put("msg", msg).toString());
    }

    /** mailAdd, passWd, verificationCode with the captcha's JSESSIONID cookie. */
    private static StubServer.Reply registerEmail(StubServer.Request r) throws Exception {
        String session = r.cookie("JSESSIONID");
        String captcha = session == null ? null : UserCenter.CAPTCHAS.remove(session);
        String email = r.param("mailAdd", "").trim().toLowerCase();
        String password = r.param("passWd", "");
        if (captcha == null || !captcha.equalsIgnoreCase(r.param("verificationCode", ""))) {
            return reg("1", "验证码错误");
        }
        if (!email.matches("[\\w.\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+")) {
            return reg("2", "邮箱格式不正确");
        }
        if (password.length() < 6) {
            return reg("3", "密码最少为6位");
        }
        if (Member.has("email", email)) {
            return reg("4", "该邮箱已注册");
        }
        JSONObject account = new JSONObject().put("name", email).put("password", password)
                .put("uid", String.valueOf(20001 + Member.count())).put("usernick", email.substring(0, email.indexOf('@')))
                .put("email", email).put("mobile", "").put("addrname", "").put("addrmobile", "");
        Member.addAccount(account);
        return reg("0", "注册成功");
    }

    private static JSONObject event(String id) throws Exception {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("id").equals(id)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private static StubServer.Reply answer(int code, String msg, JSONObject body) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("code", code).put("msg", msg).put("data", body).toString());
    }

    /** The event (id), with the user's (uid) number when there is one. */
    private static StubServer.Reply signupInfo(StubServer.Request r) throws Exception {
        JSONObject event = event(r.param("id", ""));
        if (event == null) {
            return answer(1, "该活动不存在", null);
        }
        String number = NUMBERS.computeIfAbsent(event.getString("id"), k -> new HashMap<>()).get(r.param("uid", ""));
        return answer(0, "", new JSONObject().put("status", event.getInt("status"))
                .put("subject", event.getString("subject")).put("content", event.getString("content"))
                .put("endtime", event.getString("endtime"))
                .put("activityPage", "http://" + HOST + "/html/signup.html?id=" + event.getString("id"))
                .put("is_scratch", number == null ? 0 : 1).put("scratch_name", number == null ? "" : number));
    }

    /** A number for the user (uid) while the event runs; the same number again when asked twice. */
    private static StubServer.Reply signupNumber(StubServer.Request r) throws Exception {
        JSONObject event = event(r.param("id", ""));
        String uid = r.param("uid", "");
        if (event == null) {
            return answer(1, "该活动不存在", null);
        }
        if (uid.isEmpty()) {
            return answer(2, "请登录参与报名", null);
        }
        if (event.getInt("status") != 0) {
            return answer(3, event.getInt("status") < 0 ? "该活动暂未开始" : "该活动已结束", null);
        }
        Map<String, String> numbers = NUMBERS.computeIfAbsent(event.getString("id"), k -> new HashMap<>());
        String prefix = event.getString("prefix");
        String number = numbers.computeIfAbsent(uid, k -> prefix + String.format("%04d", numbers.size() + 1));
        return answer(0, "", new JSONObject().put("scratch_name", number));
    }

    /** The items of page pageParam (1-based) of a list. */
    private static JSONArray slice(StubServer.Request r, String pageParam, JSONArray all) throws Exception {
        int page = Math.max(1, Integer.parseInt(r.param(pageParam, "1")));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++) {
            items.put(all.get(i));
        }
        return items;
    }

    /** The column named by idParam: its id, or for vsid its video album id. */
    private static JSONObject column(StubServer.Request r, String idParam) throws Exception {
        JSONObject columns = data.getJSONObject("columns");
        for (String id : columns.keySet()) {
            JSONObject column = columns.getJSONObject(id);
            if (id.equals(r.param(idParam, "")) || "vsid".equals(idParam)
                    && column.getJSONObject("details").getString("vms_video_album_id").equals(r.param(idParam, ""))) {
                return column;
            }
        }
        return null;
    }

    private static StubServer.Reply videos(StubServer.Request r) throws Exception {
        JSONObject column = column(r, "vsid");
        JSONArray all = column == null ? new JSONArray() : column.getJSONArray("videos");
        return StubServer.Reply.json(new JSONObject().put("videoset", new JSONObject().put("count", String.valueOf(all.length())))
                .put("video", slice(r, "p", all)).toString());
    }

    private static StubServer.Reply articles(StubServer.Request r) throws Exception {
        JSONObject column = column(r, "column_id");
        JSONArray all = column == null ? new JSONArray() : column.getJSONArray("articles");
        return StubServer.Reply.json(new JSONObject().put("total", all.length())
                .put("list", slice(r, "p", all)).toString());
    }

    private static StubServer.Reply interactions(StubServer.Request r) throws Exception {
        JSONObject column = column(r, "program");
        JSONArray all = column == null ? new JSONArray() : column.getJSONArray("interactions");
        return StubServer.Reply.json(new JSONObject().put("code", 0)
                .put("pager", new JSONObject().put("count", String.valueOf(all.length()))
                        .put("pageCount", (all.length() + PAGE - 1) / PAGE))
                .put("data", slice(r, "page", all)).toString());
    }

    /**
     * An article of any column (id): its text, a link that plays its video in the app, and the
     * app's share bridge: shareForAndroid() hands the page's share info to share.OnClientClick.
     */
    private static StubServer.Reply article(StubServer.Request r) throws Exception {
        JSONObject columns = data.getJSONObject("columns");
        for (String id : columns.keySet()) {
            JSONArray articles = columns.getJSONObject(id).getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                if (article.getString("article_id").equals(r.param("id"))) {
                    String url = "http://" + HOST + "/html/article.html?id=" + r.param("id");
                    JSONObject share = new JSONObject().put("title", article.getString("article_title"))
                            .put("desc", article.getString("article_brief")).put("imgUrl", "").put("pageUrl", url);
                    return StubServer.Reply.html(page(article.getString("article_title"), "<p>"
                            + article.getString("text") + "</p><p><a href=\"js2cmd://StartPlayVideo@"
                            + article.getString("vid") + "\">播放视频</a></p><script>function shareForAndroid(){"
                            + "share.OnClientClick(JSON.stringify(" + share + "));}</script>"));
                }
            }
        }
        return StubServer.Reply.status(404, "no such article");
    }
}
