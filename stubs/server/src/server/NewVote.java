/*
 * Stand-in for the new-vote backend on cctv.ixtato.cn (words, players and waiting-list votes), the
 * check-in coin service and the live column lookup. Votes are counted per option and limited per user
 * and day (a words vote once a day, each player once a day, canSelect options a day); each vote that
 * counts is answered with an SN for the draw, and the draw's info upload is accepted once per user,
 * vote and day against an SN the vote gave. Check-ins are verified by their MD5 and give the user coins
 * once a day. The live column lookup answers the column a channel is airing. Seed: data/newvote.json.
 */
package server;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NewVote {

    private static final String HOST = "cctv.ixtato.cn";

    private static final Map<String, JSONObject> votes = new LinkedHashMap<>();
    private static final Map<String, Integer> counts = new HashMap<>();
    /** vote id → users that voted in it. */
    private static final Map<String, Set<String>> voters = new HashMap<>();
    /** vote|user|day → the options the user voted for that day. */
    private static final Map<String, Set<String>> daily = new HashMap<>();
    /** SN → vote|user it was given to. */
    private static final Map<String, String> sns = new HashMap<>();
    /** vote|user|day of each info upload for the draw. */
    private static final Set<String> uploads = new HashSet<>();
    private static final Map<String, Integer> coins = new HashMap<>();
    private static final Set<String> checkins = new HashSet<>();
    private static JSONObject checkin;
    private static JSONObject live;
    private static long started;
    private static int snSeq;

    private NewVote() {
    }

    static void register() throws Exception {
        JSONObject seed = new JSONObject(StubServer.read("newvote.json"));
        for (JSONObject vote : Interactive.objects(seed.getJSONArray("votes"))) {
            votes.put(vote.getString("id"), vote);
            voters.put(vote.getString("id"), new HashSet<>());
        }
        checkin = seed.getJSONObject("checkin");
        live = seed.getJSONObject("live");
        started = System.currentTimeMillis() / 1000;
        route("/api/newvote/info", NewVote::info);
        route("/api/newvote/commit", NewVote::commit);
        route("/api/newvote/userup", NewVote::userUp);
        route("/api/money/checkin", NewVote::checkIn);
        route("/api/live/column", r -> StubServer.Reply.json(live.has(r.param("cid", ""))
                ? new JSONObject().put("columnId", live.getString(r.param("cid"))).toString() : "{}"));
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(HOST, path, request -> {
            synchronized (NewVote.class) {
                return handler.handle(request);
            }
        });
    }

    /** -1 not started, 0 running, 1 ended. */
    private static int status(JSONObject vote) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return now < started + vote.getLong("start") ? -1 : now > started + vote.getLong("end") ? 1 : 0;
    }

    private static StubServer.Reply info(StubServer.Request r) throws Exception {
        JSONObject vote = votes.get(r.param("id", ""));
        if (vote == null) {
            return Interactive.fail(1, "投票不存在");
        }
        int total = 0;
        for (JSONObject item : Interactive.objects(vote.getJSONArray("items"))) {
            total += counts.getOrDefault(item.getString("id"), 0);
        }
        JSONObject data = new JSONObject(vote.toString());
        data.remove("start");
        data.remove("end");
        for (JSONObject item : Interactive.objects(data.getJSONArray("items"))) {
            int n = counts.getOrDefault(item.getString("id"), 0);
            item.put("voteNum", String.valueOf(n)).put("voteRatio", String.valueOf(total == 0 ? 0 : Math.round(100f * n / total)));
        }
        String praiseKey = vote.getJSONObject("ext").getString("type") + "_" + vote.getString("id");
        synchronized (Feedback.class) {
            data.getJSONObject("ext").put("praise_num", Feedback.PRAISES.getOrDefault(praiseKey, 0));
        }
        data.put("status", status(vote)).put("joinNum", voters.get(vote.getString("id")).size())
                .put("startDate", started + vote.getLong("start")).put("endDate", started + vote.getLong("end"));
        return Interactive.ok(new JSONObject().put("data", data));
    }

    private static StubServer.Reply commit(StubServer.Request r) throws Exception {
        String uid = r.param("uid", "");
        JSONObject vote = votes.get(r.param("vote_id", ""));
        List<String> chosen = Interactive.all(r, "item_id[]");
        if (uid.isEmpty()) {
            return Interactive.fail(1, "缺少用户");
        } else if (vote == null) {
            return Interactive.fail(2, "投票不存在");
        } else if (status(vote) != 0) {
            return Interactive.fail(3, status(vote) == -1 ? "活动还没开始" : "该活动已结束");
        } else if (chosen.isEmpty()) {
            return Interactive.fail(4, "请选择投票选项");
        }
        Set<String> items = new HashSet<>();
        for (JSONObject item : Interactive.objects(vote.getJSONArray("items"))) {
            items.add(item.getString("id"));
        }
        if (!items.containsAll(chosen)) {
            return Interactive.fail(5, "选项不存在");
        }
        Set<String> today = daily.computeIfAbsent(key(vote, uid), k -> new HashSet<>());
        Set<String> after = new HashSet<>(today);
        after.addAll(chosen);
        if (vote.getInt("voteType") == 0 && !today.isEmpty()) {
            return Interactive.fail(6, "今天已经投过票了，明天再来吧");
        } else if (after.size() < today.size() + chosen.size() || after.size() > vote.getInt("canSelect")) {
            return Interactive.fail(6, "每天最多投" + vote.getInt("canSelect") + "票，每个选项一票");
        }
        for (String item : chosen) {
            counts.merge(item, 1, Integer::sum);
        }
        today.addAll(chosen);
        voters.get(vote.getString("id")).add(uid);
        String sn = String.format("NV%s%05d", vote.getString("id"), ++snSeq);
        sns.put(sn, vote.getString("id") + "|" + uid);
        return Interactive.ok(new JSONObject().put("data", new JSONObject().put("SN", sn)));
    }

    private static StubServer.Reply userUp(StubServer.Request r) throws Exception {
        String uid = r.param("uid", "");
        JSONObject vote = votes.get(r.param("vote_id", ""));
        if (vote == null) {
            return Interactive.fail(1, "投票不存在");
        } else if (!(vote.getString("id") + "|" + uid).equals(sns.get(r.param("SN", "")))) {
            return Interactive.fail(3, "SN无效");
        } else if (uploads.contains(key(vote, uid))) {
            return Interactive.fail(2, "你已经提交过了");
        }
        for (JSONObject item : Interactive.objects(vote.getJSONArray("customItems"))) {
            if (r.param(item.getString("columnValue"), "").isEmpty()) {
                return Interactive.fail(4, "请填写" + item.getString("columnName"));
            }
        }
        uploads.add(key(vote, uid));
        return Interactive.ok(new JSONObject().put("msg", "感谢参与，请等待抽奖结果"));
    }

    private static String key(JSONObject vote, String uid) throws Exception {
        return vote.getString("id") + "|" + uid + "|" + LocalDate.now();
    }

    /** Check-in coins: verify is the MD5 of the fields with the shared key; once a day per user and activity. */
    private static StubServer.Reply checkIn(StubServer.Request r) throws Exception {
        String usrid = r.param("usrid", "");
        String signed = "cid=" + r.param("cid", "") + "&cmd=" + r.param("cmd", "") + "&version=" + r.param("version", "")
                + "&usrid=" + usrid + "&activateid=" + r.param("activateid", "") + "&seqno=" + r.param("seqno", "")
                + "&key=" + checkin.getString("key");
        JSONObject answer = new JSONObject();
        if (usrid.isEmpty() || !StubServer.md5(signed).equalsIgnoreCase(r.param("verify", ""))) {
            return StubServer.Reply.json(answer.put("result", "1").put("msg", "校验失败").toString());
        }
        if (checkins.add(usrid + "|" + r.param("activateid", "") + "|" + LocalDate.now())) {
            coins.merge(usrid, checkin.getInt("coins"), Integer::sum);
            answer.put("result", "0").put("msg", "签到成功");
        } else {
            answer.put("result", "2").put("msg", "今天已经签到过了");
        }
        return StubServer.Reply.json(answer.put("coins", coins.getOrDefault(usrid, 0)).toString());
    }
}
