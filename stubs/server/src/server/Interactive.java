/*
 * Stand-in for the interactive backend on cctv.ixtato.cn: votes counted per option and per user,
 * quizzes graded against the stored right answers, shake draws decided by the stored hit rate with
 * the prize stock kept, prize forms and postal info kept per user, topic comments and watch-and-chat
 * posts stored and listed with paging, agrees counted once per user; the interactive list with paging,
 * the shake pages' signed draws (scratch_url) and the watch-and-chat topics with their hosts and guests.
 * Seed data: data/interactive.json.
 */
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Interactive {

    private static final String HOST = "cctv.ixtato.cn";
    private static final Pattern ANSWER = Pattern.compile("answers\\[(\\w+)\\]");
    /** The key the app signs its shake draws with: public_key = md5(md5(key) + id + uid). */
    private static final String SCRATCH_KEY = "YOUR_SCRATCH_KEY";
    private static final int HD_PAGE = 5;
    /** Quoted posts a floor shows before it folds the middle of its chain (the app's divide). */
    private static final int DIVIDE = 3;

    private static final Map<String, JSONObject> votes = new HashMap<>();
    private static final Map<String, Map<String, Integer>> voteCounts = new HashMap<>();
    private static final Map<String, Set<String>> voters = new HashMap<>();
    private static final Map<String, JSONObject> quizzes = new HashMap<>();
    private static final Map<String, JSONObject> questions = new HashMap<>();
    private static final Map<String, String> quizOfQuestion = new HashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> replies = new HashMap<>();
    private static final Map<String, JSONObject> scratches = new HashMap<>();
    private static final Map<String, Integer> stock = new HashMap<>();
    private static final Map<Integer, JSONObject> draws = new HashMap<>();
    private static final Map<String, JSONObject> postal = new HashMap<>();
    private static final Map<String, JSONObject> topics = new HashMap<>();
    private static final Map<String, List<JSONObject>> comments = new HashMap<>();
    private static final Map<String, List<JSONObject>> chats = new HashMap<>();
    private static final Map<String, JSONObject> posts = new HashMap<>();
    private static final Map<String, Set<String>> agrees = new HashMap<>();
    private static final Map<String, JSONObject> chatTopics = new HashMap<>();
    private static JSONArray players;
    private static JSONArray hdList;
    private static int drawSeq;
    private static int postSeq;

    private Interactive() {
    }

    static void register() throws Exception {
        JSONObject seed = new JSONObject(StubServer.read("interactive.json"));
        for (JSONObject vote : objects(seed.getJSONArray("votes"))) {
            votes.put(vote.getString("id"), vote);
            voteCounts.put(vote.getString("id"), new HashMap<>());
            voters.put(vote.getString("id"), new HashSet<>());
        }
        for (JSONObject quiz : objects(seed.getJSONArray("quizzes"))) {
            quizzes.put(quiz.getString("id"), quiz);
            replies.put(quiz.getString("id"), new LinkedHashMap<>());
            for (JSONObject question : objects(quiz.getJSONArray("questions"))) {
                questions.put(question.getString("qid"), question);
                quizOfQuestion.put(question.getString("qid"), quiz.getString("id"));
            }
        }
        for (JSONObject scratch : objects(seed.getJSONArray("scratches"))) {
            scratches.put(scratch.getString("id"), scratch);
            stock.put(scratch.getString("id"), scratch.getInt("scratch_total"));
        }
        for (JSONObject topic : objects(seed.getJSONArray("topics"))) {
            topics.put(topic.getString("topicid"), topic);
            comments.put(topic.getString("topicid"), new ArrayList<>(objects(topic.getJSONArray("comments"))));
        }
        for (JSONObject post : objects(seed.getJSONArray("chats"))) {
            store(post.getString("itemid"), post.getString("authorid"), post.getString("author"),
                    post.getString("message"), post.optString("replyid"), post.getLong("dateline"));
        }
        players = seed.getJSONArray("players");
        hdList = seed.getJSONArray("hdlist");
        for (JSONObject topic : objects(seed.getJSONArray("chattopics"))) {
            chatTopics.put(topic.getString("id"), topic);
        }

        route("/api/vote/info", Interactive::voteInfo);
        route("/api/vote/commit", Interactive::voteCommit);
        route("/api/vote/player", r -> ok(new JSONObject().put("data", players)));
        route("/api/dt/details", Interactive::quizDetails);
        route("/api/dt/submit", Interactive::quizSubmit);
        route("/api/cj/info", Interactive::scratchInfo);
        route("/api/cj/draw", r -> draw(r, true));
        route("/api/cj/report", Interactive::report);
        route("/api/newcj/info", Interactive::scratchInfo);
        route("/api/newcj/broadcast", Interactive::broadcast);
        route("/api/newcj/draw", r -> draw(r, false));
        route("/api/newcj/submit", Interactive::prizeForm);
        route("/api/user/postaddress", Interactive::postAddress);
        route("/api/user/postinfo", Interactive::postInfo);
        route("/api/user/up", Interactive::userUp);
        route("/api/topic/details", Interactive::topicDetails);
        route("/api/topic/list", Interactive::topicList);
        route("/api/topic/reply", Interactive::topicReply);
        route("/api/chat/gettree", Interactive::chatTree);
        route("/api/chat/getbyuid", Interactive::chatByAuthors);
        route("/api/chat/post", Interactive::chatPost);
        route("/api/chat/agree", Interactive::chatAgree);
        route("/api/hd/list", Interactive::hdList);
        route("/api/scratch/draw", Interactive::scratchDraw);
        route("/api/chat/info", Interactive::chatInfo);
        route("/api/chat/guest", Interactive::chatGuests);
        route("/html/hd.html", r -> StubServer.Reply.html(page(r)));
        route("/html/tvshake.html", r -> StubServer.Reply.html(page(r)));
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(HOST, path, request -> {
            synchronized (Interactive.class) {
                return handler.handle(request);
            }
        });
    }

    // ---- interactive list and its pages

    /** HD_PAGE rows at page (from 1); pager.count is the number of rows, pageCount that of pages. */
    private static StubServer.Reply hdList(StubServer.Request r) throws Exception {
        List<JSONObject> rows = page(r.param("page", "1"), HD_PAGE, objects(hdList));
        JSONObject pager = new JSONObject().put("count", String.valueOf(hdList.length()))
                .put("pageCount", String.valueOf((hdList.length() + HD_PAGE - 1) / HD_PAGE));
        return ok(new JSONObject().put("data", new JSONArray(rows)).put("pager", pager));
    }

    /** The page a web view loads for a list row, a draw's report (log) or a recognised channel. */
    private static String page(StubServer.Request r) throws Exception {
        JSONObject log = draws.get(Integer.valueOf(r.param("log", "0")));
        String text = log != null ? "中奖记录 " + log.getInt("scratch_logid") + "：" + log.getString("scratch_name")
                : r.param("channel_name") != null ? "正在播出：" + r.param("channel_name", "未识别")
                : "互动 " + r.param("type", "") + " " + r.param("id", "");
        return "<html><head><title>" + text + "</title></head><body><p>" + text + "</p></body></html>";
    }

    // ---- votes

    private static StubServer.Reply voteInfo(StubServer.Request r) throws Exception {
        JSONObject vote = votes.get(r.param("id", ""));
        if (vote == null) {
            return fail(1, "投票不存在");
        }
        Map<String, Integer> counts = voteCounts.get(vote.getString("id"));
        int total = 0;
        for (int n : counts.values()) {
            total += n;
        }
        JSONObject data = copy(vote, "id", "status", "canselect", "score", "subject", "content", "startdate",
                "enddate");
        JSONObject items = new JSONObject();
        for (JSONObject item : objects(vote.getJSONArray("items"))) {
            int n = counts.getOrDefault(item.getString("id"), 0);
            items.put(item.getString("id"), copy(item, "id", "subject")
                    .put("votenum", n).put("vote_ratio", total == 0 ? 0 : Math.round(100f * n / total)));
        }
        Set<String> voted = voters.get(vote.getString("id"));
        data.put("items", items).put("joinnum", String.valueOf(voted.size()))
                .put("is_vote", voted.contains(r.param("uid", "")) ? "1" : "0");
        return ok(new JSONObject().put("data", data));
    }

    private static StubServer.Reply voteCommit(StubServer.Request r) throws Exception {
        String uid = r.param("uid", "");
        JSONObject vote = votes.get(r.param("vote_id", ""));
        List<String> chosen = all(r, "item_id[]");
        if (uid.isEmpty()) {
            return fail(1, "请登录参与投票");
        } else if (vote == null) {
            return fail(2, "投票不存在");
        } else if (!"0".equals(vote.getString("status"))) {
            return fail(3, "-1".equals(vote.getString("status")) ? "投票未开始" : "投票已结束");
        } else if (voters.get(vote.getString("id")).contains(uid)) {
            return fail(4, "您已经投过票了");
        } else if (chosen.isEmpty()) {
            return fail(5, "请选择投票选项");
        } else if (chosen.size() > vote.getInt("canselect") || new HashSet<>(chosen).size() < chosen.size()) {
            return fail(6, "最多可选" + vote.getInt("canselect") + "项");
        }
        Set<String> items = new HashSet<>();
        for (JSONObject item : objects(vote.getJSONArray("items"))) {
            items.add(item.getString("id"));
        }
        if (!items.containsAll(chosen)) {
            return fail(7, "选项不存在");
        }
        Map<String, Integer> counts = voteCounts.get(vote.getString("id"));
        for (String item : chosen) {
            counts.merge(item, 1, Integer::sum);
        }
        voters.get(vote.getString("id")).add(uid);
        return ok(new JSONObject().put("msg", "投票成功"));
    }

    // ---- quizzes

    private static StubServer.Reply quizDetails(StubServer.Request r) throws Exception {
        JSONObject quiz = quizzes.get(r.param("id", ""));
        if (quiz == null) {
            return fail(1, "答题不存在");
        }
        Map<String, Map<String, String>> done = replies.get(quiz.getString("id"));
        Map<String, String> mine = done.getOrDefault(r.param("uid", ""), new HashMap<>());
        JSONObject info = copy(quiz, "id", "subject", "imgurl", "content", "endtime", "score")
                .put("joinnum", String.valueOf(done.size()));
        JSONObject list = new JSONObject();
        JSONObject myAnswers = new JSONObject();
        for (JSONObject question : objects(quiz.getJSONArray("questions"))) {
            JSONObject options = new JSONObject();
            for (JSONObject option : objects(question.getJSONArray("options"))) {
                options.put(option.getString("itemid"), option);
            }
            String qid = question.getString("qid");
            list.put(qid, new JSONObject().put("question", copy(question, "qid", "subject", "imgurl"))
                    .put("options", options));
            if (mine.containsKey(qid)) {
                myAnswers.put(qid, new JSONObject().put("reply", mine.get(qid)));
            }
        }
        JSONObject data = new JSONObject().put("info", info).put("ext", quiz.getJSONObject("ext"))
                .put("isAnswer", done.containsKey(r.param("uid", "")) ? 1 : 0)
                .put("questions", list).put("myAnswers", myAnswers);
        return ok(new JSONObject().put("data", data));
    }

    private static StubServer.Reply quizSubmit(StubServer.Request r) throws Exception {
        String uid = r.param("uid", "");
        Map<String, String> given = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            Matcher m = ANSWER.matcher(param.getKey());
            if (m.matches() && questions.containsKey(m.group(1))) {
                given.put(m.group(1), param.getValue());
            }
        }
        if (uid.isEmpty()) {
            return graded(1, "请登录参与答题", 0, 0, new JSONObject());
        } else if (given.isEmpty()) {
            return graded(2, "没有答案", 0, 0, new JSONObject());
        }
        String quiz = quizOfQuestion.get(given.keySet().iterator().next());
        Map<String, Map<String, String>> done = replies.get(quiz);
        if (done.containsKey(uid)) {
            return graded(3, "已完成该答题互动", 0, 0, new JSONObject());
        }
        int right = 0;
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> answer : given.entrySet()) {
            String correct = questions.get(answer.getKey()).getString("right");
            right += correct.equals(answer.getValue()) ? 1 : 0;
            data.put(answer.getKey(), new JSONObject().put("myAnswer", answer.getValue()).put("rightAnswer", correct));
        }
        done.put(uid, given);
        return graded(0, "ok", right, given.size() - right, data);
    }

    private static StubServer.Reply graded(int code, String msg, int right, int wrong, JSONObject data)
            throws Exception {
        return StubServer.Reply.json(new JSONObject().put("code", code).put("msg", msg).put("rightnum", right)
                .put("wrongnum", wrong).put("data", data).toString());
    }

    // ---- shake draws and prize forms

    private static StubServer.Reply scratchInfo(StubServer.Request r) throws Exception {
        JSONObject scratch = scratches.get(r.param("id", ""));
        if (scratch == null) {
            return fail(1, "抽奖不存在");
        }
        return ok(new JSONObject().put("data", copy(scratch, "status", "subject", "content", "endtime", "score",
                "activityPage", "ext")));
    }

    private static StubServer.Reply broadcast(StubServer.Request r) throws Exception {
        JSONObject scratch = scratches.get(r.param("key", "").replaceFirst("^scratch_", ""));
        if (scratch == null) {
            return fail(1, "抽奖不存在");
        }
        return ok(new JSONObject().put("data", copy(scratch, "status", "prizepercent")));
    }

    /** The shake page's draw: signed by the app, the activity's state as codes 25001-25003. */
    private static StubServer.Reply scratchDraw(StubServer.Request r) throws Exception {
        JSONObject scratch = scratches.get(r.param("id", ""));
        if (!StubServer.md5(StubServer.md5(SCRATCH_KEY) + r.param("id", "") + r.param("uid", "")).equals(r.param("public_key"))) {
            return fail(1, "签名错误");
        } else if (scratch == null) {
            return fail(25001, "活动不存在");
        } else if (scratch.getInt("status") != 0) {
            return fail(scratch.getInt("status") < 0 ? 25002 : 25003, "活动未进行");
        }
        StubServer.Reply reply = draw(r, false);
        JSONObject answer = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            data.put("scratch_report_url", "http://cctv.ixtato.cn/html/hd.html?log=" + data.getInt("scratch_logid"));
        }
        return StubServer.Reply.json(answer.toString());
    }

    /** One draw: won with the scratch's hit rate (per thousand) while prizes are left. */
    private static StubServer.Reply draw(StubServer.Request r, boolean checkStatus) throws Exception {
        String uid = r.param("uid", "");
        JSONObject scratch = scratches.get(r.param("id", ""));
        if (uid.isEmpty()) {
            return fail(1, "请登录参与抽奖");
        } else if (scratch == null) {
            return fail(2, "抽奖不存在");
        } else if (checkStatus && scratch.getInt("status") != 0) {
            return fail(3, scratch.getInt("status") < 0 ? "该抽奖暂未开始" : "该抽奖已结束");
        }
        String id = scratch.getString("id");
        boolean hit = stock.get(id) > 0 && new Random().nextInt(1000) < scratch.getInt("hitrate");
        if (hit) {
            stock.merge(id, -1, Integer::sum);
        }
        JSONObject log = new JSONObject().put("is_hit", hit ? 1 : 0).put("scratch_logid", ++drawSeq)
                .put("scratch_type", hit ? 1 : 0).put("scratch_name", hit ? scratch.getString("prize") : "")
                .put("scratch_num", stock.get(id)).put("scratch_total", scratch.getInt("scratch_total"));
        draws.put(drawSeq, new JSONObject(log.toString()).put("uid", uid).put("scratch", id));
        return ok(new JSONObject().put("data", log));
    }

    /** The user keeps ("pass") or gives up ("cancel") a draw; a prize given up goes back to the stock. */
    private static StubServer.Reply report(StubServer.Request r) throws Exception {
        JSONObject log = draws.get(Integer.valueOf(r.param("scratch_logid", "0")));
        String op = r.param("op", "");
        if (log == null || !log.getString("uid").equals(r.param("uid", ""))) {
            return fail(1, "抽奖记录不存在");
        } else if (!op.equals("pass") && !op.equals("cancel")) {
            return fail(2, "op错误");
        } else if (log.has("op")) {
            return fail(3, "已经上报过了");
        }
        log.put("op", op);
        if (op.equals("cancel") && log.getInt("is_hit") == 1) {
            stock.merge(log.getString("scratch"), 1, Integer::sum);
        }
        return ok(new JSONObject().put("msg", "上报成功"));
    }

    private static StubServer.Reply prizeForm(StubServer.Request r) throws Exception {
        JSONObject log = draws.get(Integer.valueOf(r.param("scratch_logid", "0")));
        String uid = r.param("uid", "");
        if (log == null || !log.getString("uid").equals(uid) || log.getInt("is_hit") != 1) {
            return fail(1, "没有这个中奖记录");
        } else if (log.has("form")) {
            return fail(2, "领奖信息已经提交过了");
        }
        String wrong = checkAddress(r);
        if (wrong != null) {
            return fail(3, wrong);
        }
        JSONObject form = address(r);
        log.put("form", form);
        postal.put(uid, form);
        return ok(new JSONObject().put("msg", "提交成功"));
    }

    private static StubServer.Reply postAddress(StubServer.Request r) throws Exception {
        String wrong = r.param("uid", "").isEmpty() ? "请先登录" : checkAddress(r);
        if (wrong != null) {
            return fail(1, wrong);
        }
        postal.put(r.param("uid"), address(r));
        return ok(new JSONObject().put("msg", "提交成功"));
    }

    private static StubServer.Reply postInfo(StubServer.Request r) throws Exception {
        JSONObject info = postal.get(r.param("uid", ""));
        return info == null ? fail(1, "没有邮寄信息") : ok(new JSONObject().put("data", info));
    }

    /** The winner's details sent to the user profile: each one named must be there. */
    private static StubServer.Reply userUp(StubServer.Request r) throws Exception {
        for (String key : new String[] {"name", "tel", "address", "postcode", "type"}) {
            if (r.param(key, "").isEmpty()) {
                return fail(1, "缺少" + key);
            }
        }
        return ok(new JSONObject().put("msg", "上报成功"));
    }

    private static String checkAddress(StubServer.Request r) {
        for (String key : new String[] {"realname", "mobile", "address", "zipcode"}) {
            if (r.param(key, "").trim().isEmpty()) {
                return "请补全信息";
            }
        }
        return r.param("mobile").matches("\\d{11}") ? null : "手机号码不正确";
    }

    private static JSONObject address(StubServer.Request r) throws Exception {
        return new JSONObject().put("realname", r.param("realname")).put("mobile", r.param("mobile"))
                .put("address", r.param("address")).put("zipcode", r.param("zipcode"));
    }

    // ---- topics

    private static StubServer.Reply topicDetails(StubServer.Request r) throws Exception {
        JSONObject topic = topics.get(r.param("topicid", ""));
        if (topic == null) {
            return fail(1, "话题不存在");
        }
        JSONObject data = copy(topic, "topictitle", "isend", "endtime", "topiccontent", "topicimage")
                .put("topicnum", String.valueOf(comments.get(topic.getString("topicid")).size()));
        return ok(new JSONObject().put("data", data));
    }

    /** Comments newest first, a page of pagesize at pagenum (from 1). */
    private static StubServer.Reply topicList(StubServer.Request r) throws Exception {
        List<JSONObject> list = comments.get(r.param("topicid", ""));
        if (list == null) {
            return fail(1, "话题不存在");
        }
        int size = Math.max(1, Integer.parseInt(r.param("pagesize", "10")));
        int page = Math.max(1, Integer.parseInt(r.param("pagenum", "1")));
        return ok(new JSONObject().put("totalpage", Math.max(1, (list.size() + size - 1) / size))
                .put("currentpage", page).put("data", new JSONArray(page(r.param("pagenum", "1"), size, list))));
    }

    private static StubServer.Reply topicReply(StubServer.Request r) throws Exception {
        List<JSONObject> list = comments.get(r.param("topicid", ""));
        if (r.param("userid", "").isEmpty()) {
            return fail(1, "请先登录");
        } else if (list == null) {
            return fail(2, "话题不存在");
        } else if (r.param("comment", "").trim().isEmpty()) {
            return fail(3, "请输入内容");
        }
        list.add(0, new JSONObject().put("username", r.param("username", "")).put("comment", r.param("comment"))
                .put("addtime", System.currentTimeMillis() / 1000));
        return ok(new JSONObject().put("msg", "评论成功"));
    }

    // ---- watch and chat floors

    private static JSONObject store(String itemid, String authorid, String author, String message, String replyid,
            long dateline) throws Exception {
        String pid = String.valueOf(++postSeq);
        JSONObject post = new JSONObject().put("tid", pid).put("pid", pid).put("authorid", authorid)
                .put("author", author).put("message", message).put("dateline", dateline).put("agree", 0)
                .put("replyid", replyid == null ? "" : replyid);
        posts.put(pid, post);
        chats.computeIfAbsent(itemid, k -> new ArrayList<>()).add(0, post);
        return post;
    }

    /** The post and the posts it replies to, oldest first. */
    private static List<JSONObject> chain(JSONObject post) {
        List<JSONObject> chain = new ArrayList<>();
        for (JSONObject p = post; p != null; p = posts.get(p.optString("replyid"))) {
            chain.add(0, p);
        }
        return chain;
    }

    private static StubServer.Reply chatTree(StubServer.Request r) throws Exception {
        if (!r.param("tid", "").isEmpty()) {
            JSONObject post = posts.get(r.param("tid"));
            return post == null ? fail(1, "留言不存在")
                    : ok(new JSONObject().put("data", new JSONObject().put("content", floor(chain(post)))));
        }
        List<JSONObject> list = chats.getOrDefault(r.param("itemid", ""), new ArrayList<>());
        JSONArray content = new JSONArray();
        for (JSONObject post : page(r, list)) {
            List<JSONObject> chain = chain(post);
            List<JSONObject> shown = chain;
            if (chain.size() - 1 > DIVIDE) {
                shown = new ArrayList<>(chain.subList(0, 2));
                shown.addAll(chain.subList(chain.size() - 3, chain.size()));
            }
            content.put(new JSONObject().put("count", chain.size()).put("info", floor(shown)));
        }
        return ok(new JSONObject().put("data", new JSONObject().put("divide", DIVIDE).put("total", list.size())
                .put("content", content)));
    }

    private static StubServer.Reply chatByAuthors(StubServer.Request r) throws Exception {
        List<String> authors = all(r, "authorid[]");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : chats.getOrDefault(r.param("itemid", ""), new ArrayList<>())) {
            if (authors.contains(post.getString("authorid"))) {
                list.add(post);
            }
        }
        return ok(new JSONObject().put("data", new JSONObject().put("total", list.size())
                .put("content", floor(page(r, list)))));
    }

    private static StubServer.Reply chatPost(StubServer.Request r) throws Exception {
        String replyid = r.param("replyid", "");
        if (!signedBy(r)) {
            return fail(20000, "登录信息错误");
        } else if (r.param("message", "").trim().isEmpty()) {
            return fail(20002, "留言为空");
        } else if (!replyid.isEmpty() && !posts.containsKey(replyid)) {
            return fail(20001, "回复的留言不存在");
        }
        JSONObject post = store(r.param("itemid", ""), r.param("authorid"), r.param("author", ""),
                r.param("message"), replyid, System.currentTimeMillis() / 1000);
        return ok(new JSONObject().put("pid", post.getString("pid")));
    }

    private static StubServer.Reply chatAgree(StubServer.Request r) throws Exception {
        JSONObject post = posts.get(r.param("pid", ""));
        if (!signedBy(r)) {
            return fail(20000, "登录信息错误");
        } else if (post == null) {
            return fail(20001, "留言不存在");
        } else if (!agrees.computeIfAbsent(post.getString("pid"), k -> new HashSet<>()).add(r.param("authorid"))) {
            return fail(20009, "不可重复顶");
        }
        post.put("agree", post.getInt("agree") + 1);
        return ok(new JSONObject().put("agree", post.getInt("agree")));
    }

    /** "data" is base64 of uid=...&time=..., and its uid must be the author's. */
    private static boolean signedBy(StubServer.Request r) {
        String authorid = r.param("authorid", "");
        try {
            String data = r.param("data", "");
            if (data.contains("%")) {
                data = URLDecoder.decode(data, "UTF-8");
            }
            String plain = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            return !authorid.isEmpty() && plain.startsWith("uid=" + authorid + "&");
        } catch (Exception e) {
            return false;
        }
    }

    private static List<JSONObject> page(StubServer.Request r, List<JSONObject> list) {
        return page(r.param("page", "1"), Math.max(1, Integer.parseInt(r.param("prepage", "10"))), list);
    }

    private static List<JSONObject> page(String number, int size, List<JSONObject> list) {
        int page = Math.max(1, Integer.parseInt(number));
        return list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
    }

    private static JSONArray floor(List<JSONObject> list) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject post : list) {
            array.put(copy(post, "tid", "pid", "authorid", "author", "message", "dateline", "agree"));
        }
        return array;
    }

    private static StubServer.Reply chatInfo(StubServer.Request r) throws Exception {
        JSONObject topic = chatTopics.get(r.param("id", ""));
        if (topic == null) {
            return fail(1, "话题不存在");
        }
        JSONObject data = new JSONObject(topic.toString());
        data.remove("compere");
        data.remove("guest");
        data.remove("ext");
        data.put("joinnum", String.valueOf(chats.getOrDefault(topic.getString("itemid"), new ArrayList<>()).size()));
        return ok(new JSONObject().put("data", new JSONObject().put("ext", topic.get("ext")).put("data", data)));
    }

    /** Hosts (compere) and guests of the topic whose chat floors are itemid. */
    private static StubServer.Reply chatGuests(StubServer.Request r) throws Exception {
        for (JSONObject topic : chatTopics.values()) {
            if (topic.getString("itemid").equals(r.param("itemid", ""))) {
                return StubServer.Reply.json(new JSONObject().put("code", "0").put("data", new JSONObject()
                        .put("compere", topic.get("compere")).put("guest", topic.get("guest"))).toString());
            }
        }
        return fail(1, "没有这个节目");
    }

    // ---- helpers

    /** Every value of a repeated parameter, from the query and the form body. */
    static List<String> all(StubServer.Request r, String name) throws Exception {
        List<String> values = new ArrayList<>();
        String type = r.header("Content-Type");
        String body = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(r.body, StandardCharsets.UTF_8) : "";
        for (String pair : ((r.query == null ? "" : r.query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    static StubServer.Reply ok(JSONObject body) throws Exception {
        return StubServer.Reply.json(body.put("code", 0).toString());
    }

    static StubServer.Reply fail(int code, String msg) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("code", code).put("msg", msg).toString());
    }
}
