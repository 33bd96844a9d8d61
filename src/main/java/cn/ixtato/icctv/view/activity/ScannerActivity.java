/*
 * Scans QR codes from the camera. init hooks up the preview surface; surfaceCreated opens the
 * camera and asks for a single frame. onPreviewFrame decodes that frame with ZXing on a new
 * thread, and handler gets the result on the main thread, either asking for one more frame or
 * passing the text to showResult. One-shot callbacks keep at most one frame being decoded at a
 * time, and camera is shared by these steps and cleared when the surface goes away.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: camera preview frames are decoded as QR codes one at a time; a frame without a code asks
 * for the next one. A link opens in the web page screen, any other text is shown.
 */
@SuppressWarnings("deprecation")
public class ScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;

	/**
	 * Created on the main thread, so decode results are handled there. A null camera means the
	 * surface was destroyed while a frame was being decoded, and the late result is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				showResult((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				// The next frame is requested only after this one failed.
				camera.setOneShotPreviewCallback(ScannerActivity.this);
			}
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_scanner;
	}

	@Override
	protected void init() {
		setType(Type.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		showcache();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// Camera.open() gives the first back-facing camera; if any step here fails, a dialog
			// is shown instead.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setMessage(R.string.msg_camera_framework_bug)
					.setPositiveButton(R.string.button_ok, null).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so that handler ignores results still in flight.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		// Read before the thread starts. PlanarYUVLuminanceSource reads the first width × height
		// bytes of the frame as luminance, over the whole frame and without mirroring.
		final Camera.Size size = c.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				Message msg;
				try {
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
									size.height, false))));
					msg = handler.obtainMessage(R.id.decode_succeeded, result.getText());
				} catch (Exception e) {
					msg = handler.obtainMessage(R.id.decode_failed);
				}
				msg.sendToTarget();
			}
		}.start();
	}

	private void showResult(String text) {
		EventTracker.track(this, "扫描结果", "按钮查看", "二维码");
		// Only http and https links leave the scanner; other text is shown, and scanning goes on
		// at once.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			LogicUtil.goToLastPage(this, 1001, "", text);
			finish();
		} else {
			new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.button_ok, null).show();
			camera.setOneShotPreviewCallback(this);
		}
	}
}
