/*
 * Makes the identify service's HTTP calls over HttpURLConnection, with ten-second connect and read
 * limits. requestPost builds a URL-encoded query, sends raw bytes as the body, and turns every
 * failure into null. httpGet takes a ready-made query and lets IOException through. Both decode
 * the answer as UTF-8 text, and only after a 200 status.
 */
package com.ralrebex.identify.net;

import com.ralrebex.identify.util.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 识别服务的 HTTP 请求.
 * 
 */
public class HttpClient {

    private static final int TIMEOUT = 10000;

    /**
     * 上传数据: 参数在查询串中, 数据为请求体.
     * 
     * @return 服务器返回的内容, 失败时为 null
     */
    public String requestPost(String url, Map<String, String> params, byte[] body) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first parameter opens with '?' and the rest with '&', in the map's iteration
                // order. For {a=1, b=x y} the query is ?a=1&b=x+y. A null value gives "key=".
                query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // An empty map adds no query, and url is used as it is. The first parameter always
            // opens with '?', so url is taken to carry no query of its own.
            HttpURLConnection connection = open(url + query);
            // setDoOutput(true) turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 throws inside read and ends in the catch, which returns
            // null.
            return read(connection);
        } catch (Exception e) {
            Console.printStackTrace(e);
            return null;
        }
    }

    /**
     * GET 请求.
     * 
     * @param query 编码好的查询串
     */
    public String httpGet(String url, String query) throws IOException {
        // The '?' is always added, so an empty query gives a URL ending in '?'.
        return read(open(url + "?" + query));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Any status other than 200 raises IOException, with the code in its message.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream and 0 only for an empty buffer, so the > 0 test
        // ends the loop at the end.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is decoded as UTF-8, whatever charset the server declares.
        return bytes.toString("UTF-8");
    }

}
