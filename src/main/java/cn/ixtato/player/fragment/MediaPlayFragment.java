/*
 * Plays a VideoInfo as a chain of steps that pass through request and mHandler. playVideo starts
 * it, either with the ad call or straight with loadPlayUrl. The answers to WHAT_AD, WHAT_PLAY_INFO
 * and WHAT_M3U8 each start the next step, and every path that finds a URL ends in onPlayUrl, which
 * plays the ad first when mAdUrl holds one. When the ad completes, the completion listener plays
 * mPlayUrl, the video itself. mAdUrl, mPlayUrl, mPlayModes and mIsComplete carry the state between
 * steps, and onStop stops both the video view and any P2P channel.
 */
package cn.ixtato.player.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.player.PlayerConfig;
import cn.ixtato.player.R;
import cn.ixtato.player.entity.AdInfo;
import cn.ixtato.player.entity.PlayMode;
import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.util.PlayModeUtil;
import cn.ixtato.player.view.KooMediaController;

import cntv.player.core.CBoxP2P;
import cntv.player.core.util.SprefUtils;
import cntv.player.core.util.Utils;
import cntv.player.engine.Const;
import cntv.player.engine.ThreadPool;
import cntv.player.media.player.IMediaPlayer;
import cntv.player.media.widget.BaseMediaController;
import cntv.player.media.widget.KooVideoView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The player: plays one VideoInfo in a KooVideoView under a KooMediaController. On demand: the
 * ad call, the play info of the vid (Const.PRE_VOD_URL, its hls_url), the rates of that m3u8
 * (PlayModeUtil), then the chosen rate. Live: a P2P URL goes through CBoxP2P to the core's local
 * m3u8, any other URL plays as it is. Errors go to the OnPlayerListener with Const's codes.
 */
public class MediaPlayFragment extends BaseFragment {

	/**
	 * Message codes: each names the answer mHandler has received from request, and so the step
	 * that comes next.
	 */
	private static final int WHAT_AD = 1;
	private static final int WHAT_PLAY_INFO = 2;
	private static final int WHAT_M3U8 = 3;
	/** the rate chosen last, kept for the next video */
	private static final String KEY_PLAY_MODE = "playMode";
	/** addRightInfo's slot for the episode list, opened by tv_top_epi_select */
	private static final int RIGHT_INFO_EPISODES = 4;

	private VideoInfo mVideoInfo;
	private KooVideoView mVideoView;
	private KooMediaController mMediaController;
	private View mPbLoading;
	private View mLlPlayMode;
	private View mLlRight;
	private ListView mLvPlayMode;
	private TextView mTvBiteChange;
	private View mBtnShare;
	private View mTvEpiSelect;
	/**
	 * Rates of the current on-demand playlist, in the same order as the rows of the rate list, so
	 * a row's position indexes this list.
	 */
	private List<PlayMode> mPlayModes = new ArrayList<PlayMode>();
	/**
	 * Panels for the right side, keyed by slot and added through addRightInfo.
	 */
	private SparseArray<Fragment> mRightInfos = new SparseArray<Fragment>();
	/**
	 * Ad URL from the last ad call; onPlayUrl consumes it, so the ad plays once per video.
	 */
	private String mAdUrl;
	/**
	 * The video's own URL, played after the ad and replaced when a rate is chosen.
	 */
	private String mPlayUrl;
	/**
	 * The video view's completion and the controller's onVideoPlayComplete both lead to
	 * playComplete; this flag lets only the first through for each video.
	 */
	private boolean mIsComplete;
	/**
	 * Set only for live P2P playback, so that onStop knows there is a channel to stop.
	 */
	private CBoxP2P mP2P;
	private OnShareListener mOnShareListener;
	private OnPlayerListener mOnPlayerListener;

	/**
	 * The video goes into the arguments, which onCreate reads back, so a fragment recreated by the
	 * system gets it too.
	 */
	public static MediaPlayFragment newInstance(VideoInfo videoInfo) {
		MediaPlayFragment fragment = new MediaPlayFragment();
		Bundle args = new Bundle();
		args.putSerializable(VideoInfo.class.getName(), videoInfo);
		fragment.setArguments(args);
		// the caller reads it back (getVideoInfo) before the fragment is created
		fragment.mVideoInfo = videoInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoInfo = (VideoInfo) getArguments().getSerializable(VideoInfo.class.getName());
	}

	@Override
	protected int setContentLayout() {
		return R.layout.player_frag_layout;
	}

