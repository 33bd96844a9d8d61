package cntv.player.core.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
	
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	
	/**
	 * Posts to the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler();
	/**
	 * One toast is shared and its text is swapped, so rapid calls replace the message instead of
	 * stacking toasts.
	 */
	private static Toast mToast;
	private static Runnable cancelToast = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};


	private static void toast(Context context, CharSequence msg, int duration) {
		if (context != null) {
			int time = duration;
			// Drops the pending cancel so the earlier timer cannot close the newer message early.
			handler.removeCallbacks(cancelToast);
			// LENGTH_SHORT maps to 1000 ms and LENGTH_LONG to 3000 ms; any other value is used as
			// milliseconds directly. The toast itself takes the platform's length that lasts at
			// least that long (short is 2 s), and the cancel below closes it on time.
			switch(duration){
			case LENGTH_SHORT:
				time = 1000;
				break;
			case LENGTH_LONG:
				time = 3000;
				break;
			}
			if (mToast != null) {
				mToast.setText(msg);
			} else {
				mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			}
			mToast.setDuration(time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			handler.postDelayed(cancelToast, time);
			mToast.show();
		}
	}

	/**
	 * can't ensure current thread is main 
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public static void showToast(Context context, CharSequence msg, int duration) {
		if (context != null) {
			// Negative durations fall back to the short length.
			if (duration < 0) {
				duration = LENGTH_SHORT;
			}
			toast(context, msg, duration);
		}
	}
	
	public static void showToast(Context context, int resId, int duration) {
		if (context != null) {
			if (duration < 0) {
				duration = LENGTH_SHORT;
			}
			toast(context, context.getResources().getString(resId), duration);
		}
	}
}
