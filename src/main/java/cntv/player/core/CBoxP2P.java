/*
 * Drives a native P2P core through two polling chains and reports how they end to listeners. play
 * records the channel id, cancels any buffering chain, and starts one of two chains. If init has
 * not succeeded it starts an init chain: P2PInitTask runs on the thread pool and posts 100 to 103
 * back to p2pHandler. Otherwise it starts a buffer chain, where P2PBufferTask posts 200 to 202.
 * Each reply is checked against mInitSerial or mBufferSerial, and the handler reschedules the
 * task, notifies a listener, or both. Static flags in CBoxStaticParam, shared with P2PInitTask,
 * record whether init succeeded and whether the core was started; the report methods send one-shot
 * SetGSInfor commands.
 */
package cntv.player.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cntv.player.core.util.LogUtil;
import cntv.player.core.util.SprefUtils;
import cntv.player.core.util.Utils;
import cntv.player.engine.ThreadPool;

import com.cntv.cbox.player.core.CBoxP2PCore;

public class CBoxP2P {

	/** p2p初始化最大重试次数 */
	private final static int NUM_P2PINIT = 50;

	/** p2p缓冲超时最大重试次数 */
	private final static int NUM_TIMEOUT = 50;
	/** p2p缓冲出错最大重试次数 */
	private final static int NUM_ERROR = 10;
	/**
	 * Counts buffer replies of 404; at NUM_TIMEOUT (50) the chain fails, which with the 300 ms
	 * poll delay is about 15 seconds of waiting plus query time.
	 */
	private int mTimeoutTryCount;
	/**
	 * Counts buffer replies of 0; at NUM_ERROR (10) the chain fails after about 3 seconds. Both
	 * counts run at once, so whichever reaches its limit first ends the chain.
	 */
	private int mErrorTryCount;
	/**
	 * Counts init polls answered 100; at NUM_P2PINIT (50) with the 500 ms delay, init gives up
	 * after roughly 25 seconds. Replies of 103 don't add to it.
	 */
	private int mP2pInitTryCount;
	/** The init and buffer chains now current; the tasks carry them back in arg1. */
	private int mInitSerial;
	/**
	 * Example: a buffer chain started with serial 3; a second play raises it to 4 in
	 * stopBuffering, so a late 200 carrying arg1 = 3 is ignored.
	 */
	private int mBufferSerial;

	private Context mContext;
	private String clientId;
	private String playId;
	private CBoxP2PCore mCBoxP2PCore;
	private static CBoxP2P mCBoxP2P;
	/**
	 * Web port string from the core, cached by createPlayUrl and cleared on each init success.
	 */
	private String port;
	private P2PInitTask pInitTask;
	private P2PBufferTask bufferTask;
	private ThreadPool threadPool;
	private OnP2PInitListener mOnP2PInitListener;
	private OnP2PBufferListener mOnP2PBufferListener;
	
	private String r ="0";
	private String cr ="0";
	private String bufferStr;
	
	/**
	 * Only the first call's context is kept; later arguments are ignored. Creating the instance
	 * clears the shared init-success flag, so the first play starts with init.
	 */
	public static CBoxP2P getInstance(Context mContext) {
		if(mCBoxP2P ==null){
			mCBoxP2P= new CBoxP2P(mContext);
			CBoxStaticParam.P2P_INIT_SUCCESS_STATE= false;
		}
		return mCBoxP2P;
	}

	/**
	 * clientId is the package name; it goes into every buffer query, stop command and play URL.
	 */
	private CBoxP2P(Context mContext) {
		this.clientId = mContext.getPackageName();
		this.threadPool = ThreadPool.getInstance();
		this.mCBoxP2PCore = CBoxP2PCore.getInstance();
		this.mContext = mContext;
	}

	/** 初始化p2p模块 */
	private void p2pInit() {
		// The task carries the current mInitSerial, so only replies of this chain pass the handler
		// check; each retry creates a fresh task with the same serial.
		pInitTask = new P2PInitTask(mContext, p2pHandler, mInitSerial);
		threadPool.execute(pInitTask);
	}
	
	/**
	 * 入口
	 * @param playId
	 */
	public void play(String playId) {
		this.playId = playId;
		// A play replaces the buffering of the one before, so a single chain polls.
		stopBuffering();
		// 判断网络变化状态
		isNetChanged();

		// Checked after isNetChanged, which may have just cleared the flag, so a network change
		// forces a fresh init.
		if (!CBoxStaticParam.P2P_INIT_SUCCESS_STATE) {
			LogUtil.i("zl", "CboxP2P play(playId) p2pInit start......................p2pInit start");
			// a new init chain with its own retry budget; one still polling is dropped
			mInitSerial++;
			mP2pInitTryCount = 0;
			p2pInit();
		} else {
			LogUtil.i("zl", "CboxP2P p2pBuffer start....................p2pBuffer start");
			// Init already succeeded, so the buffer chain starts at once with the serial just
			// raised by stopBuffering.
			p2pBuffer();
		}
	}

