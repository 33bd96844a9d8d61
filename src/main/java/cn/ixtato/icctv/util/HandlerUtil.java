/*
 * Queues a message carrying what, arg1 and obj, with arg2 always 0; it is handled on the handler's
 * thread.
 */
package cn.ixtato.icctv.util;

import android.os.Handler;

/**
 * 向 Handler 发送消息
 */
public class HandlerUtil {

	public static void sendMsgToHandler(Handler handler, int what, Object obj, int arg1) {
		handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
	}
}
