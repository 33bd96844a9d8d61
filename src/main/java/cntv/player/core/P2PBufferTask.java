/*
 * Performs one buffer-state query against the P2P core and posts the result to the handler, tagged
 * with the chain serial in arg1. A reply of 200 posts 201 at once. Replies of 404 or 0 post a 200
 * message after 300 ms that carries the reply, so the handler can count it and start the next
 * poll. Anything else becomes a 202 error with a code and message in a Bundle.
 */
package cntv.player.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cntv.player.core.util.LogUtil;

import com.cntv.cbox.player.core.CBoxP2PCore;

/**
 * P2P缓冲
 */
public class P2PBufferTask implements Runnable{

	private String bufferStr;
	private Handler handler;
	private CBoxP2PCore mCBoxP2PCore;
	private int iDelayTime = 300;
	/** the buffer chain this poll belongs to, sent back in arg1 */
	private int serial;
	public P2PBufferTask(String bufferStr,Handler handler,int serial) {
		this.bufferStr = bufferStr;
		this.handler = handler;
		this.serial = serial;
		this.mCBoxP2PCore = CBoxP2PCore.getInstance();
	}

	/**
	 * 1.缓冲判断结果：200缓冲成功
	 * 2.404或0时延迟后继续查询,其他结果按错误处理
	 */
	@Override
	public void run() {
		int bufferNum = 0;
		/** 续发消息前先移除之前的消息 */
		handler.removeMessages(200);
		handler.removeMessages(201);
		handler.removeMessages(202);
		try {
			bufferNum = Integer.parseInt(mCBoxP2PCore.InstanceGetP2PState(bufferStr));
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure is reported as code 9999, and polling ends.
			sendError(0);
			return;
		}
		if (bufferNum == 200) {
			handler.sendMessage(handler.obtainMessage(201, serial, 0));
		}else if(bufferNum == 404 || bufferNum == 0){
			Message message = new Message();
			message.what = 200;
			message.arg1 = serial;
			message.obj=bufferNum;
			handler.sendMessageDelayed(message, iDelayTime);
		}else{
			sendError(bufferNum);
		}
	}
	
	/**
	 * 发送错误消息
	 */
	public void sendError(int errorNum){
		LogUtil.e("zl", "P2PBufferTask sendError() errorNum = "+errorNum);
		String errorStr = "";
		// Codes 501, 502, 503, 504 and 506 keep their number; every other code, including the 0
		// sent for a parse failure, becomes 9999. Example: 505 is sent as 9999.
		switch (errorNum) {
		case 501:
			errorStr = "\u60a8\u6240\u5728\u7684\u5730\u533a\u5904\u4e8e\u9650\u5236\u64ad\u653e\u533a\u57df\uff01";
			break;
		case 502:
			errorStr = "\u60a8\u6240\u9009\u62e9\u7684\u8282\u76ee\u4fe1\u53f7\u6e90\u4e2d\u65ad\uff01\r\n\u8bf7\u91cd\u65b0\u9009\u62e9\u3002";
			break;
		case 503:
			errorStr = "\u64ad\u653e\u6570\u636e\u6b63\u5728\u51c6\u5907\u3002\r\n\u8bf7\u7a0d\u5019\u9009\u62e9\uff01";
			break;
		case 504:
			errorStr = "\u56e0\u7248\u6743\u539f\u56e0\u3002\r\n\u672c\u65f6\u6bb5\u8282\u76ee\u6682\u505c\u64ad\u653e\uff01";
			break;
		case 506:
			errorStr = "\u5185\u6838\u7248\u672c\u8fc7\u4f4e\u3002\r\n\u8bf7\u5347\u7ea7\u540e\u89c2\u770b\uff01";
			break;
		default:
			errorNum = 9999;
			errorStr = "\u7cfb\u7edf\u9519\u8bef,\u8bf7\u91cd\u65b0\u8fd0\u884c!";
			break;
		}
		Message message = new Message();
		message.what = 202;
		message.arg1 = serial;
		Bundle b = new Bundle();
		b.putInt("errNum", errorNum);
		b.putString("errMsg", errorStr);
		message.setData(b);
		handler.sendMessage(message);
	}
}