	/**
	 * 判断网络变化状态
	 */
	private boolean isNetChanged() {
		// The last seen type is stored under netType with default -1, so the first call on a
		// device reports a change unless getNetType also returns -1.
		int oldNetType = SprefUtils.getInstance(mContext).getInt("netType", -1);
		int newNetType = Utils.getNetType(mContext);
		boolean isNetChanged = newNetType != oldNetType;
		LogUtil.i("zl", "CboxP2P isNetChanged = " + isNetChanged);
		SprefUtils.getInstance(mContext).putInt("netType", newNetType);
		//如果p2pInit已经完成,但网络变化了,则要重新p2pInit
		if (CBoxStaticParam.P2P_INIT_SUCCESS_STATE) {
			// Only ever clears the flag; a false flag stays false whatever the network does.
			CBoxStaticParam.P2P_INIT_SUCCESS_STATE = !isNetChanged;
		}
		return isNetChanged;
	}

	/** 开始p2p缓冲 */
	private void p2pBuffer() {
		// A new query string is built for each poll from the current clientId and playId.
		bufferStr = createBufferString();
		bufferTask = new P2PBufferTask(bufferStr, p2pHandler, mBufferSerial);
		threadPool.execute(bufferTask);
	}
	

	/**
	 * 创建缓存数据字符串
	 * 
	 */
	private String createBufferString() {
		String objEnd = "";
		// Utils.systemVersions() of 14 or more selects Ver=0, anything lower Ver=1.
		if(Utils.systemVersions()>=14){
			objEnd ="&Ver=0&";
		}else{
			objEnd ="&Ver=1&";
		}
		// Example: package pkg, playId abc and a version of 14 or more give
		// GetBufferState:ClientID=pkg&ChannelID=abc&Ver=0&.
		return new StringBuilder().append("GetBufferState:").append("ClientID=").append(clientId).append("&ChannelID=")
				.append(playId).append(objEnd).toString();
	}
	/**
	 * 功能:停止缓冲
	 */
	public void stopBuffering(){
		// Resets both retry counters and drops any pending poll, and the answer of a poll still
		// running, so a later play starts with a full retry budget.
		mTimeoutTryCount = 0;
		mErrorTryCount = 0;
		mBufferSerial++;
		// Only queued 200 messages are removed here; raising mBufferSerial covers 201 and 202
		// replies and any task still running.
		p2pHandler.removeMessages(200);
	}
	
	/** 停止p2p频道 */
	public String stopChannel() {
		// Uses the current playId, so it targets the channel of the latest play, and returns the
		// core's reply.
		String instruct = new StringBuilder().append("StopChannel:").append("ClientID=").append(clientId).append("&ChannelID=")
				.append(playId).toString();
		return mCBoxP2PCore.InstanceGetP2PState(instruct);
	}

	/**
	 * 创建播放地址 getPlayUrl
	 */
	public String createPlayUrl() {
		// The web port is fetched once per initialisation and cached.
		if (this.port == null) {
			// Fetched on first use after construction or after an init success.
			this.port = mCBoxP2PCore
					.InstanceGetP2PState("GetWebPort:void");
		}
		StringBuilder sb = new StringBuilder();
		// Builds a loopback address on the cached port to the core's LiveStream.m3u8 path,
		// followed by ClientID and ChannelID query parameters taken from the current clientId and
		// playId.
		sb.append("http://127.0.0.1:").append(port)
				.append("/plug_in/M3u8Mod/LiveStream.m3u8");
		sb.append("?ClientID=");
		sb.append(clientId);
		sb.append("&ChannelID=");
		sb.append(playId);
		return sb.toString();
	}

	private String p2pStats(String state) {
		String result = "";
		// Null or empty states return an empty string without calling the core.
		if (!TextUtils.isEmpty(state)) {
			result = mCBoxP2PCore.InstanceGetP2PState(state);
		}
		return result;
	}

	/**
	 * 功能: 获取p2p内核的版本号
	 */
	public String p2pCoreVN(){
		return mCBoxP2PCore.InstanceGetCurVN();
	}

	// 开始新的流信息
	public void p2pBegin(String id, String json) {
		// json follows & even when empty; Java string concatenation turns null into the text null.
		// Example: id 7 and json x send SetGSInfor:state=7+beginload&x.
		String state = "SetGSInfor:state=" + id + "+beginload" + "&" + json;
		p2pStats(state);
	}

