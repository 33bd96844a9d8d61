/*
 * Captures microphone audio as 16-bit PCM at 8000 Hz into an in-memory byte buffer and hands it
 * out in fixed 16384-byte chunks. startRecording starts the AudioRecord and a background reader
 * thread. That thread appends each non-empty read to audioBuffer and passes it to the optional
 * VolumeListener until the recorder stops recording or is released. Consumers poll readChunk with
 * growing offsets while that thread fills the buffer. bufferLock is shared by the reader thread
 * and release, so the recorder is not freed during a read; after release the recorder is null and
 * startRecording returns false.
 */
package com.ralrebex.identify.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralrebex.identify.util.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 音频采样器对象，每个采样器内部维持一个{@link AudioRecord}实例.
 * 
 */
final class AudioRecordManager {
    
    /**
     * 内部维持的音频缓存结构
     */
    ByteArrayOutputStream audioBuffer;

    /**
     * 采样器
     */
    AudioRecord audioRecord;
    
    /**
     * 采样器读取与释放的锁对象
     */
    Object bufferLock;

    /**
     * 单次读取缓冲区大小
     */
    int bufferSize;
    
    /**
     * 读取音频时，会调用这个接口的监听代码
     */
    VolumeListener volumeListener;

    /**
     * 构造函数.
     */
    public AudioRecordManager() {
        // Guards only the read call and the release of audioRecord; buffer writes and listener
        // calls happen outside it.
        bufferLock = new Object();

        // An initial capacity of 512 KB holds about 32 seconds at the 16000 bytes per second that
        // WavEncoder's mono header declares; the stream grows past that if recording runs longer.
        audioBuffer = new ByteArrayOutputStream(512 * 1024); // 分配缓存空间

        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT); // 取得最小缓存空间要求

        // 最小缓存空间为3K
        if (bufferSize < 3 * 1024) {
            // getMinBufferSize returns a negative error code for an unsupported format, so this
            // floor also replaces such a code; a reported minimum of 640 bytes, for example,
            // becomes 3072.
            bufferSize = 3 * 1024;
        }

        // The same size is used for the recorder's internal buffer and for each read in the reader
        // thread. The constructor does not check whether this succeeded; isReady reports that.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }
    
    /**
     * 检测采样器是否可用.
     * 
     * @return 是否可用
     */
    public final boolean isReady() {
        // Returns false after release, because release sets audioRecord to null.
        return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }
    
