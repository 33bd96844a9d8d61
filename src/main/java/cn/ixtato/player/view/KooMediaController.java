/*
 * Shows a playback control overlay inside an anchor view group and drives it from button clicks,
 * seek-bar drags, keys and slide gestures. setAnchorView fetches or inflates the root view, builds
 * the click and seek listeners, then binds the widgets; show() adds the root to the anchor with
 * slide-in animations, and hide() animates it out and removes it later. Timing runs through
 * mHandler messages: auto-hide, a once-per-second progress refresh that runs only while the
 * overlay is visible, buffer refresh, and a volume-panel fade. MySlideListener turns horizontal
 * slides into seek previews and seeks, and vertical slides into volume changes. setGestureView and
 * setVolumeView must run before gestures that use their widgets.
 */
package cn.ixtato.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.player.R;

import cntv.player.core.util.AnimController;
import cntv.player.core.util.LogUtil;
import cntv.player.core.util.StringUtil;
import cntv.player.media.player.IMediaPlayer;
import cntv.player.media.widget.BaseMediaController;

public class KooMediaController extends BaseMediaController {

	private static final String TAG = "zl";

	/**
	 * What codes for mHandler; each maps to one branch of its handleMessage switch.
	 */
	private static final int FADE_OUT_CONTROLLER = 1;
	private static final int SHOW_PLAY_PROGRESS = 2;
	private static final int SHOW_BUFFER_PROGRESS = 3;
	private static final int FADE_OUT_VOLUME = 4;
	private static final int REMOVE_CONTROLLER = 6;
	/**
	 * Delay in milliseconds before a queued FADE_OUT_CONTROLLER hides the overlay.
	 */
	private static final int DEFAULT_TIMEOUT = 5000;

	private ViewGroup mAnchor;
	private View mRoot;
	private View mGestureView;
	private View mVolumeView;

	private RelativeLayout mRlTop;
	private LinearLayout mLlBottom;
	private LinearLayout mLlLeft;
	private LinearLayout mLlRight;
	private LinearLayout mLlPlayMode;
	private LinearLayout mLlTimeShiftAdjust;
	private LinearLayout mLlVerticalVolume;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mFileName;
	private SeekBar mScheduleProgress;
	private ImageButton mPauseButton;
	private VerticalSeekBar mVsbVolume;
	private AudioManager mAudioManager;

	private RelativeLayout mRlRootGesture;
	private ImageView ivGestureDirection;
	private TextView tvGestureCur;
	private TextView tvGestureTotal;

	private long mDuration;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private OnClickPauseListener mOnClickPauseListener;
	/**
	 * Placeholder title shown until setFileName runs; initControllerView writes whatever value
	 * this holds into the title view.
	 */
	private String mTitle = "i am not been set!";

	/**
	 * True from show() until the bottom bar's slide-in animation ends; while set, further show()
	 * calls return early.
	 */
	public boolean mIsAnimShowing;
	/**
	 * True from the start of the hide animation until REMOVE_CONTROLLER detaches the root; while
	 * set, hide() returns early.
	 */
	public boolean mIsAnimHiding;
	/**
	 * Set only when the bottom bar's show animation ends, and cleared when the root is removed.
	 */
	public boolean mShowing;

	// 拖动进度时的三个变化值
	private int mProgress;
	/**
	 * Seek target in milliseconds, set by a seek-bar drag or a horizontal slide and used when the
	 * drag or slide ends.
	 */
	protected long newPosition;
	protected int newPercent;
	protected String newTime;

	private boolean isPaused;
	/**
	 * Playback position captured when a horizontal slide starts; slide distances are measured from
	 * it.
	 */
	protected long nowPosition;
	protected long bufferTime;
	private int mCurrentBufferPercentage;

	private View.OnClickListener mPauseListener;
	private SeekBar.OnSeekBarChangeListener mSeekListener;

	/**
	 * Both values are in the music stream's own volume steps; mCurrentVolume is the starting point
	 * for a vertical slide.
	 */
	private int mMaxVolume;
	private int mCurrentVolume;

	private Context mContext;
	private boolean isLiveFlag;
	private boolean isVideoPaused;
	private boolean isAdPlaying;

