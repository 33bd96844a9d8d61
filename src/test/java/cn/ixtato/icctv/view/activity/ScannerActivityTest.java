/*
 * Feeds camera preview frames to the scanner screen and checks what it does with them. The surface
 * callbacks are fired by hand so that the activity sets up its camera. An empty frame is delivered
 * first, then a frame with a QR code drawn into its luminance plane. Only after the second frame
 * must WebviewActivity start with the encoded URL.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** J16: a camera frame without a code keeps the scan going; one with a QR code opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

	@SuppressWarnings("deprecation")
	@Test
	public void aFrameWithAQrCodeOpensItsPageInTheWebPageScreen() throws Exception {
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric never creates the surface, so each registered callback is told it exists,
		// and the activity goes on to open its camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Frames are width × height × 3 / 2 bytes; this one holds no code, and after the sleep the
		// main looper is drained so any posted result would have run before the checks.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(scanner).peekNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		byte[] frame = new byte[size.width * size.height * 3 / 2];
		String page = "http://qr.ixtato.cn/page/1";
		BitMatrix code = new QRCodeWriter().encode(page, BarcodeFormat.QR_CODE, size.height, size.height);
		// The code is a size.height square centred across the width; for example, a 640 × 480
		// preview places it in columns 80 to 559.
		int left = (size.width - size.height) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				// Only the first width × height bytes, the luminance plane, are written: dark
				// modules become 0 and light ones 255, while the rest of the frame stays zero.
				frame[y * size.width + left + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding finishes asynchronously, so the started activity is awaited rather than read at
		// once.
		Settle.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent opened = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(page, opened.getStringExtra("url"));
	}
}