	// 分条信息
	public void p2pEnd(String id, String json) {
		String state = "SetGSInfor:state=" + id + "+endload" + "&" + json;
		p2pStats(state);
	}

	// 上报信息
	public String p2pSetInfo(String json) {
		// Returns the core's reply, unlike the other report methods, which discard it.
		String state = "SetGSInfor:" + json;
		return p2pStats(state);
	}

	/**
	 * 暂停信息
	 * 
	 * @param id
	 *            频道ID
	 * @param json
	 *            附加信息,不为空时追加在状态后
	 */
	public void p2pPauseInfo(String id, String json) {
		LogUtil.w("zl", "p2pPauseInfo: id = "+id+  ",info = "+json);
		// Example: id 7 with json null sends SetGSInfor:state=7+pause; with json k=v it sends
		// SetGSInfor:state=7+pause&&k=v. The play, lock and unlock reports follow the same pattern
		// with other suffixes.
		String state = "SetGSInfor:state=" + id + "+pause";
		if (!TextUtils.isEmpty(json)) {
			state = state + "&&" + json;
		}
		p2pStats(state);
	}

	public void p2pPlayInfo(String id, String json) {
		LogUtil.w("zl", "p2pPlayInfo: id = "+id+  ",info = "+json);
		String state = "SetGSInfor:state=" + id + "+play";
		if (!TextUtils.isEmpty(json)) {
			state += "&&" + json;
		}
		p2pStats(state);
	}

	// 锁屏信息
	public void p2pLockInfo(String id, String json) {
		LogUtil.w("zl", "p2pLockInfo: id = "+id+  ",info = "+json);
		String state = "SetGSInfor:state=" + id + "+bufwait";
		if (!TextUtils.isEmpty(json)) {
			state += "&&" + json;
		}
		p2pStats(state);
	}

	// 解锁
	public void p2pUnlockInfo(String id, String json) {
		LogUtil.w("zl", "p2pUnlockInfo: id = "+id+  ",info = "+json);
		String state = "SetGSInfor:state=" + id + "+bufend";
		if (!TextUtils.isEmpty(json)) {
			state += "&&" + json;
		}
		p2pStats(state);
	}

	// 单个播放区间结束
	// id：频道ID.
	public void p2pFinish(String id) {
		String state = "SetGSInfor:state=" + id + "+end";
		p2pStats(state);
	}
	

	//设置初始化回调接口
	public void setOnP2PInitListener(OnP2PInitListener mOnP2PInitListener) {
		this.mOnP2PInitListener = mOnP2PInitListener;
	}
	//设置缓存回调接口
	public void setOnP2PBufferListener(
			OnP2PBufferListener mOnP2PBufferListener) {
		this.mOnP2PBufferListener = mOnP2PBufferListener;
	}

