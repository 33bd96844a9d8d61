/*
 * Stand-in for the outside recognition SDK (com.lorvovex.rec.sdk): the client. It records a few
 * seconds through the project's LorvoVexRecord on a thread of its own, sends the audio (8 kHz mono
 * 16-bit PCM) to http://<config host>/identify and hands the host's JSON answer to the listener on
 * the main thread; a recording or network failure is answered as a JSON error, so a caller always
 * gets one onResult for each recognition that it started and did not stop.
 */
package com.lorvovex.rec.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvovex.rec.record.IACRCloudRecordListener;
import com.lorvovex.rec.record.LorvoVexRecord;
import com.lorvovex.rec.sdk.utils.LorvoVexException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LorvoVexClient {

	private static final long RECORD_MILLIS = 3000;

	private LorvoVexConfig mConfig;
	private HandlerThread mWorker;
	private Handler mWorkerHandler;
	private Handler mMainHandler;
	private Recognition mCurrent;

	public boolean initWithConfig(LorvoVexConfig config) {
		if (config == null || config.lorvovexListener == null || TextUtils.isEmpty(config.host)) {
			return false;
		}
		mConfig = config;
		if (mWorker == null) {
			mWorker = new HandlerThread("LorvoVexClient");
			mWorker.start();
			mWorkerHandler = new Handler(mWorker.getLooper());
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return true;
	}

	/** Starts one recognition; false when not set up or one is running. */
	public boolean startRecognize() {
		if (mConfig == null || mWorker == null || mCurrent != null) {
			return false;
		}
		final Recognition recognition = new Recognition();
		mCurrent = recognition;
		mWorkerHandler.post(new Runnable() {
			@Override
			public void run() {
				// The recorder's Handler belongs to this thread's looper.
				if (!recognition.canceled) {
					recognition.record = new LorvoVexRecord(recognition);
					recognition.record.setDuration(RECORD_MILLIS);
					recognition.record.start();
				}
			}
		});
		return true;
	}

	/** Stops the running recognition; its answer is dropped. */
	public void stop() {
		if (mCurrent != null) {
			mCurrent.cancel();
			mCurrent = null;
		}
	}

	public void release() {
		stop();
		if (mWorker != null) {
			mWorker.quitSafely();
			mWorker = null;
		}
	}

	private final class Recognition implements IACRCloudRecordListener {

		volatile boolean canceled;
		volatile LorvoVexRecord record;
		private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
		private String error;

		void cancel() {
			canceled = true;
			if (record != null) {
				record.reqStop();
			}
		}

		@Override
		public void onRecording(byte[] data) {
			audio.write(data, 0, data.length);
			double sum = 0;
			for (int i = 0; i + 1 < data.length; i += 2) {
				double sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8)) / 32768.0;
				sum += sample * sample;
			}
			final double volume = Math.sqrt(sum / Math.max(1, data.length / 2));
			deliver(new Runnable() {
				@Override
				public void run() {
					mConfig.lorvovexListener.onVolumeChanged(volume);
				}
			});
		}

		@Override
		public void onRecordError(String errorMsg) {
			error = errorMsg;
		}

		@Override
		public void onRecordEnd() {
			if (canceled) {
				return;
			}
			final String result = error != null ? error : send(audio.toByteArray());
			deliver(new Runnable() {
				@Override
				public void run() {
					if (mCurrent == Recognition.this) {
						mCurrent = null;
						mConfig.lorvovexListener.onResult(result);
					}
				}
			});
		}

		private void deliver(Runnable runnable) {
			if (!canceled) {
				mMainHandler.post(runnable);
			}
		}

		private String send(byte[] pcm) {
			try {
				String key = mConfig.accessKey == null ? "" : URLEncoder.encode(mConfig.accessKey, "UTF-8");
				HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mConfig.host
						+ "/identify?access_key=" + key).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				out.write(pcm);
				out.close();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return LorvoVexException.toErrorString(3000, "http " + connection.getResponseCode());
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					answer.write(buffer, 0, n);
				}
				in.close();
				return answer.toString("UTF-8");
			} catch (Exception e) {
				return LorvoVexException.toErrorString(3000, String.valueOf(e));
			}
		}
	}
}
