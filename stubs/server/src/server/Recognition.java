/*
 * Stand-in for the two recognition services: the shake-to-recognise host (shake.tv.example/identify,
 * raw PCM from com.lorvovex.rec.sdk.LorvoVexClient) and the listen-to-identify service
 * (audio.tv.example/tv_audio/audioIdentify with a WAV chunk, and identifyResult, the signed report).
 * No fingerprinting: the answer is worked out from the audio received. Audio whose level is below a
 * threshold (silence) is not recognised; otherwise its dominant frequency (zero crossings) picks a
 * channel of data/channels.json, one per 100 Hz band.
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Recognition {

    private static final double SILENCE_RMS = 64;
    /** How long the identify client keeps sending chunks of a round that is not recognised (ms). */
    private static final String MAX_TIME = "5000";

    private Recognition() {
    }

    static void register() {
        StubServer.route("shake.tv.example", "/identify", request -> {
            JSONObject channel = channel(request.body);
            JSONObject answer = new JSONObject();
            if (channel == null) {
                return StubServer.Reply.json(answer.put("status", status(1001, "No result")).toString());
            }
            JSONObject stream = new JSONObject().put("channel_id", channel.getString("channel_id"))
                    .put("title", channel.getString("title"));
            answer.put("status", status(0, "Success"))
                    .put("metadata", new JSONObject().put("streams", new JSONArray().put(stream)));
            return StubServer.Reply.json(answer.toString());
        });
        StubServer.route("audio.tv.example", "/tv_audio/audioIdentify", request -> {
            JSONObject channel = channel(request.body);
            JSONObject response = new JSONObject().put("confirm", channel == null ? "0" : "1")
                    .put("max_time", MAX_TIME).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            JSONArray list = new JSONArray();
            if (channel != null) {
                JSONObject programme = new JSONObject().put("name", channel.getString("column"));
                JSONObject columns = new JSONObject().put("name", channel.getString("title"))
                        .put("columns", new JSONArray().put(programme));
                list.put(new JSONObject().put("id", channel.getString("id")).put("columns", columns));
            }
            return StubServer.Reply.json(new JSONObject().put("Response", response.put("list", list)).toString());
        });
        StubServer.route("audio.tv.example", "/tv_audio/identifyResult", request -> {
            boolean signed = sign(request.params).equals(request.param("Sign"));
            JSONObject response = new JSONObject().put("result_code", signed ? "0" : "1")
                    .put("result_msg", signed ? "ok" : "bad Sign");
            return StubServer.Reply.json(new JSONObject().put("Response", response).toString());
        });
    }

    private static JSONObject status(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** The channel that 8 kHz 16-bit mono PCM (a WAV header is skipped) sounds like, or null for silence. */
    static JSONObject channel(byte[] audio) throws Exception {
        int start = audio.length >= 44 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0;
        int samples = (audio.length - start) / 2;
        double sum = 0;
        int crossings = 0;
        short last = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((audio[start + 2 * i] & 0xff) | (audio[start + 2 * i + 1] << 8));
            sum += (double) sample * sample;
            if (i > 0 && (sample >= 0) != (last >= 0)) {
                crossings++;
            }
            last = sample;
        }
        if (samples == 0 || Math.sqrt(sum / samples) < SILENCE_RMS) {
            return null;
        }
        double frequency = crossings / 2.0 * 8000 / samples;
        JSONArray channels = new JSONArray(StubServer.read("channels.json"));
        return channels.getJSONObject((int) Math.round(frequency / 100) % channels.length());
    }

    /** The client's signature: params but Sign sorted by lower-cased name, encoded, joined, "tenfen", SHA-1. */
    private static String sign(Map<String, String> params) throws Exception {
        List<String> names = new ArrayList<>(params.keySet());
        names.remove("Sign");
        names.sort(Comparator.comparing(String::toLowerCase));
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(params.get(name)));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((text + "tenfen").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%7E", "~");
    }
}
