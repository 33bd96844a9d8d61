package com.ralrebex.identify.record;

/**
 * Called on the "AudioRecord Reader" thread with an array that is reused; copy the data to keep
 * it.
 */
public interface VolumeListener {

    /**
     * 读取到录音数据时回调.
     * 
     * @param buffer 本次读取的录音数据
     */
    void onRead(byte[] buffer);
    
}