	public interface OnP2PInitListener {
		public void p2pInitSuccess();
		public void p2pInitFailed();
		public void p2pInitUpdate(String stat);
	}
	public interface OnP2PBufferListener {
		public void p2pBufferSuccess(String playUrl);
		public void p2pBufferFailed(int errNum,String errInfo);
	}
	/**
	 * 内部使用handler
	 */
	private Handler p2pHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// answers of a chain that a later play or stopBuffering has replaced are dropped
			if (msg.arg1 != (msg.what >= 200 ? mBufferSerial : mInitSerial)) {
				return;
			}
			switch (msg.what) {
			/** p2p预缓冲成功 */
			case 201:
				String playUrl = createPlayUrl();
				LogUtil.i("zl","CboxP2P p2pBuffer end.......................p2pBuffer success");
				//p2p缓冲成功的话,"停止缓冲"
				if(mOnP2PBufferListener !=null){
					mOnP2PBufferListener.p2pBufferSuccess(playUrl);
					stopBuffering();
				}
				break;
			/** p2p缓冲未完成,继续查询 */
			case 200:
				int bufferNum = 0;
				try {
					// If obj isn't an Integer the cast fails and bufferNum stays 0, so the reply
					// counts as an error.
					bufferNum =(Integer) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(bufferNum==404){
					mTimeoutTryCount++;
				}
				if(bufferNum==0){
					mErrorTryCount++;
				}
				LogUtil.i("zl", "bufferNum = "+bufferNum+",mTimeoutTryCount = "+mTimeoutTryCount+",mErrorTryCount = "+mErrorTryCount);
				// Example: after 9 replies of 0 and fewer than 50 of 404, a tenth 0 makes
				// mErrorTryCount 10 and the chain fails with code 600.
				if(mTimeoutTryCount<NUM_TIMEOUT&&mErrorTryCount<NUM_ERROR){
					//未达到最大重试次数,继续查询缓冲状态
					p2pBuffer();
				}else{
					//超过重试次数,缓冲失败
					CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
					LogUtil.i("zl", "CboxP2P p2pBuffer end...........................p2pBuffer failed");
					// The success flag was just cleared, so the next play re-runs init;
					// stopBuffering runs before the callback, so a play started from inside it
					// keeps its new chain.
					if(mOnP2PBufferListener !=null){
						stopBuffering();
						mOnP2PBufferListener.p2pBufferFailed(600, "p2p\u8fde\u63a5\u8d85\u65f6,\u8bf7\u91cd\u8bd5");
					}
				}
				break;
			/** p2p缓冲出错 */
			case 202:
				Bundle b = msg.getData();
				// errNum 9999, sent for unknown codes and unparsable replies, clears the success
				// flag so the next play re-runs init; the named codes keep it.
				int errorNum = b.getInt("errNum");
				if(errorNum==9999){
					CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
				}
				LogUtil.i("zl", "CboxP2P p2pBuffer end................p2pBuffer failed");
				if(mOnP2PBufferListener !=null){
					mOnP2PBufferListener.p2pBufferFailed(b.getInt("errNum"), b.getString("errMsg"));
					stopBuffering();
				}
				break;
			/** p2p 初始化成功 */
			case 101:
				LogUtil.i("zl", "CboxP2P Handler P2P_INIT_SUCCESS end....................p2pInit success");
				// START_STATE is cleared too, so the next init chain stops and restarts the core.
				CBoxStaticParam.P2P_INIT_SUCCESS_STATE= true;
				CBoxStaticParam.P2P_INIT_START_STATE = false;
				// a restarted core may listen on another port
				port = null;
				LogUtil.i("zl", "CboxP2P p2pBuffer start.......................p2pBuffer start");
				// Buffering starts with the serial stopBuffering set in play, before the init
				// listener is told.
				p2pBuffer();
				
				mP2pInitTryCount =0;
				if(mOnP2PInitListener !=null){
					mOnP2PInitListener.p2pInitSuccess();
				}
				break;
			/** p2p 初始化失败 */
			case 102:
				LogUtil.i("zl", "CboxP2P Handler P2P_INIT_FAIL end....................p2pInit failed");
				// Failure clears both flags, so a later play restarts the core from scratch.
				CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
				CBoxStaticParam.P2P_INIT_START_STATE = false;
				
				mP2pInitTryCount = 0;
				// obj is the core's status string, or -10 when the state couldn't be parsed; it is
				// only logged.
				String errorCode = (String) msg.obj;
				LogUtil.i("zl", "P2P_INIT_FAIL  errorCode = "+ errorCode);
				if(mOnP2PInitListener !=null){
					mOnP2PInitListener.p2pInitFailed();
				}
				// The buffer listener also hears of init failure, with code 601, since playback
				// can't begin.
				if(mOnP2PBufferListener !=null){
					mOnP2PBufferListener.p2pBufferFailed(601, "p2p\u521d\u59cb\u5316\u5931\u8d25,\u8bf7\u91cd\u8bd5");
				}
				
				break;
			/** p2p 初始化未完成,稍后重试 */
			case 100:
				mP2pInitTryCount++;
				// Example: the 50th reply of 100 reaches NUM_P2PINIT and ends the chain with the
				// same two callbacks as case 102.
				if(mP2pInitTryCount>=NUM_P2PINIT){
					LogUtil.i("zl", "CboxP2P Handler P2P_INIT end........................p2pInit failed");
					CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
					CBoxStaticParam.P2P_INIT_START_STATE = false;
					mP2pInitTryCount =0;
					if(mOnP2PInitListener !=null){
						mOnP2PInitListener.p2pInitFailed();
					}
					if(mOnP2PBufferListener !=null){
						mOnP2PBufferListener.p2pBufferFailed(601, "p2p\u521d\u59cb\u5316\u5931\u8d25,\u8bf7\u91cd\u8bd5");
					}
				}else{
					// Polls again at once; the 500 ms wait was already spent in the delayed
					// message.
					p2pInit();
				}
				break;
			/** p2p 初始化返回提示信息 */
			case 103:

				if(mOnP2PInitListener !=null){
					mOnP2PInitListener.p2pInitUpdate((String)msg.obj);
				}
				// Polls again without counting the reply, so state 3 can repeat without using up
				// the retry budget.
				p2pInit();
				break;

			}
		}
	};
}
