/*
 * Performs one poll of the P2P core's init state and posts the outcome to the handler, tagged with
 * the chain serial in arg1. When CBoxStaticParam.P2P_INIT_START_STATE is false, it first stops and
 * restarts the core with a path string. It then sets the flag, so later polls of the same chain
 * skip that step. A state of 5 posts 101, and a negative or unparsable state posts 102. A state of
 * 3 posts 103 after 50 ms, and any other posts 100 after 500 ms.
 */
package cntv.player.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cntv.player.core.util.LogUtil;

import com.cntv.cbox.player.core.CBoxP2PCore;

/**
 * P2P初始化
 */
public class P2PInitTask implements Runnable {
	private static final String TAG = "zl";

	private int mInitDelayTime = 500;

	private Context mContext;
	private Handler mHandler;
	private CBoxP2PCore mCBoxP2PCore;
	/** the init chain this poll belongs to, sent back in arg1 */
	private int mSerial;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 * @param serial
	 */
	public P2PInitTask(Context context, Handler handler, int serial) {
		this.mContext = context;
		this.mHandler = handler;
		this.mSerial = serial;
		this.mCBoxP2PCore = CBoxP2PCore.getInstance();
	}

	/**
	 * 加载 启动 p2p 模块
	 * 
	 * @param context
	 */
	private void start(Context context) {
		// 数据路径 调用之前需要设置数据路径到C存储
		String sdPath = CBoxFileUtil.getAppFilePath(context);
		String dataPath = CBoxFileUtil.getDataPath();
		String packageName = context.getPackageName();
		// Gives SD=<sdPath>&SYS=<dataPath><packageName>, with the package name appended directly
		// to the data path.
		String path = "SD=" + sdPath + "&SYS=" + dataPath + packageName;
		LogUtil.i(TAG, "P2PInitTask start() path = "+path);
		mCBoxP2PCore.InstanceAutoStart(path);
	}

	/**
	 * 功能:p2p模块停止服务。
	 */
	private void stop() {
		mCBoxP2PCore.InstanceAutoStop();
	}
	
	@Override
	public void run() {
		//第一次初始化,调用p2p停止和启动方法
		if (!CBoxStaticParam.P2P_INIT_START_STATE) {
			stop();
			start(mContext);
			// Set after start, so only the first poll of a cycle restarts the core; CBoxP2P clears
			// it when init succeeds or fails.
			CBoxStaticParam.P2P_INIT_START_STATE = true;
		}
		int runState = 0;
		/** 续发消息前先移除之前的消息 */
		mHandler.removeMessages(100);
		mHandler.removeMessages(101);
		mHandler.removeMessages(102);
		try {
			runState = Integer.parseInt(mCBoxP2PCore.InstanceGetStat());
		} catch (Exception e) {
			LogUtil.e(TAG, "P2PInitTask run() State:Failed runState Exception... ");
			Message message  = new Message();
			message.what = 102;
			message.arg1 = mSerial;
			// A parse failure is reported as failed, and polling ends.
			message.obj = "-10";
			mHandler.sendMessage(message);
			return;
		}
		//状态为5表示p2p已就绪
		if (runState == 5) {
			LogUtil.e(TAG, "P2PInitTask run() State:OK");
			mHandler.sendMessage(mHandler.obtainMessage(101, mSerial, 0));
		} else {
			LogUtil.e(TAG, "P2PInitTask run() State =" + runState);
			Message message  = new Message();
			message.arg1 = mSerial;
			// Every reply other than 5 carries the core's status string; CBoxP2P passes it to
			// p2pInitUpdate for 103 and logs it for 102.
			message.obj =mCBoxP2PCore.InstanceGetStatStr();
			if(runState<0){//小于0 表示错误
				LogUtil.e(TAG, "P2PInitTask run() State:Failed runState = " + runState);
				message.what = 102;
				mHandler.sendMessage(message);
			}else{
				if(runState == 3){
					//通知状态信息后重新初始化
					message.what = 103;
					mHandler.sendMessageDelayed(message, 50);
				}else{
					//启动后等一会再查看状态
					message.what = 100;
					mHandler.sendMessageDelayed(message,mInitDelayTime);
				}
			}
		}
	}
}
