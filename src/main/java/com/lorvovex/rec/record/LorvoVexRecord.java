/*
 * Records 8 kHz 16-bit mono audio on its own thread and hands each chunk, each error and the end
 * of recording to a listener through a Handler bound to the creating thread's looper. run sets up
 * the AudioRecord and reads 1280-byte buffers until reqStop, the setDuration byte limit or
 * repeated failed reads end the loop, then releases the recorder and posts the end event.
 */
package com.lorvovex.rec.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.lorvovex.rec.sdk.utils.LorvoVexException;

public class LorvoVexRecord extends Thread
{  
    private final String TAG = "LorvoVexRecord";
    private AudioRecord mAudioRecord = null;
	/**
	 * Volatile so that a reqStop from another thread is seen by the read loop.
	 */
	protected volatile boolean stop = false;
	private static final int SAMPLE_RATE = 8000;
	/**
	 * Zero means no limit; otherwise onRecording stops once the running count exceeds it.
	 */
	private long mMaxByte = 0;
	private long mByteCount = 0;
	private static final int BUFFERLENGTH = 1280;

	private final int RECORD_RECORDING = 1001;
	private final int RECORD_ERROR = 1002;

	private final int RECORD_END = 1003;
	private IACRCloudRecordListener mListener;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (mListener != null) {

				switch (msg.what) {
				case RECORD_RECORDING:
					byte[] data = (byte[]) msg.obj;
					mListener.onRecording(data);
					break;
				case RECORD_ERROR:
					String errorMsg = msg.obj.toString();
					mListener.onRecordError(errorMsg);
					break;
				case RECORD_END:
					mListener.onRecordEnd();
					break;
				default:
					break;
				}

			}

		}

	};

    public LorvoVexRecord(IACRCloudRecordListener listener)
    {
		mListener = listener;
		mMaxByte = 0;
		mByteCount = 0;
    }

    /**
     * For example, 5000 ms gives 80000 bytes, so the 63rd 1280-byte chunk, which brings the count
     * to 80640, ends recording.
     */
    public void setDuration(long duration) {
		// 8 kHz, 16-bit mono: 16 bytes per millisecond
		mMaxByte = 16 * duration;
		mByteCount = 0;
	}

    public void reqStop() {
		stop = true;
		mByteCount = 0;
    }
    
    @Override
	public void run() {

		boolean res = initAutoRecord();
		if(!res){
			onError(LorvoVexException.toErrorString(2000, "record init error"));
			onRecordEnd();
			return;
		}

		try {
			mAudioRecord.startRecording();
			byte[] buffer = new byte[BUFFERLENGTH];

			int errorNum = 0;
            final int errorMax = 5;

			while (!this.stop) {

				int len = mAudioRecord.read(buffer, 0, buffer.length);
				if ( len > 0 ) {
                    errorNum = 0;

					// The data is copied to a new array because buffer is reused by the next read
					// while the posted message still holds its chunk.
					byte[] bs = new byte[len];
					System.arraycopy(buffer, 0, bs, 0, len);
					res = onRecording(bs);
					// False means the byte limit was passed; the chunk that crossed it has already
					// been posted.
					if(!res) break;

				} else if(len <= 0) {

                    errorNum++;
                    // Only six non-positive reads in a row end recording, since any successful
                    // read resets the counter.
                    if (errorNum > errorMax) {
						onError(LorvoVexException.toErrorString(2000, "read buffer error!"));
						this.stop = true;

                    }

                }

			}

		} catch (Exception e) {
			onError(LorvoVexException.toErrorString(2000, e.getMessage()));
		} finally {
			// The recorder is released on a normal stop, on read failures and on exceptions,
			// before the end event is posted.
			releaseAutoRecord();
		}

		onRecordEnd();

	}

    protected boolean initAutoRecord(){

		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		
		// This holds at least 16000 bytes, about one second of audio at this format.
		if (minBufferSize < 16000) {
			minBufferSize = 16000;
		}

		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
				SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize);

		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			releaseAutoRecord();
			return false;
		}else {
			return true;
		}

	}

	protected void releaseAutoRecord(){
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	protected boolean onRecording(byte[] buf) {
		Message msg = new Message();
		msg.obj = buf;
		msg.what = RECORD_RECORDING;
		handler.sendMessage(msg);

		mByteCount += buf.length;
		if (mMaxByte != 0 && mByteCount > mMaxByte) {
			reqStop();
			return false;
		}
		return true;
	}

	protected void onRecordEnd() {
		Message msg = new Message();
		msg.what = RECORD_END;
		handler.sendMessage(msg);
    }

	protected void onError(String message) {
		Message msg = new Message();
		msg.obj = message;
		msg.what = RECORD_ERROR;
		handler.sendMessage(msg);
	}

}
