package com.lorvovex.rec.record;

/**
 * Receives what LorvoVexRecord records, on the looper of the thread that built the recorder.
 */
public interface IACRCloudRecordListener {

	/**
	 * Each call carries one chunk of the recorded data.
	 */
	void onRecording(byte[] data);

	void onRecordError(String errorMsg);

	void onRecordEnd();
}
