/*
 * Reads the stored records through WrapCache, posts them one at a time to Constant.SERVERADDRESS,
 * and writes back only the part that was not accepted. post is also used by ExceptionSender. It
 * opens a fresh HttpURLConnection for each call and counts only an HTTP 200 answer as success.
 */
package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads the stored records to the collector, oldest first, and drops those it sent.
 */
public class RecordSender {

    private Context _context;

    public RecordSender(Context context) {
        _context = context;
    }

    public void send() {
        WrapCache cache = new WrapCache(_context);
        List<String> records = cache.readAllRecords();
        // A null list means no records are stored, and nothing is written back.
        if (records == null)
            return;
        int sent = 0;
        // Stops at the first failed post, so the order is kept. With five records and the third
        // one refused, sent ends at 2, and records three to five stay stored.
        while (sent < records.size() && post(Constant.SERVERADDRESS, records.get(sent)))
            sent++;
        // What could not be sent stays for the next try.
        cache.writeAllRecords(records.subList(sent, records.size()));
    }

    /**
     * POSTs a JSON text.
     *
     * @return whether the server took it
     */
    public static boolean post(String address, String json) {
        // Any IOException, whether from a bad address, a timeout or a refused connection, is
        // logged and turned into false.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten-second limits on connecting and on reading the answer bound how long the caller
            // blocks.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput(true) makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the status; the response body is
            // never read.
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            TrackerLog.e(Constant.LOGTAG, "send to " + address + " failed: " + e);
            return false;
        }
    }
}
