/*
 * Stand-in for what the app's tabs load on start: the recommend tab's index page, the column list
 * (lmlist_url), the TV circle's update time and page, the splash cover for the asked screen size,
 * and the game link. Everything comes from data/home.json.
 */
package server;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Home {

    private static final String HOST = "cctv.ixtato.cn";
    private static JSONObject data;

    private Home() {
    }

    static void register() throws Exception {
        data = new JSONObject(StubServer.read("home.json"));
        StubServer.route(HOST, "/html/index.html", request -> StubServer.Reply.html(page("推荐", data.getJSONArray("index"))));
        StubServer.route(HOST, "/html/tvcircle.html", request -> StubServer.Reply.html(page("电视圈", data.getJSONArray("tvcircle"))));
        StubServer.route(HOST, "/html/game.html", request -> StubServer.Reply.html(page("游戏", new JSONArray())));
        StubServer.route(HOST, "/api/columns", request -> StubServer.Reply.json(
                new JSONObject().put("data", data.getJSONArray("columns")).toString()));
        StubServer.route(HOST, "/api/tvcircle/timestamp", request -> StubServer.Reply.json(new JSONObject()
                .put("error_code", 0).put("data", new JSONObject().put("updatetime", latest())).toString()));
        StubServer.route(HOST, "/api/cover", Home::cover);
        StubServer.route(HOST, "/img/cover.png", request -> new StubServer.Reply(200, "image/png",
                Files.readAllBytes(StubServer.DATA.resolve("cover.png"))));
        StubServer.route(HOST, "/api/game", request -> StubServer.Reply.json(new JSONObject().put("error_code", 0)
                .put("data", new JSONObject().put("body", new JSONObject().put("link", data.getString("game"))))
                .toString()));
    }

    /** A page listing its entries (title, time), each a link. */
    private static String page(String title, JSONArray entries) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><title>").append(title).append("</title></head><body>");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            html.append("<p><a href=\"").append(entry.optString("url", "#")).append("\">")
                    .append(entry.getString("title")).append("</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The newest TV circle post's time (ms). */
    private static long latest() throws Exception {
        long latest = 0;
        JSONArray posts = data.getJSONArray("tvcircle");
        for (int i = 0; i < posts.length(); i++) {
            latest = Math.max(latest, posts.getJSONObject(i).getLong("time"));
        }
        return latest;
    }

    /** The cover whose size is nearest to pixels=WxH; code 1 when the request names no size. */
    private static StubServer.Reply cover(StubServer.Request request) throws Exception {
        String[] size = request.param("pixels", "").split("X");
        if (size.length != 2 || !size[0].matches("\\d+") || !size[1].matches("\\d+")) {
            return StubServer.Reply.json(new JSONObject().put("code", 1).put("msg", "pixels?").toString());
        }
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        JSONArray covers = data.getJSONArray("covers");
        JSONObject best = null;
        for (int i = 0; i < covers.length(); i++) {
            JSONObject c = covers.getJSONObject(i);
            if (best == null || distance(c, width, height) < distance(best, width, height)) {
                best = c;
            }
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("imgurl", best.getString("imgurl")).put("url", best.getString("url"))
                .put("effective_start_time", best.getLong("start")).put("effective_time", best.getLong("end")))
                .toString());
    }

    private static int distance(JSONObject cover, int width, int height) throws Exception {
        return Math.abs(cover.getInt("width") - width) + Math.abs(cover.getInt("height") - height);
    }
}
