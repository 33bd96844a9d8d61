/*
 * Public entry point for TV audio identification. It ties one long-lived AudioRecordManager to a
 * fresh IdentifyThread for each startIdentify call. The thread posts its single outcome message to
 * ResultHandler, which stops recording, clears the buffer and calls the IdentifyListener. It also
 * reports the result state, upload count and elapsed seconds to the service through
 * ResultReportTask. cancelIdentify sets canceled so a late outcome is neither delivered nor
 * reported, and it sends a cancel report of its own. release frees the recorder for good, so a
 * later start ends in an audio-record failure.
 */
package com.ralrebex.identify.record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.identify.model.EPGIdentify;
import com.ralrebex.identify.net.HttpClient;
import com.ralrebex.identify.util.Console;
import com.ralrebex.identify.util.Consts;
import com.ralrebex.identify.util.Parameter;
import com.ralrebex.identify.util.URLHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 电视音频识别.
 * 
 */
public class TVIdentify {

    /**
     * Passed to each thread for the device id and used by buildParams to build the query string.
     */
    private Context context;
    
    private ResultHandler resultHandler;

    private IdentifyListener identifyListener;

    /**
     * Replaced on each startIdentify. buildParams reads the count and start time from the current
     * thread, and reports are built only after a start.
     */
    private IdentifyThread recordThread;

    private AudioRecordManager recordManager;
    
    /**
     * Set by cancelIdentify and cleared by startIdentify; ResultHandler reads it on the handler's
     * thread.
     */
    private boolean canceled = false;
    
    /**
     * 构造函数.
     * 
     * @param context
     *            Context对象，如：Activity
     * 录音器初始化失败时, 识别以 {@link IdentifyListener#FAILURE_REASON_AUDIO_RECORD} 失败结束
     */
    public TVIdentify(Context context) {
        this.context = context;
        recordManager = new AudioRecordManager();
        // The no-argument Handler constructor binds to the calling thread's Looper. This object
        // must therefore be created on a thread that has a Looper, and listener callbacks run on
        // that thread.
        resultHandler = new ResultHandler(this);
    }
    
    /**
     * 判断音频识别线程是否已经启动，并且还在识别过程中.
     * 
     * @return 是否正在数处理
     */
    public boolean isAlive() {
        return recordThread == null ? false : recordThread.isAlive();
    }
    
    /**
     * 设置识别监听.
     * 
     * @param listener
     *            监听对象
     */
    public void setIdentifyListener(IdentifyListener listener) {
        this.identifyListener = listener;
    }
    
    /**
     * 获取识别监听.
     * 
     * @return 获取当前设置的识别监听对象
     */
    public IdentifyListener getIdentifyListener() {
        return identifyListener;
    }
    
    /**
     * 获取音量接口.
     * 
     * @return 当前设置的音量接口对象
     */
    public VolumeListener getVolumeListener() {
        return recordManager == null ? null : recordManager.getVolumeListener();
    }
    
    /**
     * 设置音量接口.
     * 
     * @param listener 音量接口对象
     */
    public void setVolumeListener(VolumeListener listener) {
        recordManager.setVolumeListener(listener);
    }

    /**
     * 结束当前的音频识别线程.
     */
    public void cancelIdentify() {
        // Set first so that a result message already queued by the thread is ignored by
        // ResultHandler.
        canceled = true;
        if (recordThread != null && recordThread.isAlive()) {
            recordThread.requestStop();
            recordThread.interrupt();
            // Only a thread that is still running gets a cancel report, with state "2".
            String parameters = buildParams("2"); //$NON-NLS-1$
            Console.d("TVIdentify", "parameters = " + parameters); //$NON-NLS-1$ //$NON-NLS-2$
            reportResult(parameters);
        }
        if (recordManager != null) {
            // Stops capture even when no thread is running; stopRecording just returns false when
            // nothing is recording.
            recordManager.stopRecording();
        }
    }
    
    /**
     * 启动音频识别.
     */
    public void startIdentify() {
        // An older run is told to stop, which keeps it from posting a success or failure result
        // after its current step.
        if (recordThread != null && recordThread.isAlive()) {
            recordThread.requestStop();
            recordThread.interrupt();
            // Needed because startRecording in the new thread does not reset the buffer while the
            // recorder is still recording, and the new thread reads from offset 0.
            recordManager.clearBuffer();
        }
        // Cleared so that the new run's result reaches the listener.
        canceled = false;
        recordThread = new IdentifyThread(context, recordManager, resultHandler);
        recordThread.start();
    }
    
    /**
     * 释放资源.
     */
    public void release() {
        recordManager.release();
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the recorder when release was not called explicitly.
        release();
    }

