/*
 * Stand-in for what the app's tabs load on start: the recommend tab's index page (its actions call the
 * app's JS bridges, its video links play a vid of data/player.txt), the column list
 * (lmlist_url), the TV circle's update time and page, the splash cover for the asked screen size,
 * and the game link. Everything comes from data/home.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Home {

    private static final String HOST = "cctv.ixtato.cn";
    private static JSONObject data;

    private Home() {
    }

    static void register() throws Exception {
        data = new JSONObject(StubServer.read("home.json"));
        StubServer.route(HOST, "/html/index.html", request -> StubServer.Reply.html(page("推荐", data.getJSONArray("index"))
                .replace("<body>", "<body>" + bridge())));
        StubServer.route(HOST, "/html/tvcircle.html", request -> StubServer.Reply.html(page("电视圈", data.getJSONArray("tvcircle"))));
        StubServer.route(HOST, "/html/game.html", request -> StubServer.Reply.html(page("游戏", new JSONArray())));
        StubServer.route(HOST, "/api/columns", request -> StubServer.Reply.json(
                new JSONObject().put("data", data.getJSONArray("columns")).toString()));
        StubServer.route(HOST, "/api/tvcircle/timestamp", request -> StubServer.Reply.json(new JSONObject()
                .put("error_code", 0).put("data", new JSONObject().put("updatetime", latest())).toString()));
        StubServer.route(HOST, "/api/cover", Home::cover);
        StubServer.route(HOST, "/img/cover.png", request -> StubServer.file("cover.png", "image/png"));
        StubServer.route(HOST, "/api/game", request -> StubServer.Reply.json(new JSONObject().put("error_code", 0)
                .put("data", new JSONObject().put("body", new JSONObject().put("link", data.getString("game"))))
                .toString()));
    }

    /** A page listing its entries (title, time), each a link. */
    private static String page(String title, JSONArray entries) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><title>").append(title).append("</title></head><body>");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String url = entry.has("type") ? "javascript:perform(" + i + ")" : entry.optString("url", "#");
            html.append("<p><a href=\"").append(url).append("\">")
                    .append(entry.getString("title")).append("</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * The recommend page's calls into the app's bridges: each index entry with a type is an action
     * (client_active.OnClientPerform), backInfoAndriod hands the page info to recommend.setPageInfo,
     * shareForAndroid the share (action 500).
     */
    private static String bridge() throws Exception {
        StringBuilder js = new StringBuilder("<script>var actions = [");
        JSONArray entries = data.getJSONArray("index");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.has("type")) {
                js.append('[').append(entry.getInt("type")).append(", '").append(entry.getJSONObject("params")).append("'],\n");
            } else {
                js.append("null,\n");
            }
        }
        return js.append("];\nfunction perform(i) { client_active.OnClientPerform(actions[i][0], actions[i][1]); }\n")
                .append("function backInfoAndriod() { recommend.setPageInfo('").append(data.getJSONObject("pageinfo")).append("'); }\n")
                .append("function shareForAndroid() { client_active.OnClientPerform(500, '").append(data.getJSONObject("share"))
                .append("'); }</script>").toString();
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
