/*
 * Stand-in for the event tracker's collector (collector.example) and bug-report service
 * (bugreport.example): it keeps each upload it is sent and answers from what it kept. A POST to the
 * collector stores one record (header and commands) and answers how many records its session has; a
 * GET with sessionId answers that session's records as a JSON array. The bug-report service
 * stores each POSTed list and a GET answers all of them.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Collector {

    private static final Pattern SESSION = Pattern.compile("\"sessionId\":\"([^\"]*)\"");
    private static final List<String> RECORDS = new ArrayList<>();
    private static final List<String> REPORTS = new ArrayList<>();

    private Collector() {
    }

    static void register() {
        StubServer.route("collector.example", "/", Collector::collect);
        StubServer.route("bugreport.example", "/", Collector::report);
    }

    private static synchronized StubServer.Reply collect(StubServer.Request request) {
        if (request.method.equals("POST")) {
            String record = new String(request.body, StandardCharsets.UTF_8);
            Matcher session = SESSION.matcher(record);
            if (!record.startsWith("{") || !session.find()) {
                return StubServer.Reply.status(400, "no header with a sessionId");
            }
            RECORDS.add(record);
            return StubServer.Reply.json("{\"stored\":" + recordsOf(session.group(1)).size() + "}");
        }
        return StubServer.Reply.json("[" + String.join(",", recordsOf(request.param("sessionId", ""))) + "]");
    }

    private static List<String> recordsOf(String sessionId) {
        List<String> found = new ArrayList<>();
        for (String record : RECORDS) {
            Matcher session = SESSION.matcher(record);
            if (session.find() && session.group(1).equals(sessionId)) {
                found.add(record);
            }
        }
        return found;
    }

    private static synchronized StubServer.Reply report(StubServer.Request request) {
        if (request.method.equals("POST")) {
            REPORTS.add(new String(request.body, StandardCharsets.UTF_8));
            return StubServer.Reply.json("{\"stored\":" + REPORTS.size() + "}");
        }
        return StubServer.Reply.json("[" + String.join(",", REPORTS) + "]");
    }
}