    /**
     * 结果处理器.
     * 
     */
    static final class ResultHandler extends Handler {
        
        /**
         * Held weakly so a queued message does not keep the TVIdentify alive; if it has been
         * collected, the message is dropped.
         */
        private WeakReference<TVIdentify> identifyRef;
        
        ResultHandler(TVIdentify identify) {
            identifyRef = new WeakReference<TVIdentify>(identify);
        }
        
        @Override
        public final void handleMessage(Message msg) {
            Console.d("TVIdentify", "识别结束"); //$NON-NLS-1$ //$NON-NLS-2$
            
            TVIdentify identify = identifyRef.get();
            if (identify != null) {
                // Runs for every outcome, even after a cancel, so capture ends and the next run
                // starts from an empty buffer.
                identify.recordManager.stopRecording();
                identify.recordManager.clearBuffer();

                if (!identify.canceled && identify.identifyListener != null) {
                    // The report state stays "0" for every outcome except success, including
                    // network and recording failures and unknown message codes.
                    String result = "0"; //$NON-NLS-1$
                    switch (msg.what) {
                        case Consts.MSG_IDENTIFY_NETWORK_FAILURE:
                            identify.identifyListener.onFailure(IdentifyListener.FAILURE_REASON_NETWORK);
                            break;
    
                        case Consts.MSG_IDENTIFY_CONTENT_FAILURE:
                            identify.identifyListener.onFailure(IdentifyListener.FAILURE_REASON_CONTENT);
                            break;
    
                        case Consts.MSG_IDENTIFY_SUCCESS:
                            result = "1"; //$NON-NLS-1$
                            EPGIdentify epgIdentify = (EPGIdentify) msg.obj;
                            identify.identifyListener.onSuccess(epgIdentify);
                            break;
    
                        case Consts.MSG_AUDIO_RECORD_START_ERROR:
                            identify.identifyListener.onFailure(IdentifyListener.FAILURE_REASON_AUDIO_RECORD);
                            break;

                        default:
                            break;
                    }
                    
                    String parameters = identify.buildParams(result);
                    Console.d("TVIdentify", "parameters = " + parameters); //$NON-NLS-1$ //$NON-NLS-2$
                    identify.reportResult(parameters);
                }
            }
        }
    }
    
    /**
     * 结果上报任务.
     * 
     */
    final class ResultReportTask extends AsyncTask<String, Void, String> {

        @Override
        protected final String doInBackground(String... params) {
            // Tries at most twice; if the second try also yields null, it goes to onPostExecute,
            // which only logs it.
            String result = fetchResult(params);
            if (result == null) {
                result = fetchResult(params);
            }
            return result;
        }

        @Override
        protected final void onPostExecute(String result) {
            Console.d("TVIdentify", "result = " + result); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        /**
         * params[0] is the URL and params[1] the query string. The reply counts only if its
         * response object has result_code "0"; any other code, a missing field, or any exception
         * from the request or parsing yields null.
         */
        private String fetchResult(String... params) {
            HttpClient httpClient = new HttpClient();
            try {
                String result = httpClient.httpGet(params[0], params[1]);
                JSONObject response = new JSONObject(result).getJSONObject(Consts.KEY_RESPONSE);
                if (response != null && response.has("result_code")) {  //$NON-NLS-1$
                    String code = response.getString("result_code");  //$NON-NLS-1$
                    if ("0".equals(code)) { //$NON-NLS-1$
                        return result;
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            return null;
        }
        
    }
    
    /**
     * 上传返回结果报告.
     * 
     * @param parameters 上报参数
     */
    private void reportResult(String parameters) {
        String[] params = {"http://audio.tv.example/tv_audio/identifyResult", parameters}; //$NON-NLS-1$
        // Runs the request on a background thread; the outcome is only logged, so reporting never
        // affects the listener.
        new ResultReportTask().execute(params);
    }
    
    /**
     * 构造算法结果上报参数.
     * 
     * @param resultState 识别结果状态：1 成功，0 失败，2 取消
     * @return 请求参数
     */
    private String buildParams(String resultState) {
        // Needs recordThread to be set; this holds on both the handler path and the cancel path.
        int count = recordThread.getIdentifiedCount();
        // Whole seconds since the thread's startTime, truncated; for example, 12900 ms gives 12.
        int times = (int) ((System.currentTimeMillis() - recordThread.getStartTime()) / 1000);
        
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("result", resultState)); //$NON-NLS-1$
        params.add(new Parameter("count", Integer.toString(count))); //$NON-NLS-1$
        params.add(new Parameter("times", Integer.toString(times))); //$NON-NLS-1$
        
        return URLHelper.getParamsString(context, params, true);
    }
    
}