	/**
	 * Adds the gesture and volume overlays to the video root and hands them to the controller,
	 * then looks up the controls in the controller's view. The rate and episode buttons may be
	 * absent and are null-checked where they are used.
	 */
	@Override
	protected void findViews(View rootView) {
		ViewGroup rootVideo = (ViewGroup) rootView.findViewById(R.id.rl_root_video);
		mVideoView = (KooVideoView) rootView.findViewById(R.id.cmv_surfaceView);
		mPbLoading = rootView.findViewById(R.id.pb_progressBar);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mMediaController = new KooMediaController(mContext);
		View gestureView = inflater.inflate(R.layout.player_gesture_layout, rootVideo, false);
		rootVideo.addView(gestureView);
		mMediaController.setGestureView(gestureView);
		View volumeView = inflater.inflate(R.layout.player_volume_layout, rootVideo, false);
		rootVideo.addView(volumeView);
		mMediaController.setVolumeView(volumeView);
		// The live layout must be in place before the controls are looked up below; an on-demand
		// video keeps the controller's own control view.
		if (isLive()) {
			mMediaController.setControllerView(inflater.inflate(R.layout.player_control_live_fullscreen, rootVideo, false));
		}
		mMediaController.setLiveFlag(isLive());
		mVideoView.setMediaController(mMediaController);

		View controls = mMediaController.getControllerView();
		mTvBiteChange = (TextView) controls.findViewById(R.id.tv_bite_change);
		mLlPlayMode = controls.findViewById(R.id.ll_play_mode);
		mLvPlayMode = (ListView) controls.findViewById(R.id.lv_play_mode);
		mLlRight = controls.findViewById(R.id.ll_right);
		mBtnShare = controls.findViewById(R.id.player_button_share);
		mTvEpiSelect = controls.findViewById(R.id.tv_top_epi_select);
		// addRightInfo may have added the episode panel before these views existed.
		if (mTvEpiSelect != null && mRightInfos.get(RIGHT_INFO_EPISODES) != null) {
			mTvEpiSelect.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners() {
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mPbLoading.setVisibility(View.GONE);
				// onPrepared fires for the ad as well; onPlayStart is reported only for the video.
				if (!mVideoView.isAdPlaying() && mOnPlayerListener != null) {
					mOnPlayerListener.onPlayStart();
				}
				mMediaController.show();
			}
		});
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// End of the ad: leave ad mode and start the video itself from the beginning.
				if (mVideoView.isAdPlaying()) {
					setAdPlaying(false);
					play(mPlayUrl, 0);
				} else {
					playComplete();
				}
			}
		});
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Every playback error is reported as Const.ERROR_PLAY with the unknown-error
				// text, whatever what and extra say.
				playError(Const.ERROR_PLAY, getString(R.string.videoview_error_text_unknown));
				return true;
			}
		});
		mMediaController.setOnVideoPlayListener(new BaseMediaController.OnVideoPlayListener() {
			@Override
			public void onVideoLoading() {
				mPbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onVideoPlay() {
				mPbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onVideoPlayComplete() {
				playComplete();
			}
		});
		mMediaController.setOnClickPauseListener(new KooMediaController.OnClickPauseListener() {
			@Override
			public void onClickPause(boolean paused) {
				if (mOnPlayerListener != null) {
					mOnPlayerListener.onPlayPauseChanged(paused);
				}
			}
		});
		// The rate button and its list exist only in some control layouts; each click toggles the
		// list open or closed.
		if (mTvBiteChange != null) {
			mTvBiteChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLlPlayMode.setVisibility(mLlPlayMode.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					mMediaController.show();
				}
			});
			mLvPlayMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mPlayModes directly, because onM3u8 built the titles in the
					// same order.
					switchPlayMode(mPlayModes.get(position));
				}
			});
		}
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnShareListener != null) {
					mOnShareListener.onShare(mVideoInfo);
				}
			}
		});
		if (mTvEpiSelect != null) {
			mTvEpiSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRightInfo(mRightInfos.get(RIGHT_INFO_EPISODES));
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Playback starts only here, after onCreateView has found the views and set the listeners.
		playVideo(mVideoInfo);
	}

	@Override
	public void onStop() {
		super.onStop();
		mVideoView.stopPlayback();
		if (mP2P != null) {
			mP2P.stopBuffering();
			mP2P.stopChannel();
		}
	}

	/**
	 * Follows the current mVideoInfo; findViews reads it only once, to choose the control layout.
	 */
	private boolean isLive() {
		return mVideoInfo.getFlag() == Const.LIVE;
	}

	/** Plays another video of the same kind in this player (an episode from the right panel). */
	public void playVideo(VideoInfo videoInfo) {
		// Resets the view and the controller, shows the loading bar and clears mIsComplete, so
		// that this video's end is reported.
		mVideoInfo = videoInfo;
		mVideoView.stopPlayback();
		mMediaController.clear();
		mMediaController.setFileName(videoInfo.getTitle());
		mBtnShare.setVisibility(videoInfo.isShared() ? View.VISIBLE : View.GONE);
		mIsComplete = false;
		mPbLoading.setVisibility(View.VISIBLE);
		AdInfo adInfo = videoInfo.getAdInfo();
		// An ad call needs both PlayerConfig.isAdSupport and ad info. Its placeholders are filled
		// with the project, the channel id (null becomes the text "null") and a random number, and
		// its answer, even a failed one, leads on to loadPlayUrl.
		if (PlayerConfig.isAdSupport && adInfo != null) {
			String adUrl = isLive() ? Const.AD_LIVE_CALL_URL1 : Const.AD_VOD_CALL_URL1;
			request(adUrl.replace(Const.PROJECT, adInfo.getAdProject()).replace(Const.CHANNEL, String.valueOf(videoInfo.getChannelId()))
					.replace(Const.RANDOM, String.valueOf(Utils.generateRandom())), WHAT_AD);
		} else {
			loadPlayUrl();
		}
	}

	private void loadPlayUrl() {
		if (!isLive()) {
			// On demand: fetch the vid's play info, whose hls_url leads to the rates.
			request(Const.PRE_VOD_URL + "vid=" + mVideoInfo.getVid(), WHAT_PLAY_INFO);
			return;
		}
		String p2pUrl = mVideoInfo.getP2pUrl();
		// With P2P supported and a URL starting with Const.P2P_URL_PREFIX, CBoxP2P buffers it and
		// reports either a playable URL or an error code; with P2P off, the same URL is played as
		// given.
		if (PlayerConfig.isP2pSupport && p2pUrl != null && p2pUrl.startsWith(Const.P2P_URL_PREFIX)) {
			mP2P = CBoxP2P.getInstance(mContext.getApplicationContext());
			mP2P.setOnP2PBufferListener(new CBoxP2P.OnP2PBufferListener() {
				@Override
				public void p2pBufferSuccess(String playUrl) {
					onPlayUrl(playUrl);
				}

				@Override
				public void p2pBufferFailed(int errNum, String errInfo) {
					playError(errNum, errInfo);
				}
			});
			mP2P.play(p2pUrl);
		} else if (TextUtils.isEmpty(p2pUrl)) {
			playError(Const.ERROR_PATH_NULL, getString(R.string.error_path_null));
		} else {
			onPlayUrl(p2pUrl);
		}
	}

	private void onPlayInfo(String body) {
		String hlsUrl = null;
		try {
			// optString gives "" for a missing key, while a body that is not JSON leaves null;
			// both end in the same error.
			hlsUrl = new JSONObject(body).optString("hls_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(hlsUrl)) {
			playError(Const.ERROR_PLAY, getString(R.string.error_get_play_info_null));
			return;
		}
		mVideoInfo.setHlsUrl(hlsUrl);
		request(hlsUrl, WHAT_M3U8);
	}

	/** The rates of the master playlist; a playlist without rates plays as it is. */
	private void onM3u8(String body) {
		mPlayModes = PlayModeUtil.copyToList(PlayModeUtil.getVodPlayModeSparse(mContext, mVideoInfo.getHlsUrl(), body));
		List<String> titles = new ArrayList<String>();
		for (PlayMode mode : mPlayModes) {
			titles.add(mode.getTitle());
		}
		// Titles are added in list order, so the list rows and mPlayModes share positions.
		mLvPlayMode.setAdapter(new ArrayAdapter<String>(mContext, R.layout.player_mode_item_view, R.id.tv_mode_title, titles));
		mTvBiteChange.setVisibility(mPlayModes.isEmpty() ? View.GONE : View.VISIBLE);
		if (mPlayModes.isEmpty()) {
			onPlayUrl(mVideoInfo.getHlsUrl());
			return;
		}
		// the highest rate up to the one chosen last, else the lowest
		int rate = SprefUtils.getInstance(mContext).getInt(KEY_PLAY_MODE, Const.PLAYER_MODE_HD);
		// Rates 1, 2 and 3 in that order with 2 saved end on 2; with 0 saved, none qualifies and
		// the first stays. The last qualifying mode in list order wins.
		PlayMode playMode = mPlayModes.get(0);
		for (PlayMode mode : mPlayModes) {
			if (mode.getRate() <= rate) {
				playMode = mode;
			}
		}
		mTvBiteChange.setText(playMode.getTitle());
		onPlayUrl(playMode.getPlayUrl());
	}

	private void switchPlayMode(PlayMode playMode) {
		mLlPlayMode.setVisibility(View.GONE);
		// Saved so that the next video starts at this rate.
		SprefUtils.getInstance(mContext).putInt(KEY_PLAY_MODE, playMode.getRate());
		mTvBiteChange.setText(playMode.getTitle());
		mPlayUrl = playMode.getPlayUrl();
		// Carries on from the current position rather than starting over.
		play(mPlayUrl, mVideoView.getCurrentPosition());
	}

	/** The video's URL is known: its ad plays first if the ad call named one. */
	private void onPlayUrl(String playUrl) {
		mPlayUrl = playUrl;
		boolean hasAd = !TextUtils.isEmpty(mAdUrl);
		setAdPlaying(hasAd);
		play(hasAd ? mAdUrl : playUrl, 0);
		// Cleared after use, so a later onPlayUrl or rate switch does not replay the ad.
		mAdUrl = null;
	}

	private void setAdPlaying(boolean isAdPlaying) {
		// The view and the controller must agree; the view's flag decides what onPrepared and
		// onCompletion do.
		mVideoView.setAdPlaying(isAdPlaying);
		mMediaController.setAdPlaying(isAdPlaying);
	}

	private void play(String url, long position) {
		mPbLoading.setVisibility(View.VISIBLE);
		// Loading stays visible until onPrepared or the controller's onVideoPlay hides it; seekTo
		// comes before start, with 0 for a fresh start.
		mVideoView.setVideoPath(url);
		mVideoView.seekTo(position);
		mVideoView.start();
	}

	private void playComplete() {
		// Only the first completion of each video reaches the listener.
		if (!mIsComplete) {
			mIsComplete = true;
			if (mOnPlayerListener != null) {
				mOnPlayerListener.onPlayComplete();
			}
		}
	}

	private void playError(int errorCode, String errorMsg) {
		mPbLoading.setVisibility(View.GONE);
		if (mOnPlayerListener != null) {
			mOnPlayerListener.onPlayError(errorCode, errorMsg);
		}
	}

	private void showRightInfo(Fragment info) {
		// Acts as a toggle: a visible panel is hidden, whichever info is passed.
		if (mLlRight.getVisibility() == View.VISIBLE) {
			mLlRight.setVisibility(View.GONE);
			return;
		}
		if (!info.isAdded()) {
			// Put into ll_right only when it is not already added; the fragment manager carries
			// out commit asynchronously.
			getChildFragmentManager().beginTransaction().replace(R.id.ll_right, info).commit();
		}
		mLlRight.setVisibility(View.VISIBLE);
		mMediaController.show();
	}

	/** Adds a panel on the right of the controls; slot 4 is the episode list. */
	public void addRightInfo(int index, Fragment info) {
		// If the views do not exist yet, findViews shows the episode button instead.
		mRightInfos.put(index, info);
		if (mTvEpiSelect != null && index == RIGHT_INFO_EPISODES) {
			mTvEpiSelect.setVisibility(View.VISIBLE);
		}
	}

	/** The volume keys move the player's volume bar. */
	public void onKeyDownVolume(int keyCode, KeyEvent event) {
		// Moves one step from the system music volume; keys other than volume up and down do
		// nothing.
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mMediaController.setVolume(volume + 1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mMediaController.setVolume(volume - 1);
		}
	}

	public VideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	public KooMediaController getMediaController() {
		return mMediaController;
	}

	public void setOnShareListener(OnShareListener listener) {
		mOnShareListener = listener;
	}

	public void setOnPlayerListener(OnPlayerListener listener) {
		mOnPlayerListener = listener;
	}

	/** GETs url on a pool thread; the body (null when it failed) comes back to mHandler as what. */
	private void request(final String url, final int what) {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten seconds each for connecting and for reading.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only HTTP 200 gives a body; any other code, or an exception, leaves it null.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						// read returns -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						in.close();
						body = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after a failure too, so the chain gets an answer for each request.
				mHandler.obtainMessage(what, body).sendToTarget();
			}
		});
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; answers from pool threads are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Answers that arrive after the fragment has left its activity are dropped.
			if (!isAdded()) {
				return;
			}
			String body = (String) msg.obj;
			if (msg.what == WHAT_AD) {
				// no answer or an empty one: no ad
				mAdUrl = body == null ? null : body.trim();
				loadPlayUrl();
			} else if (body == null) {
				playError(Const.ERROR_NET_EXCEPTION, getString(R.string.error_net_exception));
			} else if (msg.what == WHAT_PLAY_INFO) {
				onPlayInfo(body);
			} else if (msg.what == WHAT_M3U8) {
				onM3u8(body);
			}
		}
	};

	public interface OnShareListener {
		void onShare(VideoInfo videoInfo);
	}

	/**
	 * onPlayStart follows the video's onPrepared, not the ad's; onPlayError carries a Const code;
	 * onPlayComplete comes once per video; and onPlayPauseChanged follows the pause button.
	 */
	public interface OnPlayerListener {
		void onPlayStart();

		void onPlayError(int errorCode, String errorMsg);

		void onPlayComplete();

		void onPlayPauseChanged(boolean paused);
	}
}
