/*
 * Runs one identification session on its own thread. It starts recording, waits two seconds, then
 * takes each next 16384-byte PCM chunk from AudioRecordManager, wraps it in a WAV header and POSTs
 * it with device and query parameters to the identification service. Each JSON reply is parsed
 * into an EPGIdentify: a confirmed reply with entries ends the session in success, while
 * unconfirmed replies keep the loop going until a deadline. The outcome goes to eventHandler as
 * one message, which is suppressed once requestStop has been called, except when recording fails
 * to start. Callers stop it with requestStop plus interrupt, since only an interrupt ends the
 * sleeps early.
 */
package com.ralrebex.identify.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ralrebex.identify.model.EPGIdentify;
import com.ralrebex.identify.net.HttpClient;
import com.ralrebex.identify.util.Console;
import com.ralrebex.identify.util.Consts;
import com.ralrebex.identify.util.URLHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class IdentifyThread extends Thread {
    
    /**
     * Default deadline in milliseconds from startTime. It applies until a reply supplies max_time,
     * and when max_time cannot be parsed.
     */
    private static int maxWaitMillis = 20000; // 最大等待时间
    
    private AudioRecordManager recordManager;
    
    /**
     * Volatile because requestStop is called from another thread while run polls this flag.
     */
    private volatile boolean stopRequested;

    private Context context;
    
    private long startTime;

    private Handler eventHandler;
    
    /**
     * Counts uploads that got a non-null reply; TVIdentify reads it through getIdentifiedCount
     * when it builds its report.
     */
    private Integer identifiedCount = 0; // 识别计数
    
    public IdentifyThread(Context context, AudioRecordManager recordManager, Handler eventHandler) {
        this.context = context;
        this.recordManager = recordManager;
        this.eventHandler = eventHandler;
    }
    
    public final synchronized int getIdentifiedCount() {
        return identifiedCount;
    }
    
    /**
     * Stays zero until run has finished the initial two-second wait.
     */
    public final long getStartTime() {
        return startTime;
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    @Override
    public final void run() {
        Console.d("IdentifyThread", "Thread start."); //$NON-NLS-1$ //$NON-NLS-2$

        this.setPriority(Thread.NORM_PRIORITY);
        
        // startRecording also returns true if the recorder is already recording; in that case the
        // buffer is not reset, and reading still begins at offset 0.
        if (recordManager.startRecording()) {
            try {
                // Lets about two seconds of audio collect first. At 16000 bytes per second that is
                // about 32000 bytes: enough for the chunk at offset 0, but not yet the one at
                // 16384.
                TimeUnit.MILLISECONDS.sleep(2000);
            }
            catch (InterruptedException e) {
                Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            
            identifiedCount = 0;

            byte[] record = null; // 音频数据
            int byteRead = 0; // 读取位置
            int waitCount = 0; // 等待周期
            int uploadCount = 0; // 本轮查询的上传次数
            int maxWaitTime = 0;
            // Both deadlines below are measured from this point, after the initial wait.
            startTime = System.currentTimeMillis();

            while (!stopRequested) {
                record = recordManager.readChunk(byteRead);
                
                if (record == null) {
                    // Each missing chunk costs a one-second sleep. The counter allows 21 sleeps
                    // (waitCount 0 to 20), and the 22nd empty read breaks out, ending in a content
                    // failure. Any chunk that arrives resets the count.
                    if (waitCount > 20) {
                        break;
                    }
                    waitCount++;
                    
                    Console.d("IdentifyThread", "waiting record data..."); //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    continue;
                }
                
                waitCount = 0;
                // The offset advances before the upload, so a chunk whose upload fails is not sent
                // again; the next attempt uses the following chunk.
                byteRead += record.length;
                
                record = WavEncoder.addWavHeader(record); // 在PCM数据之前补充WAV格式头
                
                // Null here means WAV encoding failed; that falls through to the break below and
                // ends in a content failure.
                if (record != null) {
                    Console.d("IdentifyThread", "uploading... uploadCount = " + uploadCount); //$NON-NLS-1$ //$NON-NLS-2$
                    String result = null; // 服务器返回结果
                    
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", getDeviceId(context));  //$NON-NLS-1$
                    params.put("copyRightId", URLHelper.COPYRIGHT_ID); //$NON-NLS-1$
                    // Only the first upload of a round is marked as a new query. A failed request
                    // resets uploadCount to 0, so the next upload starts a new query.
                    params.put("new_query", uploadCount == 0 ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    params.put("record_type", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                    params.put("coding", "wav"); //$NON-NLS-1$ //$NON-NLS-2$
                    
                    HttpClient http = new HttpClient();
                    result = http.requestPost("http://audio.tv.example/tv_audio/audioIdentify", params, record); //$NON-NLS-1$
                    Console.d("IdentifyThread", "uploaded result = " + result); //$NON-NLS-1$ //$NON-NLS-2$
                    
                    if (result == null) {
                        // Until a reply has given max_time, the limit is maxWaitMillis; after that
                        // it is maxWaitTime. For example, with no reply yet, a failure 21000 ms
                        // after startTime ends in a network failure, while one at 15000 ms
                        // retries.
                        if (maxWaitTime == 0 ? (System.currentTimeMillis() - startTime) > maxWaitMillis :
                            (System.currentTimeMillis() - startTime) > maxWaitTime) {
                            if (!stopRequested) {
                                eventHandler.sendEmptyMessage(Consts.MSG_IDENTIFY_NETWORK_FAILURE);
                            }
                            Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$
                            return;
                        }
                        uploadCount = 0;
                        continue;
                    }
                    uploadCount++;
                    
                    synchronized (identifiedCount) {
                        identifiedCount++;
                    }
                    
                    EPGIdentify identify = parseEPGIdentify(result);
                    if (identify != null) {
                        // Success requires confirm equal to "1" and a non-empty list; confirm "1"
                        // with an empty list reaches the break and ends in a content failure.
                        if ("1".equals(identify.confirm)) {  //$NON-NLS-1$
                            if (!identify.list.isEmpty()) {
                                Message msg = new Message();
                                msg.obj = identify;
                                msg.what = Consts.MSG_IDENTIFY_SUCCESS;
                                if (!stopRequested) {
                                    eventHandler.sendMessage(msg);
                                }
                                Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$
                                return;
                            }
                        }
                        else {
                            // max_time is read only once, from the first unconfirmed reply, and is
                            // compared with elapsed milliseconds. A missing or non-numeric value
                            // falls back to maxWaitMillis.
                            if (maxWaitTime == 0) {
                                try {
                                    maxWaitTime = Integer.parseInt(identify.max_time);
                                } catch (Exception e) {
                                    maxWaitTime = maxWaitMillis;
                                }
                            }
                            // Uploading continues while within the deadline; once past it, the
                            // break ends in a content failure.
                            if ((System.currentTimeMillis() - startTime) <= maxWaitTime) {
                                continue;
                            }
                        }
                    }
                }
                // Reached when parsing failed, encoding failed, a confirmed reply had no entries,
                // or the deadline passed.
                break;
            }

            // Also reached when stopRequested ends the loop; in that case nothing is sent.
            if (!stopRequested) {
                eventHandler.sendEmptyMessage(Consts.MSG_IDENTIFY_CONTENT_FAILURE);
            }
            
            Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$

        }
        else {
            // Sent without checking stopRequested.
            eventHandler.sendEmptyMessage(Consts.MSG_AUDIO_RECORD_START_ERROR);
            Console.d("IdentifyThread", "Thread stop."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Returns null when the reply is not JSON or lacks the response object; the caller then treats
     * it as a content failure.
     */
    private static EPGIdentify parseEPGIdentify(String result) {
        EPGIdentify epgIdentify = null;
        try {
            JSONObject response = new JSONObject(result).getJSONObject(Consts.KEY_RESPONSE);
            epgIdentify = EPGIdentify.json2EPGIdentify(null, response);
        }
        catch (JSONException e) {
            Console.printStackTrace(e);
        }
        return epgIdentify;
    }
    
    /**
     * Any exception, such as a missing telephony service or a missing permission, yields null, and
     * that null is sent as the user_id value.
     */
    private static String getDeviceId(Context context) {
    	String deviceId = null;
    	try {
        	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	deviceId = manager.getDeviceId();
    	}catch(Exception e) {
    		// 无法获取设备号时返回 null
    	}
        return deviceId;
    }
    
}