    public final void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }
    
    public final VolumeListener getVolumeListener() {
        return volumeListener;
    }

    /**
     * 启动录音.
     * 
     * @return 是否已启动录音
     */
    public final boolean startRecording() {
        // A recorder that is null (released) or uninitialized makes this return false without
        // starting anything.
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                Console.d("AudioRecordManager", "AudioRecord 实例正在录音."); //$NON-NLS-1$ //$NON-NLS-2$
                // When already recording, no second reader thread is started and the buffer is not
                // reset, so callers that want fresh audio must call clearBuffer themselves.
                return true;
            }
            else {
                // Drops audio from an earlier session so that readChunk offsets start from zero
                // for this one.
                audioBuffer.reset(); // 重置缓存
                
                try {
                    audioRecord.startRecording(); // 启动录音
                }
                catch (Exception e) {
                    // A failure to start is only logged and the method still returns true. The
                    // reader loop below then ends at once because the recording state is not
                    // RECORDSTATE_RECORDING.
                    Console.printStackTrace(e);
                }
                
                if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                    Thread recorderThread = new Thread(new Runnable() {
                        public final void run() {
                            Console.d("AudioRecordManager", "AudioRecord Reader 线程开始执行."); //$NON-NLS-1$ //$NON-NLS-2$
                            
                            int size = bufferSize;
                            byte[] temp = new byte[size]; // 临时缓冲区

                            try {
                                int nCount = 0; // 记录本次读取的音频数据大小
                                while (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                    synchronized (bufferLock) {
                                        // The state is checked again inside the lock because
                                        // release may have released and nulled the recorder
                                        // between the loop test and acquiring bufferLock.
                                        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                            nCount = audioRecord.read(temp, 0, size); // 读取录音数据
                                        }
                                    }
                                    
                                    if (nCount > 0) {
                                        // Only the bytes actually read are appended, so the buffer
                                        // size is the total captured length that readChunk
                                        // measures against.
                                        audioBuffer.write(temp, 0, nCount); // 写入缓存空间, 扩充总大小
                                        
                                        if (volumeListener != null) {
                                            try {
                                                // The listener gets the whole temp array, which the
                                                // next read overwrites, so a listener that keeps the
                                                // data must copy it. A listener exception is logged
                                                // and does not end capture.
                                                volumeListener.onRead(temp);
                                            }
                                            catch (Exception e) {
                                                Console.printStackTrace(e);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Console.printStackTrace(e);
                                return;
                            } finally {
                                try {
                                    audioBuffer.close();
                                } catch (IOException e) {
                                    Console.printStackTrace(e);
                                }
                                Console.d("AudioRecordManager", "AudioRecord Reader 线程结束退出."); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    });
                    recorderThread.setName("AudioRecord Reader"); //$NON-NLS-1$
                    recorderThread.start();
                }
                
                return true;
            }
        }
        else {
            Console.d("AudioRecordManager", "AudioRecord 实例初始化状态异常."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return false;
    }

    /**
     * 停止录音.
     * 
     * @return 是否已停止录音
     */
    public final boolean stopRecording() {
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    // Stopping makes the reader loop condition fail, so that thread exits after
                    // its current read. Audio already in audioBuffer stays there until clearBuffer
                    // or the next fresh startRecording.
                    audioRecord.stop();  // 停止录音
                    audioBuffer.close();
                } catch (IOException e) {
                    Console.printStackTrace(e);
                } catch (IllegalStateException e) {
                    Console.printStackTrace(e);
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
                Console.d("AudioRecordManager", "AudioRecord 实例停止录音."); //$NON-NLS-1$ //$NON-NLS-2$
                // Returns true only when a recording was in progress; a second call returns false.
                return true;
            }
        }
        else {
            Console.d("AudioRecordManager", "AudioRecord 实例初始化状态异常."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return false;
    }
    
    /**
     * 清空缓存.
     */
    public final void clearBuffer() {
        // Empties the buffer without touching the recorder. If it is still recording, the reader
        // thread keeps appending, so new audio starts again at offset 0.
        audioBuffer.reset();
    }

    /**
     * 释放资源.
     */
    public final synchronized void release() {
        // The method holds only this object's monitor; the recorder itself is released under
        // bufferLock, so release never happens in the middle of a reader-thread read.
        try {
            audioBuffer.reset();
            audioBuffer.close();
        } catch (IOException e) {
            Console.printStackTrace(e);
        }
        
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop(); // 停止录音
            }
            // Taking bufferLock waits for any read in progress to finish before the native
            // recorder is freed.
            synchronized (bufferLock) {
                audioRecord.release();
                // After this, startRecording, stopRecording and isReady all see no recorder, and
                // the reader loop ends.
                audioRecord = null;
            }
            Console.d("AudioRecordManager", "AudioRecord 实例已经释放."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * 读取片段.
     * 
     * @param position 读取起始位置
     * @return 片段数据
     */
    public final byte[] readChunk(int position) {
        // Returns a new array of exactly 16384 bytes starting at position. It returns null if
        // position is negative or fewer than 16384 bytes lie past it.
        int count = audioBuffer.size();
        
        // At 16000 bytes per second this is 8192 samples, about one second of audio per chunk.
        final int chunkSize = 16384; // 音频片段大小
        
        byte[] buffer = null;
        // Example: with 40000 bytes buffered, position 16384 gives 32768 ≤ 40000 and returns bytes
        // 16384 to 32767; position 32768 gives 49152 > 40000 and returns null.
        if (position < 0 || position + chunkSize > count) {
            return null;
        }
        
        // toByteArray copies the whole buffer on each call, so each chunk costs time in proportion
        // to everything recorded so far.
        byte[] temp = audioBuffer.toByteArray();

        buffer = new byte[chunkSize];
        System.arraycopy(temp, position, buffer, 0, chunkSize);
        
        return buffer;
    }
    
}
