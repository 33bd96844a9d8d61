/*
 * Stand-in for the member centre (cfg loginpage_url and editaddr_url, on reg.ixtato.cn): the web
 * pages MeActivity shows. Accounts come from data/members.json and from addAccount (sign-up); a
 * login with a right name and password opens a session kept in a cookie. Each page tells the app
 * where it is through the app's bridge, client_userinfo.setUid(json) with "nowpage": "login" (no
 * session, uid "0"), "memberinfo" (the member's page), "membereditafter" (nickname changed),
 * "memberaddrform" (the postal-address form) or "memberaddr" (postal address saved), with the
 * member's uid, usernick, email, mobile, addrname and addrmobile. logout.action ends the session.
 */
package server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Member {

    private static final String HOST = "reg.ixtato.cn";
    private static final String COOKIE = "ucsid";
    /** Accounts by name. */
    private static final Map<String, JSONObject> ACCOUNTS = new LinkedHashMap<>();
    /** Session id to account name. */
    private static final Map<String, String> SESSIONS = new HashMap<>();

    private Member() {
    }

    static void register() throws Exception {
        JSONArray seed = new JSONObject(StubServer.read("members.json")).getJSONArray("accounts");
        for (int i = 0; i < seed.length(); i++) {
            addAccount(seed.getJSONObject(i));
        }
        route("/login/login.html", r -> user(r) == null ? loginPage("") : redirect("/member/info.html"));
        route("/login/login.action", Member::login);
        route("/login/logout.action", r -> {
            SESSIONS.remove(r.cookie(COOKIE));
            return page("已退出", "login", new JSONObject().put("uid", "0"), "<a href=\"/login/login.html\">重新登录</a>")
                    .header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        });
        route("/member/info.html", r -> member(r, "memberinfo", "个人中心"));
        route("/member/edit.action", r -> {
            JSONObject user = user(r);
            String nick = r.param("usernick", "").trim();
            if (user != null && !nick.isEmpty()) {
                user.put("usernick", nick);
            }
            return member(r, "membereditafter", "资料已修改");
        });
        route("/member/addr.html", r -> user(r) == null ? redirect("/login/login.html") : addrPage(user(r), ""));
        route("/member/addr.action", Member::address);
    }

    /** Adds an account (name, password, uid, usernick, email, mobile, addrname, addrmobile). */
    public static synchronized void addAccount(JSONObject account) {
        ACCOUNTS.put(account.optString("name"), account);
    }

    /** Whether an account has this value in field (email, uid). */
    static synchronized boolean has(String field, String value) {
        for (JSONObject account : ACCOUNTS.values()) {
            if (account.optString(field).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** How many accounts there are. */
    static synchronized int count() {
        return ACCOUNTS.size();
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(HOST, path, request -> {
            synchronized (Member.class) {
                return handler.handle(request);
            }
        });
    }

    private static JSONObject user(StubServer.Request r) {
        String name = SESSIONS.get(r.cookie(COOKIE));
        return name == null ? null : ACCOUNTS.get(name);
    }

    private static StubServer.Reply login(StubServer.Request r) throws Exception {
        JSONObject account = ACCOUNTS.get(r.param("name", ""));
        if (account == null || !account.optString("password").equals(r.param("password", ""))) {
            return loginPage("用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, account.getString("name"));
        return redirect("/member/info.html").header("Set-Cookie", COOKIE + "=" + session + "; Path=/");
    }

    private static StubServer.Reply address(StubServer.Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return redirect("/login/login.html");
        }
        String name = r.param("addrname", "").trim();
        String mobile = r.param("addrmobile", "").trim();
        if (name.isEmpty() || !mobile.matches("\\d{11}")) {
            return addrPage(user, "请填写收货人及11位手机号");
        }
        user.put("addrname", name).put("addrmobile", mobile);
        return member(r, "memberaddr", "收货信息已保存");
    }

    private static StubServer.Reply member(StubServer.Request r, String nowpage, String title) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return redirect("/login/login.html");
        }
        return page(title, nowpage, user, "<p>" + escape(user.optString("usernick")) + "（" + escape(user.optString("email"))
                + "）</p><form method=\"post\" action=\"/member/edit.action\">昵称 <input name=\"usernick\" value=\""
                + escape(user.optString("usernick")) + "\"><button>修改</button></form>"
                + "<p><a href=\"/member/addr.html\">收货信息</a> <a href=\"/login/logout.action\">退出</a></p>");
    }

    private static StubServer.Reply loginPage(String error) throws Exception {
        return page("登录", "login", new JSONObject().put("uid", "0"), "<p>" + escape(error) + "</p>"
                + "<form method=\"post\" action=\"/login/login.action\">用户名 <input name=\"name\"> 密码 "
                + "<input name=\"password\" type=\"password\"><button>登录</button></form>");
    }

    private static StubServer.Reply addrPage(JSONObject user, String error) throws Exception {
        return page("收货信息", "memberaddrform", user, "<p>" + escape(error) + "</p>"
                + "<form method=\"post\" action=\"/member/addr.action\">收货人 <input name=\"addrname\" value=\""
                + escape(user.optString("addrname")) + "\"> 手机 <input name=\"addrmobile\" value=\""
                + escape(user.optString("addrmobile")) + "\"><button>保存</button></form>");
    }

    /** A page that hands the app nowpage and the member's public fields on load. */
    private static StubServer.Reply page(String title, String nowpage, JSONObject user, String body) throws Exception {
        JSONObject info = new JSONObject().put("nowpage", nowpage);
        for (String key : new String[] {"uid", "usernick", "email", "mobile", "addrname", "addrmobile", "userface"}) {
            info.put(key, user.optString(key));
        }
        return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>" + body
                + "<script>if (window.client_userinfo) client_userinfo.setUid('"
                + info.toString().replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/") + "');</script>"
                + "</body></html>");
    }

    private static StubServer.Reply redirect(String path) {
        return StubServer.Reply.status(302, "").header("Location", "http://" + HOST + path);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
