/*
 * Stand-in for the video services the player calls, over the catalogue in data/player.txt: the play
 * info of a vid (its hls_url), each video's HLS playlists (a master with one BANDWIDTH line per rate,
 * a variant per rate, 2-second segments), the live info of a channel (by name or by its P2P id) with
 * its live playlist (a window of three segments that moves with the clock), and the ad service, a
 * plain stand-in that never has an ad (an empty answer).
 */
package server;

import java.io.IOException;
import java.util.Arrays;

public final class Player {

    private static final String VOD = "vdn.apps.mediaportal.example";
    private static final String LIVE = "vdn.live.mediaportal.example";
    private static final String P2P_PREFIX = "pa://cctv_p2p_hd";
    private static final int SEGMENT_SECONDS = 2;

    private Player() {
    }

    static void register() {
        StubServer.route(VOD, "/api/getHttpVideoInfo.do", Player::playInfo);
        StubServer.route(VOD, "/hls/main.m3u8", Player::master);
        StubServer.route(VOD, "/hls/variant.m3u8", Player::variant);
        StubServer.route(VOD, "/hls/segment.ts", Player::segment);
        StubServer.route(LIVE, "/api2/live.do", Player::liveInfo);
        StubServer.route(LIVE, "/live/index.m3u8", Player::live);
        StubServer.route(LIVE, "/live/segment.ts", Player::segment);
        StubServer.route("pubads.g.doubleclick.net", "/gampad/adx",
                request -> new StubServer.Reply(200, "text/plain", new byte[0]));
    }

    /** The line "kind name ..." of data/player.txt, split at blanks, or null. */
    private static String[] find(String kind, String name) throws IOException {
        for (String line : StubServer.read("player.txt").split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && fields[0].equals(kind) && fields[1].equals(name)) {
                return fields;
            }
        }
        return null;
    }

    private static StubServer.Reply playInfo(StubServer.Request request) throws IOException {
        String vid = request.param("vid", "");
        String hls = find("video", vid) == null ? "" : "http://" + VOD + "/hls/main.m3u8?vid=" + vid;
        return StubServer.Reply.json("{\"vid\":\"" + vid + "\",\"hls_url\":\"" + hls + "\"}");
    }

    private static StubServer.Reply master(StubServer.Request request) throws IOException {
        String[] video = find("video", request.param("vid", ""));
        if (video == null) {
            return StubServer.Reply.status(404, "no such video");
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        for (String rate : video[3].split(",")) {
            m3u8.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(Integer.parseInt(rate) * 1000).append('\n')
                    .append("variant.m3u8?vid=").append(video[1]).append("&rate=").append(rate).append('\n');
        }
        return playlist(m3u8);
    }

    private static StubServer.Reply variant(StubServer.Request request) throws IOException {
        String[] video = find("video", request.param("vid", ""));
        String rate = request.param("rate", "");
        if (video == null || !Arrays.asList(video[3].split(",")).contains(rate)) {
            return StubServer.Reply.status(404, "no such video or rate");
        }
        int seconds = Integer.parseInt(video[2]);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int start = 0, n = 0; start < seconds; start += SEGMENT_SECONDS, n++) {
            m3u8.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, seconds - start)).append(".0,\n")
                    .append("segment.ts?vid=").append(video[1]).append("&rate=").append(rate).append("&n=").append(n).append('\n');
        }
        return playlist(m3u8.append("#EXT-X-ENDLIST\n"));
    }

    private static StubServer.Reply liveInfo(StubServer.Request request) throws IOException {
        String name = request.param("channel", "");
        if (name.startsWith(P2P_PREFIX)) {
            name = name.substring(P2P_PREFIX.length());
        }
        String[] channel = find("channel", name);
        String hls = channel == null ? "" : "http://" + LIVE + "/live/index.m3u8?channel=" + name;
        // a channel marked "nocopyright" may not be shown now
        boolean copyright = channel == null || channel.length < 3 || !channel[2].equals("nocopyright");
        return StubServer.Reply.json("{\"channel\":\"" + name + "\",\"hls_url\":\"" + hls + "\",\"copyright\":" + copyright + "}");
    }

    private static StubServer.Reply live(StubServer.Request request) throws IOException {
        String name = request.param("channel", "");
        if (find("channel", name) == null) {
            return StubServer.Reply.status(404, "no such channel");
        }
        long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long n = sequence; n < sequence + 3; n++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegment.ts?channel=").append(name).append("&n=").append(n).append('\n');
        }
        return playlist(m3u8);
    }

    /** A segment: MPEG-TS null packets, their continuity counters running on from the segment's number. */
    private static StubServer.Reply segment(StubServer.Request request) {
        int n = Integer.parseInt(request.param("n", "0"));
        byte[] ts = new byte[188 * 8];
        for (int packet = 0; packet < 8; packet++) {
            int at = packet * 188;
            ts[at] = 0x47;
            ts[at + 1] = 0x1f;
            ts[at + 2] = (byte) 0xff;
            ts[at + 3] = (byte) (0x10 | ((n * 8 + packet) & 0x0f));
        }
        return new StubServer.Reply(200, "video/mp2t", ts);
    }

    private static StubServer.Reply playlist(CharSequence m3u8) {
        return new StubServer.Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes());
    }
}