	public KooMediaController(Context context) {
		super(context);
		mContext = context;
		// The maximum and current music volume are read once here; the current value is read again
		// at the start of each vertical slide.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public KooMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Binds widgets only if a root view has already been set; otherwise binding waits for
	 * setAnchorView.
	 */
	public void onFinishInflate() {
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	};

	/**
	 * Refreshes the pause icon for the new player and routes the video view's slide gestures into
	 * MySlideListener.
	 */
	protected void setPlayerListeners() {
		super.setPlayerListeners();

		updatePauseButton();

		if (mVideoView != null) {
			mVideoView.setOnSlideListener(new MySlideListener());
		}
	}

	/**
	 * setViewListeners must run before initControllerView, because initControllerView attaches
	 * mPauseListener and mSeekListener to the widgets; in the other order it would attach null
	 * listeners.
	 */
	protected void setAnchorView(ViewGroup view) {
		mAnchor = view;
		mRoot = getControllerView();
		setViewListeners();
		initControllerView(mRoot);
	}

	public View getAnchorView() {
		return mAnchor;
	}

	/**
	 * Because a root view group is passed, LayoutInflater attaches the layout to this controller
	 * and returns the controller itself, not the layout's top view.
	 */
	protected View makeControllerView() {
		return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_control_vod_fullscreen, this);
	}

	/**
	 * When already anchored, the old root is detached and the state flags are reset so the next
	 * show() adds the new view. Its widgets are bound only when setAnchorView or onFinishInflate
	 * later calls initControllerView.
	 */
	public void setControllerView(View view) {
		if (mAnchor != null) {
			mAnchor.removeView(mRoot);
			mShowing = false;
			mIsAnimShowing = false;
			mIsAnimHiding = false;
		}
		mRoot = view;
	}

	public void setGestureView(View view) {
		mGestureView = view;
		initGestureView(mGestureView);
	}

	public void setVolumeView(View view) {
		mVolumeView = view;
		initVolumeView(mVolumeView);
	}

	/**
	 * The vertical bar's range is 0..mMaxVolume steps, so its progress matches a stream volume
	 * directly.
	 */
	private void initVolumeView(View rootView) {
		mLlVerticalVolume = (LinearLayout) rootView.findViewById(R.id.ll_vetical_volume);
		mVsbVolume = (VerticalSeekBar) rootView.findViewById(R.id.vsb_volume);
		mVsbVolume.setMax(mMaxVolume);
		mVsbVolume.setProgress(mCurrentVolume);
	}

	private void initGestureView(View rootView) {
		mRlRootGesture = (RelativeLayout) rootView.findViewById(R.id.rl_root_gesture);
		ivGestureDirection = (ImageView) rootView.findViewById(R.id.iv_gesture_direction);
		tvGestureCur = (TextView) rootView.findViewById(R.id.tv_current_time);
		tvGestureTotal = (TextView) rootView.findViewById(R.id.tv_total_time);
	}

