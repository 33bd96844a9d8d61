/*
 * Stand-in for the Discover tab's services on cctv.ixtato.cn: the channel list, each channel's
 * programmes for a day (the stored two-day schedule, the day picked by the requested date, with
 * start and end worked out on that date; an unknown channel is absent from the answer), the news
 * list with its carousel and pages of n items, and the news article pages. Data: data/discover.json.
 */
package server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Discover {

    private static final String HOST = "cctv.ixtato.cn";
    private static final String LIVE = "http://vdn.live.mediaportal.example/api2/live.do?channel=";
    private static JSONObject data;

    private Discover() {
    }

    static void register() throws Exception {
        data = new JSONObject(StubServer.read("discover.json"));
        StubServer.route(HOST, "/api/channels", request -> StubServer.Reply.json(new JSONObject()
                .put("data", new JSONObject().put("items", channels())).toString()));
        StubServer.route(HOST, "/api/epg", Discover::epg);
        StubServer.route(HOST, "/api/news", request -> StubServer.Reply.json(new JSONObject().put("data",
                new JSONObject().put("listUrl", "http://" + HOST + "/api/news/list?type=zx")
                        .put("bigImg", carousel()).put("itemList", news(0, 20))).toString()));
        StubServer.route(HOST, "/api/news/list", Discover::newsPage);
        StubServer.route(HOST, "/html/news.html", Discover::article);
    }

    private static JSONArray channels() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < data.getJSONArray("channels").length(); i++) {
            JSONObject c = data.getJSONArray("channels").getJSONObject(i);
            String id = c.getString("channelId");
            items.put(new JSONObject().put("channelId", id).put("title", c.getString("title"))
                    .put("channelImg", "http://" + HOST + "/img/cover.png?c=" + id)
                    .put("liveUrl", LIVE + id).put("p2pUrl", "pa://cctv_p2p_hd" + id));
        }
        return items;
    }

    /** c=channel id, d=yyyyMMdd (today when absent): {id:{liveSt, program:[{t,st,et,showTime}]}}, times in s. */
    private static StubServer.Reply epg(StubServer.Request request) throws Exception {
        String id = request.param("c", "");
        JSONObject reply = new JSONObject();
        for (int k = 0; k < data.getJSONArray("channels").length(); k++) {
            JSONObject c = data.getJSONArray("channels").getJSONObject(k);
            if (!c.getString("channelId").equals(id)) {
                continue;
            }
            String d = request.param("d");
            LocalDate day = d == null ? LocalDate.now() : LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE);
            JSONArray schedule = c.getJSONArray("days").getJSONArray((int) Math.floorMod(day.toEpochDay(), 2L));
            JSONArray programs = new JSONArray();
            for (int i = 0; i < schedule.length(); i++) {
                String[] entry = schedule.getString(i).split(" ", 2);
                long end = i + 1 < schedule.length() ? seconds(day, schedule.getString(i + 1).substring(0, 5))
                        : day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                programs.put(new JSONObject().put("t", entry[1]).put("st", seconds(day, entry[0]))
                        .put("et", end).put("showTime", entry[0]));
            }
            reply.put(id, new JSONObject().put("liveSt", System.currentTimeMillis() / 1000).put("program", programs));
        }
        return StubServer.Reply.json(reply.toString());
    }

    private static long seconds(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JSONArray carousel() throws Exception {
        JSONArray big = new JSONArray();
        for (int k = 0; k < data.getJSONArray("carousel").length(); k++) {
            int index = data.getJSONArray("carousel").getInt(k);
            JSONObject item = item(index);
            big.put(new JSONObject().put("itemTitle", item.getString("itemTitle"))
                    .put("detailUrl", item.getString("detailUrl"))
                    .put("itemImage", "http://" + HOST + "/img/cover.png?news=" + index));
        }
        return big;
    }

    /** Items from..from+count-1 that exist. */
    private static JSONArray news(int from, int count) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(from + count, data.getJSONArray("news").length()); i++) {
            items.put(item(i));
        }
        return items;
    }

    private static JSONObject item(int i) throws Exception {
        JSONObject n = data.getJSONArray("news").getJSONObject(i);
        return new JSONObject().put("itemTitle", n.getString("title")).put("itemBrief", n.getString("brief"))
                .put("itemType", n.optBoolean("video") ? "video_flag" : "text")
                .put("detailUrl", "http://" + HOST + "/html/news.html?id=" + i)
                .put("itemImage", new JSONObject().put("imgUrl1",
                        n.optBoolean("noimage") ? "" : "http://" + HOST + "/img/cover.png?news=" + i));
    }

    /** p (from 1) and n: {total, itemList}; a page past the end has an empty itemList. */
    private static StubServer.Reply newsPage(StubServer.Request request) throws Exception {
        int size = Math.max(1, Integer.parseInt(request.param("n", "20")));
        int page = Math.max(1, Integer.parseInt(request.param("p", "1")));
        return StubServer.Reply.json(new JSONObject().put("total", data.getJSONArray("news").length())
                .put("itemList", news((page - 1) * size, size)).toString());
    }

    /** The article; its script hands the app the share info (recommend.setPageInfo). */
    private static StubServer.Reply article(StubServer.Request request) throws Exception {
        int id = Integer.parseInt(request.param("id", "-1"));
        if (id < 0 || id >= data.getJSONArray("news").length()) {
            return StubServer.Reply.status(404, "no such article");
        }
        JSONObject n = data.getJSONArray("news").getJSONObject(id);
        String info = new JSONObject().put("itemTitle", n.getString("title")).put("itemType", "text")
                .put("itemID", id).put("detailUrl", "http://" + HOST + "/html/news.html?id=" + id)
                .put("allow_share", "1").toString();
        return StubServer.Reply.html("<html><head><title>" + n.getString("title") + "</title><script>"
                + "function shareForAndroid(){recommend.setPageInfo('" + info + "');}</script></head><body><h1>"
                + n.getString("title") + "</h1><p>" + n.getString("brief") + "</p></body></html>");
    }
}
