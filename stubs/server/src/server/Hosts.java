/*
 * Stand-in for the host service: the host list (zcrlist_url), a host's profile by id (zcrdetail_url),
 * a host's articles by handdata_id with paging by p and n (zcrzx_url), and each article's page.
 * Hosts and their articles come from data/hosts.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Hosts {

    private static final String HOST = "cctv.ixtato.cn";
    private static JSONArray hosts;

    private Hosts() {
    }

    static void register() throws Exception {
        hosts = new JSONObject(StubServer.read("hosts.json")).getJSONArray("hosts");
        StubServer.route(HOST, "/api/hosts", Hosts::list);
        StubServer.route(HOST, "/api/host/detail", Hosts::detail);
        StubServer.route(HOST, "/api/host/articles", Hosts::articles);
        StubServer.route(HOST, "/html/host/article.html", Hosts::article);
    }

    private static StubServer.Reply list(StubServer.Request request) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < hosts.length(); i++) {
            JSONObject host = hosts.getJSONObject(i);
            data.put(new JSONObject().put("cid", host.getString("cid")).put("api_id", host.getString("api_id"))
                    .put("name", host.getString("name")).put("imgurl", host.getString("imgurl")));
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("data", data).toString());
    }

    /** The host whose key (cid or api_id) has the given value, or null. */
    private static JSONObject find(String key, String value) throws Exception {
        for (int i = 0; i < hosts.length(); i++) {
            if (hosts.getJSONObject(i).getString(key).equals(value)) {
                return hosts.getJSONObject(i);
            }
        }
        return null;
    }

    private static StubServer.Reply detail(StubServer.Request request) throws Exception {
        JSONObject host = find("cid", request.param("id", ""));
        if (host == null) {
            return StubServer.Reply.json(new JSONObject().put("code", 1).put("msg", "no such host").toString());
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("name", host.getString("name")).put("summary", host.getString("summary"))
                .put("imgurl", host.getString("imgurl"))).toString());
    }

    /** Page p (from 1) of n articles; total counts all of the host's articles. */
    private static StubServer.Reply articles(StubServer.Request request) throws Exception {
        String id = request.param("handdata_id", "");
        JSONObject host = find("api_id", id);
        JSONArray all = host == null ? new JSONArray() : host.getJSONArray("articles");
        int page = Math.max(1, Integer.parseInt(request.param("p", "1")));
        int size = Math.max(1, Integer.parseInt(request.param("n", "20")));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            JSONObject article = all.getJSONObject(i);
            items.put(new JSONObject().put("itemTitle", article.getString("title"))
                    .put("itemBrief", article.getString("brief"))
                    .put("detailUrl", "http://" + HOST + "/html/host/article.html?id=" + id + "&i=" + i));
        }
        return StubServer.Reply.json(new JSONObject().put("total", all.length()).put("itemList", items).toString());
    }

    private static StubServer.Reply article(StubServer.Request request) throws Exception {
        JSONObject host = find("api_id", request.param("id", ""));
        int index = Integer.parseInt(request.param("i", "-1"));
        if (host == null || index < 0 || index >= host.getJSONArray("articles").length()) {
            return StubServer.Reply.status(404, "no such article");
        }
        JSONObject article = host.getJSONArray("articles").getJSONObject(index);
        return StubServer.Reply.html("<html><head><title>" + article.getString("title") + "</title></head><body><h1>"
                + article.getString("title") + "</h1><p>" + article.getString("brief") + "</p></body></html>");
    }
}
