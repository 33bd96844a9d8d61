/*
 * Stand-in for the user centre, the registration service, the version service and the points
 * mall: nickname changes (kept, pending review), each user's prizes and their items, the picture
 * captcha, the SMS code and the phone sign-up, version info with the package file, the forgotten
 * password page, and the points mall's signed product list. Users, apps and products come from
 * data/account.json, and Member's accounts are users too (with no prizes); what the app sends is
 * checked and kept in memory.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserCenter {

    private static final String HOST = "cctv.ixtato.cn";
    private static final long SMS_AGAIN_MS = 60_000;
    private static final long SMS_VALID_MS = 180_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static JSONObject data;
    /** uid -> user record of the data file (with "pending" once a nickname is submitted). */
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    /** registered mobiles */
    private static final Set<String> MOBILES = ConcurrentHashMap.newKeySet();
    /** JSESSIONID -> captcha text */
    static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    /** mobile -> {code, time sent} */
    private static final Map<String, String[]> SMS = new ConcurrentHashMap<>();
    private static volatile String lastCaptcha;

    private UserCenter() {
    }

    static void register() throws Exception {
        data = new JSONObject(StubServer.read("account.json"));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            USERS.put(users.getJSONObject(i).getString("uid"), users.getJSONObject(i));
        }
        JSONArray mobiles = data.getJSONArray("mobiles");
        for (int i = 0; i < mobiles.length(); i++) {
            MOBILES.add(mobiles.getString(i));
        }
        StubServer.route(HOST, "/api/user/nickname", UserCenter::nickname);
        StubServer.route(HOST, "/api/user/prizes", UserCenter::prizes);
        StubServer.route(HOST, "/api/cj/details", UserCenter::prize);
        StubServer.route(HOST, "/api/reg/verifycode", UserCenter::captcha);
        StubServer.route(HOST, "/api/reg/smscode", UserCenter::smscode);
        StubServer.route(HOST, "/api/reg/mobile", UserCenter::signup);
        StubServer.route(HOST, "/api/version", UserCenter::version);
        StubServer.route(HOST, "/img/face.png", request -> StubServer.file("face.png", "image/png"));
        StubServer.route(HOST, "/download/ICCTV211.apk",
                request -> StubServer.file("ICCTV211.apk", "application/vnd.android.package-archive"));
        StubServer.route("account.example", "/forgetpasswd/find_password.jsp", UserCenter::forgetpass);
        StubServer.route("*", "/score/service", UserCenter::score);
        StubServer.route(HOST, "/stub/peek", UserCenter::peek);
    }

    /** A user of the data file, or a member of Member's accounts (who has no prizes yet). */
    private static JSONObject user(String uid) throws Exception {
        if (!USERS.containsKey(uid) && Member.has("uid", uid)) {
            USERS.putIfAbsent(uid, new JSONObject().put("uid", uid));
        }
        return USERS.get(uid);
    }

    private static JSONObject answer(int code, String key, Object value) throws Exception {
        return new JSONObject().put("code", code).put(key, value);
    }

    /** user.alterNickName: 2..12 characters of CJK, letters, digits, '-', '_', space, not taken. */
    private static StubServer.Reply nickname(StubServer.Request request) throws Exception {
        JSONObject user = user(request.param("userid", ""));
        String nick = request.param("nickname", "").trim();
        JSONObject reply;
        if (user == null) {
            reply = answer(1, "error", "数据错误：用户不存在");
        } else if (nick.length() < 2 || nick.length() > 12 || !nick.matches("[\\u4e00-\\u9fa5A-Za-z0-9_\\- ]+")) {
            reply = answer(2, "error", "数据错误：昵称须为2-12位中文、字母、数字、-或_");
        } else if (taken(nick, user)) {
            reply = answer(3, "error", "数据错误：该昵称已被使用");
        } else {
            user.put("pending", nick);
            reply = new JSONObject().put("code", 0);
        }
        return StubServer.Reply.json(reply.toString());
    }

    private static boolean taken(String nick, JSONObject self) {
        for (JSONObject user : USERS.values()) {
            if (user != self && (nick.equals(user.optString("nickname")) || nick.equals(user.optString("pending")))) {
                return true;
            }
        }
        return false;
    }

    /** The user's prizes without their items. */
    private static StubServer.Reply prizes(StubServer.Request request) throws Exception {
        JSONObject user = user(request.param("uid", ""));
        if (user == null) {
            return StubServer.Reply.json(answer(1, "msg", "用户不存在").toString());
        }
        JSONArray list = new JSONArray();
        JSONArray prizes = user.optJSONArray("prizes");
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            JSONObject prize = prizes.getJSONObject(i);
            list.put(new JSONObject().put("id", prize.getInt("id")).put("subject", prize.getString("subject"))
                    .put("content", prize.getString("content")));
        }
        return StubServer.Reply.json(answer(0, "data", list).toString());
    }

    /** The items of one of the user's prizes. */
    private static StubServer.Reply prize(StubServer.Request request) throws Exception {
        JSONObject user = user(request.param("uid", ""));
        JSONArray prizes = user == null ? null : user.optJSONArray("prizes");
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            if (String.valueOf(prizes.getJSONObject(i).getInt("id")).equals(request.param("id"))) {
                return StubServer.Reply.json(answer(0, "data", prizes.getJSONObject(i).getJSONArray("items")).toString());
            }
        }
        return StubServer.Reply.json(answer(1, "msg", "没有该奖品").toString());
    }

    /** A new four-digit captcha for a new session, drawn as seven-segment digits. */
    private static StubServer.Reply captcha(StubServer.Request request) throws Exception {
        String session = Long.toHexString(RANDOM.nextLong());
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CAPTCHAS.put(session, code);
        lastCaptcha = code;
        return new StubServer.Reply(200, "image/png", draw(code))
                .header("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
    }

    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    private static byte[] draw(String code) throws Exception {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new java.awt.Color(0x1E3A8A));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + i * 23;
            int[][] bars = {{x, 4, 14, 3}, {x + 13, 4, 3, 16}, {x + 13, 20, 3, 16}, {x, 33, 14, 3},
                    {x, 20, 3, 16}, {x, 4, 3, 16}, {x, 19, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static StubServer.Reply text(String word) {
        return StubServer.Reply.status(200, word + "\r\n");
    }

    /** getRequestVerifiCodeM: the session's captcha (used once), then a six-digit code to the mobile. */
    private static StubServer.Reply smscode(StubServer.Request request) {
        String session = request.cookie("JSESSIONID");
        String captcha = session == null ? null : CAPTCHAS.remove(session);
        String mobile = request.param("mobile", "");
        if (captcha == null || !captcha.equalsIgnoreCase(request.param("verificationCode", ""))) {
            return text("mobilecodeerror");
        }
        if (!mobile.matches("1\\d{10}")) {
            return text("sendfailure");
        }
        if (MOBILES.contains(mobile)) {
            return text("registered");
        }
        String[] sent = SMS.get(mobile);
        if (sent != null && System.currentTimeMillis() - Long.parseLong(sent[1]) < SMS_AGAIN_MS) {
            return text("sendagain");
        }
        SMS.put(mobile, new String[] {String.format("%06d", RANDOM.nextInt(1000000)),
                String.valueOf(System.currentTimeMillis())});
        return text("success");
    }

    /** saveMobileRegisterM: the mobile's SMS code (valid 180 s, used once) and a password. */
    private static StubServer.Reply signup(StubServer.Request request) throws Exception {
        String mobile = request.param("mobile", "");
        String password = request.param("passWd", "");
        if (mobile.isEmpty()) {
            return text("mobilenull");
        }
        if (password.isEmpty()) {
            return text("passwordnull");
        }
        if (MOBILES.contains(mobile)) {
            return text("registered");
        }
        String[] sent = SMS.get(mobile);
        if (sent == null || !sent[0].equals(request.param("verfiCode"))) {
            return text("error");
        }
        SMS.remove(mobile);
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            return text("timeout");
        }
        MOBILES.add(mobile);
        return text("success");
    }

    /** Version info of the app named by applyName. */
    private static StubServer.Reply version(StubServer.Request request) throws Exception {
        JSONObject app = data.getJSONObject("apps").optJSONObject(request.param("applyName", ""));
        if (app == null) {
            return StubServer.Reply.json(answer(1, "msg", "unknown applyName").toString());
        }
        return StubServer.Reply.json(answer(0, "data", app).toString());
    }

    /** The page, and its form's answer: a reset SMS for a registered mobile. */
    private static StubServer.Reply forgetpass(StubServer.Request request) {
        String mobile = request.param("mobile");
        String body;
        if (mobile == null) {
            body = "<form method=\"post\">手机号：<input name=\"mobile\"><input type=\"submit\" value=\"找回密码\"></form>";
        } else if (MOBILES.contains(mobile)) {
            body = "<p>重置密码的短信已发送到 " + mobile + "</p>";
        } else {
            body = "<p>该手机号未注册</p>";
        }
        return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>密码找回</title></head><body>"
                + body + "</body></html>");
    }

    /** Points mall: cmd 005 lists the products, when verify is the partner's signature. */
    private static StubServer.Reply score(StubServer.Request request) throws Exception {
        String cid = request.param("cid", "");
        String key = data.getJSONObject("partners").optString(cid, null);
        JSONObject reply;
        if (key == null || !StubServer.md5("cid=" + cid + "&cmd=" + request.param("cmd") + "&version=" + request.param("version")
                + "&key=" + key).equalsIgnoreCase(request.param("verify", ""))) {
            reply = new JSONObject().put("code", "1").put("msg", "verify error");
        } else if (!"005".equals(request.param("cmd"))) {
            reply = new JSONObject().put("code", "2").put("msg", "unknown cmd");
        } else {
            reply = new JSONObject().put("code", "0").put("data", data.getJSONArray("products"));
        }
        return StubServer.Reply.json(reply.toString());
    }

    /** What a person reads off the captcha picture (the last one drawn) or the SMS a mobile got. */
    private static StubServer.Reply peek(StubServer.Request request) {
        String mobile = request.param("mobile");
        String[] sent = mobile == null ? null : SMS.get(mobile);
        return StubServer.Reply.status(200, mobile == null ? String.valueOf(lastCaptcha) : sent == null ? "" : sent[0]);
    }
}