	/**
	 * Returns true only for portrait; landscape and any other orientation value return false.
	 */
	public boolean isPortraitScreen() {
		int mCurrentOrientation = mContext.getResources().getConfiguration().orientation;

		boolean flag = false;

		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			flag = true;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			flag = false;
		}
		return flag;
	}

	private void initControllerView(View rootView) {
		mRlTop = (RelativeLayout) rootView.findViewById(R.id.rl_top);
		mLlBottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
		mLlLeft = (LinearLayout) rootView.findViewById(R.id.ll_left);
		mLlRight = (LinearLayout) rootView.findViewById(R.id.ll_right);
		mLlPlayMode = (LinearLayout) rootView.findViewById(R.id.ll_play_mode);
		mLlTimeShiftAdjust = (LinearLayout) rootView.findViewById(R.id.ll_time_shift_layout);
		mPauseButton = (ImageButton) rootView.findViewById(R.id.ibtn_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(mPauseListener);
		}

		// The bar works in per-mille of the duration: progress 250 on a 200000 ms video stands for
		// 50000 ms.
		mScheduleProgress = (SeekBar) rootView.findViewById(R.id.sb_player_seekbar);
		if (mScheduleProgress != null) {
			mScheduleProgress.setOnSeekBarChangeListener(mSeekListener);
			mScheduleProgress.setThumbOffset(1);
			mScheduleProgress.setMax(1000);
		}

		mEndTime = (TextView) rootView.findViewById(R.id.tv_total_time);
		mCurrentTime = (TextView) rootView.findViewById(R.id.tv_current_time);
		mFileName = (TextView) rootView.findViewById(R.id.tv_video_name);
		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
	}

	private void setViewListeners() {
		mPauseListener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				// Clicks are ignored while an ad is playing.
				if (id == R.id.ibtn_play_pause && !isAdPlaying) {
					doPauseResume();
					// Records the user's choice so updatePause and updatePauseButton can respect a
					// user-made pause.
					isVideoPaused = isPaused;

					if (mOnClickPauseListener != null) {
						mOnClickPauseListener.onClickPause(isPaused);
					}
				}
			}
		};

		mSeekListener = new SeekBar.OnSeekBarChangeListener() {

			// The overlay is shown without a refresh, then the refresh and the auto-hide are
			// cancelled so they cannot move the thumb or close the bar during the drag.
			public void onStartTrackingTouch(SeekBar bar) {
				show(DEFAULT_TIMEOUT, false);
				mHandler.removeMessages(SHOW_PLAY_PROGRESS);
				mHandler.removeMessages(FADE_OUT_CONTROLLER);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

				mProgress = progress;

				if (!fromuser || mPlayer == null) {
					return;
				}

				// Converts per-mille to milliseconds, e.g. a 600000 ms duration and progress 500
				// give 300000; only the label changes until the drag ends.
				newPosition = mDuration * progress / 1000L;
				newPercent = mPlayer.getBufferPercentage();
				newTime = StringUtil.generateTime(newPosition);

				if (mCurrentTime != null) {
					mCurrentTime.setText(newTime);
				}
			}

			public void onStopTrackingTouch(SeekBar bar) {
				if (mPlayer != null) {
					// After seeking, when a play listener is set, playback pauses and the listener
					// is told to show loading; clearing mIsVideoPlay also makes MySlideListener
					// ignore gestures until it is set again.
					nowPosition = mPlayer.getCurrentPosition();
					mPlayer.seekTo(newPosition);
					if (mOnVideoPlayListener != null) {
						mIsVideoPlay = false;
						mPlayer.pause();
						mOnVideoPlayListener.onVideoLoading();
					}
				}
				// The refresh and the auto-hide cancelled at the drag's start run again.
				show(DEFAULT_TIMEOUT);
			}
		};
	}

	public void setFileName(String name) {
		mTitle = name;

		if (mFileName != null) {
			mFileName.setText(mTitle);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	public void show(int timeout) {
		show(timeout, true);
	}

	/**
	 * While an ad plays nothing happens, not even a timer reset. The add-and-animate branch runs
	 * only when the overlay is hidden and anchored; the timer and refresh steps below run on every
	 * other call.
	 */
	public void show(int timeout, boolean isUpdateProgress) {
		if (isAdPlaying) {
			return;
		}
		if (!mShowing && mAnchor != null) {
			if (mIsAnimShowing) { // anim is showing.
				return;
			}

			// A root that still has a parent is detached and the call returns without showing; a
			// later call can then add it to the anchor.
			ViewParent rootParent = mRoot.getParent();
			if (rootParent != null && (rootParent instanceof ViewGroup)) {
				LogUtil.i(TAG, "MediaController show rootParent is not null...");
				ViewGroup rootParentView = (ViewGroup) rootParent;
				rootParentView.removeView(mRoot);
				return;
			}

			// Set before addView so that a second call during the animation returns early instead
			// of adding the root twice.
			mIsAnimShowing = true;
			ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mAnchor.addView(mRoot, tlp);

			if (mFileName != null) {
				mFileName.requestFocus();
			}

			if (mShownListener != null) {
				mShownListener.onShown();
			}

			Animation upInAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_up_in);
			Animation bottomInAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_down_in);
			Animation leftInAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_left_in);

			// Only the bottom bar's animation flips mShowing, so the overlay counts as shown once
			// that animation ends.
			bottomInAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					mIsAnimShowing = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mIsAnimShowing = false;
					mShowing = true;
				}
			});

			if (mRlTop != null && mRlTop.isShown()) {
				mRlTop.startAnimation(upInAni);
			}

			if (mLlBottom != null && mLlBottom.isShown()) {
				mLlBottom.startAnimation(bottomInAni);
			}

			if (mLlLeft != null && mLlLeft.isShown()) {
				mLlLeft.startAnimation(leftInAni);
			}
		}
		updatePauseButton();

		// The auto-hide timer restarts on every call, so each call keeps the overlay up for
		// another full timeout; a pending volume fade is cancelled too.
		mHandler.removeMessages(FADE_OUT_VOLUME);
		mHandler.removeMessages(FADE_OUT_CONTROLLER);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_CONTROLLER, timeout);

		// Live streams get no position or buffer refresh.
		if (isUpdateProgress && !isLiveFlag) {
			mHandler.sendEmptyMessage(SHOW_PLAY_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_BUFFER_PROGRESS);
		}

		// A seek bar at its end value (1000) is reported as playback complete.
		if (mProgress == 1000 && mOnVideoPlayListener != null) {
			mOnVideoPlayListener.onVideoPlayComplete();
		}
	}

	public void hide() {
		hide(true);
	}

	/**
	 * Does nothing when unanchored, already hidden or already hiding; the refresh and auto-hide
	 * messages are cancelled first so none fire during the fade-out.
	 */
	public void hide(boolean isAnimation) {
		if (mAnchor == null || !mShowing || mIsAnimHiding) {
			return;
		}

		mHandler.removeMessages(FADE_OUT_CONTROLLER);
		mHandler.removeMessages(SHOW_PLAY_PROGRESS);
		mHandler.removeMessages(SHOW_BUFFER_PROGRESS);

		// do some animations
		AnimController.getInstance().scaleOut(mLlPlayMode, 200, 0);
		AnimController.getInstance().scaleOut(mLlVerticalVolume, 200, 0);
		AnimController.getInstance().slideBottomOut(mLlTimeShiftAdjust, 350, 0);
		AnimController.getInstance().slideRightOut(mLlRight, 350, 0);

		if (mHiddenListener != null) {
			mHiddenListener.onHidden();
		}

		// Without animation the root is removed at once; with animation, removal is posted as
		// REMOVE_CONTROLLER when the bottom bar's animation ends, and that message also clears
		// mIsAnimHiding and mShowing.
		if (!isAnimation && mAnchor != null) {
			mAnchor.removeView(mRoot);
			mShowing = false;
		} else {
			Animation upOutAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_up_out);
			Animation bottomOutAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_down_out);
			Animation leftOutAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_left_out);
			bottomOutAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					mIsAnimHiding = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mHandler.sendEmptyMessage(REMOVE_CONTROLLER);
				}
			});
			if (mRlTop != null && mRlTop.isShown()) {
				mRlTop.startAnimation(upOutAni);
			}
			if (mLlBottom != null && mLlBottom.isShown()) {
				mLlBottom.startAnimation(bottomOutAni);
			}
			if (mLlLeft != null && mLlLeft.isShown()) {
				mLlLeft.startAnimation(leftOutAni);
			}
		}
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnClickPauseListener(OnClickPauseListener mOnClickPauseListener) {
		this.mOnClickPauseListener = mOnClickPauseListener;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the controller, so
	 * every scheduled step runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT_CONTROLLER:
				hide();
				break;
			case SHOW_PLAY_PROGRESS:
				updatePlayProgress();
				break;
			case SHOW_BUFFER_PROGRESS:
				updateBufferProgress();
				break;
			case FADE_OUT_VOLUME:
				AnimController.getInstance().fadeOut(mLlVerticalVolume, 350, 0);
				break;
			case REMOVE_CONTROLLER:
				if (mAnchor != null) {
					mAnchor.removeView(mRoot);
					mIsAnimHiding = false;
					mShowing = false;
					LogUtil.i(TAG, "MediaController hide mAnchor.removeView(mRoot)...");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Buffer percent 0..100 is multiplied by ten to fit the bar's 0..1000 scale, e.g. 45% gives a
	 * secondary progress of 450.
	 */
	private void updateBufferProgress() {
		if (mPlayer != null) {
			mCurrentBufferPercentage = mPlayer.getBufferPercentage();
			int percent = mCurrentBufferPercentage;
			if (mScheduleProgress != null) {
				mScheduleProgress.setSecondaryProgress(percent * 10);
			}
		}
	}

	/**
	 * Any value set here is replaced by the player's duration on the next progress refresh.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * Resets positions and play flags for a new video; mIsFirstPlay set to true makes
	 * updatePauseButton show the pause icon unless the user has paused.
	 */
	public void clear() {
		newPosition = 0;
		nowPosition = 0;
		mDuration = 0;
		newPercent = 0;
		mProgress = 0;

		mIsFirstPlay = true;
		mIsVideoPlay = false;
		isPaused = false;
		isVideoPaused = false;
		LogUtil.i(TAG, "Mediacontroller clear mIsVideoPlay = " + mIsVideoPlay);
	}

	/**
	 * Reads the duration and position, updates the bar and labels, then reschedules itself. E.g.
	 * position 125300 of 600000 gives progress 208, and the next tick is queued after 1000 - 300 =
	 * 700 ms so updates land on whole seconds.
	 */
	private void updatePlayProgress() {
		if (mPlayer != null) {
			long duration = mPlayer.getDuration();
			long position = mPlayer.getCurrentPosition();
			mDuration = duration;
			if (mScheduleProgress != null) {
				if (mDuration > 0) {
					int pos = (int) (1000L * position / mDuration);
					mScheduleProgress.setProgress(pos);
				}
			}
			if (mCurrentTime != null) {
				// The current-time label never shows a value past the duration.
				mCurrentTime.setText(StringUtil.generateTime(position > mDuration ? mDuration : position));
			}
			if (mEndTime != null) {
				mEndTime.setText(StringUtil.generateTime(mDuration));
			}

			// The loop stops once the overlay is neither shown nor animating in; hide() also
			// removes any queued tick.
			if (mShowing || mIsAnimShowing) {
				updatePauseButton();

				mHandler.sendEmptyMessageDelayed(SHOW_PLAY_PROGRESS, 1000L - position % 1000L);
			}
		}
	}

	/**
	 * Acts only once the volume view is set. The index is clamped to 0..mMaxVolume (with a maximum
	 * of 15, 18 becomes 15), and FLAG_SHOW_UI also shows the system volume UI.
	 */
	public void setVolume(int index) {
		if (mLlVerticalVolume != null) {
			if (index < 0) {
				index = 0;
			} else if (index > mMaxVolume) {
				index = mMaxVolume;
			}
			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
				if (mVsbVolume != null) {
					mVsbVolume.setProgress(index);
				}
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Play/pause keys act only on the first press, on its down; its up is taken without acting.
		// Held-key repeats fall through to the final branch, which calls show() and passes the event
		// to super.
		if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doPauseResume();
				if (mPauseButton != null) {
					mPauseButton.requestFocus();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePauseButton();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			hide();
			return true;
		} else {
			// Any other key shows the overlay, restarting its timeout, then goes to the normal key
			// dispatch.
			show(DEFAULT_TIMEOUT);
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Shows the pause icon while isPaused is false and the play icon otherwise; on a first play,
	 * isPaused is forced to false unless the user paused.
	 */
	private void updatePauseButton() {
		if (mRoot == null || mPauseButton == null || mPlayer == null) {
			return;
		}
		if (mIsFirstPlay && !isVideoPaused) {
			isPaused = false;
		}

		if (!isPaused) {
			mPauseButton.setImageResource(R.drawable.player_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.player_play);
		}
	}

	/**
	 * Toggles playback only when the user has not paused with the button.
	 */
	public void updatePause() {
		if (mPlayer != null && !isVideoPaused) {
			doPauseResume();
		}
	}

	/**
	 * Pausing stops the position refresh and shows the overlay without refreshing; resuming shows
	 * it with the refresh running again.
	 */
	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isPaused = true;
			mHandler.removeMessages(SHOW_PLAY_PROGRESS);
			show(DEFAULT_TIMEOUT, false);
		} else {
			mPlayer.start();
			isPaused = false;
			show(DEFAULT_TIMEOUT, true);
		}
		updatePauseButton();
	}

	/**
	 * Inflates the default layout the first time it is called, unless setControllerView supplied a
	 * root first.
	 */
	public View getControllerView() {
		if (mRoot == null) {
			mRoot = makeControllerView();
		}
		return mRoot;
	}

	/**
	 * Every callback ignores gestures until mIsVideoPlay is set and a player exists. Horizontal
	 * slides preview a seek and seek at the end; vertical slides change volume.
	 */
	class MySlideListener implements IMediaPlayer.OnSlideListener {

		@Override
		public void onSlideStart(int direction) {
			if (!mIsVideoPlay || mPlayer == null) {
				return;
			}

			switch (direction) {
			case IMediaPlayer.SLIDE_STATE_RIGHT:
			case IMediaPlayer.SLIDE_STATE_LEFT:
				// Horizontal seeking needs the gesture view and is disabled for live streams.
				if (mGestureView == null || isLiveFlag) {
					return;
				}
				if (mLlVerticalVolume != null) {
					mLlVerticalVolume.setVisibility(View.GONE);
					mHandler.removeMessages(FADE_OUT_VOLUME);
				}
				mRlRootGesture.setVisibility(View.VISIBLE);
				// Baseline for the slide; each distance unit moves 1000 ms, so a baseline of 60000
				// and a distance of 15 preview 75000.
				nowPosition = mPlayer.getCurrentPosition();
				if (isShowing()) {
					mHandler.removeMessages(SHOW_PLAY_PROGRESS);
					mHandler.removeMessages(FADE_OUT_CONTROLLER);
				}
				break;
			case IMediaPlayer.SLIDE_STATE_UP:
			case IMediaPlayer.SLIDE_STATE_DOWN:
				if (mLlVerticalVolume != null) {
					mLlVerticalVolume.setVisibility(View.VISIBLE);

					mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					mVsbVolume.setProgress(mCurrentVolume);
					mHandler.removeMessages(FADE_OUT_VOLUME);
					if (isShowing()) {
						mHandler.removeMessages(SHOW_PLAY_PROGRESS);
						mHandler.removeMessages(FADE_OUT_CONTROLLER);
					}
				}
				break;
			}

		}

		@Override
		public void onSlideEnd(int direction, int distance) {
			if (!mIsVideoPlay || mPlayer == null) {
				return;
			}
			switch (direction) {
			case IMediaPlayer.SLIDE_STATE_NONE:
				mHandler.sendEmptyMessage(FADE_OUT_VOLUME);

				if (mRlRootGesture != null) {
					mRlRootGesture.setVisibility(View.GONE);
				}
				show();
				break;

			case IMediaPlayer.SLIDE_STATE_RIGHT:
			case IMediaPlayer.SLIDE_STATE_LEFT:
				if (mGestureView == null || isLiveFlag) {
					return;
				}
				mRlRootGesture.setVisibility(View.GONE);
				// The target comes from the baseline taken at slide start, before nowPosition is
				// refreshed.
				newPosition = nowPosition + distance * 1000;
				nowPosition = mPlayer.getCurrentPosition();
				if (mDuration != 0) {
					// Clamps the target. On a 600000 ms video, 650000 becomes 600000 and then
					// 599000, so the seek lands one second before the end; negative targets become
					// 0. With an unknown duration (0), no seek happens.
					if (newPosition <= 0) {
						newPosition = 0;
					}
					if (newPosition >= mDuration) {
						newPosition = mDuration;
					}
					if (newPosition >= mDuration) {
						newPosition = mDuration - 1000;
					}
					mPlayer.seekTo(newPosition);
					if (mOnVideoPlayListener != null) {
						mIsVideoPlay = false;
						mPlayer.pause();
						mOnVideoPlayListener.onVideoLoading();
					}
				}
				// the refresh and the auto-hide that onSlideStart cancelled run again
				if (isShowing()) {
					show();
				}
				break;
			case IMediaPlayer.SLIDE_STATE_UP:
			case IMediaPlayer.SLIDE_STATE_DOWN:
				if (mLlVerticalVolume != null) {
					if (!isShowing()) {
						// When the overlay is hidden, the volume panel fades after 2000 ms; when
						// it is shown, show() cancels that fade and hide() later scales the panel
						// out.
						mHandler.sendEmptyMessageDelayed(FADE_OUT_VOLUME, 2000);
					} else {
						show();
					}
					mCurrentVolume = mCurrentVolume - distance;
				}
				break;
			}
		}

		@Override
		public void onSliding(int direction, int distance) {
			if (!mIsVideoPlay || mPlayer == null) {
				return;
			}
			switch (direction) {
			case IMediaPlayer.SLIDE_STATE_NONE:
				LogUtil.i(TAG, "SLIDE_STATE_NONE distance = " + distance);
				break;
			case IMediaPlayer.SLIDE_STATE_RIGHT:
				if (mGestureView == null || isLiveFlag) {
					return;
				}
				ivGestureDirection.setBackgroundResource(R.drawable.player_next);

				tvGestureTotal.setText(StringUtil.generateTime(mDuration));

				long rightToPosition = nowPosition + distance * 1000;
				// Falls back to the player's duration when none is known yet.
				mDuration = mDuration == 0 ? mPlayer.getDuration() : mDuration;
				// Right-slide previews are capped at the duration; left-slide labels are not
				// clamped, but the bar is not moved for a negative target.
				if (rightToPosition > mDuration) {
					mCurrentTime.setText(StringUtil.generateTime(mDuration));
					tvGestureCur.setText(StringUtil.generateTime(mDuration));
				} else {
					mCurrentTime.setText(StringUtil.generateTime(rightToPosition));
					tvGestureCur.setText(StringUtil.generateTime(rightToPosition));
				}

				if (mDuration > 0) {
					int pos = (int) (1000L * rightToPosition / mDuration);
					mScheduleProgress.setProgress(pos);
				}
				break;
			case IMediaPlayer.SLIDE_STATE_LEFT:
				if (mGestureView == null || isLiveFlag) {
					return;
				}
				ivGestureDirection.setBackgroundResource(R.drawable.player_previous);
				mDuration = mDuration == 0 ? mPlayer.getDuration() : mDuration;
				tvGestureTotal.setText(StringUtil.generateTime(mDuration));
				long leftToPosition = nowPosition + distance * 1000;
				tvGestureCur.setText(StringUtil.generateTime(leftToPosition));

				mCurrentTime.setText(StringUtil.generateTime(leftToPosition));
				if (mDuration > 0 && leftToPosition >= 0) {
					int pos = (int) (1000L * leftToPosition / mDuration);
					mScheduleProgress.setProgress(pos);
				}
				break;
			case IMediaPlayer.SLIDE_STATE_UP:
				// The new volume is the level read at slide start minus the distance, clamped by
				// setVolume; e.g. 8 with distance -3 gives 11.
				setVolume(mCurrentVolume - distance);
				break;
			case IMediaPlayer.SLIDE_STATE_DOWN:
				setVolume(mCurrentVolume - distance);
				break;
			}
		}
	}

	/**
	 * Live mode turns off progress refresh and horizontal seek gestures.
	 */
	public void setLiveFlag(boolean isLiveFlag) {
		this.isLiveFlag = isLiveFlag;
	}

	/**
	 * While set, show() does nothing and the play/pause button ignores clicks.
	 */
	public void setAdPlaying(boolean isPlaying) {
		isAdPlaying = isPlaying;
	}

	public boolean isAdPlaying() {
		return isAdPlaying;
	}

	public void hideProgressBar() {
		if (mScheduleProgress != null) {
			mScheduleProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void showProgressBar() {
		if (mScheduleProgress != null) {
			mScheduleProgress.setVisibility(View.VISIBLE);
		}
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	/**
	 * Receives isPaused after the click has toggled playback.
	 */
	public interface OnClickPauseListener {
		void onClickPause(boolean paused);
	}
}
