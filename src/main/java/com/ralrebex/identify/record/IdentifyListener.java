package com.ralrebex.identify.record;

import com.ralrebex.identify.model.EPGIdentify;

/**
 * 识别回调接口.
 * 
 */
public interface IdentifyListener {

    /** 失败原因：网络问题 */
    int FAILURE_REASON_NETWORK = 0;
    
    /** 失败原因：未识别出内容 */
    int FAILURE_REASON_CONTENT = 1;
    
    /** 失败原因：录音出错 */
    int FAILURE_REASON_AUDIO_RECORD = 2;

    /**
     * 识别成功.
     * 
     * @param identify 结果对象
     */
    void onSuccess(EPGIdentify identify);
    
    /**
     * 识别失败.
     * 
     * @param reasonCode 错误代码
     * @see #FAILURE_REASON_NETWORK
     * @see #FAILURE_REASON_CONTENT
     * @see #FAILURE_REASON_AUDIO_RECORD
     */
    void onFailure(int reasonCode);
    
}
