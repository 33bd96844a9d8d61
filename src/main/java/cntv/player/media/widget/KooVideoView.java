/*
 * Plays one path at a time on a SurfaceView, through a new AndroidMediaPlayer for each opening. It
 * tracks two states: mCurrentState, what the player has reached, and mTargetState, what the caller
 * asked for. A start, pause or seek asked for while the player prepares is applied once onPrepared
 * fires. Player callbacks update these states and then pass on to the listeners set on this view.
 * Touches become slide gestures reported through OnSlideListener, and a tap that doesn't slide
 * shows or hides the attached controller.
 */
package cntv.player.media.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cntv.player.media.player.AndroidMediaPlayer;
import cntv.player.media.player.IMediaPlayer;

/**
 * The player's video view: plays a path through the system player, tells its listeners, and turns
 * slides on the picture into slide states (right/left seek by seconds, up/down volume by steps);
 * a tap shows or hides the control panel.
 */
public class KooVideoView extends SurfaceView implements CntvPlayerControl {

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/** seconds that a slide across the whole width seeks */
	private static final int SLIDE_SECONDS = 120;

	private String mPath;
	private AndroidMediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/**
	 * The position to seek to once the player is prepared. A value of 0 means no seek is pending,
	 * so asking for position 0 before preparing is not replayed.
	 */
	private long mSeekWhenPrepared;
	/**
	 * The last percent from the buffering callback, reset to 0 on each opening.
	 */
	private int mCurrentBufferPercentage;
	/**
	 * The video size from the size-change callback. While either value is 0, onMeasure keeps the
	 * default size.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Set by the caller through setAdPlaying; this view only reports it back.
	 */
	private boolean mIsAdPlaying;
	private BaseMediaController mMediaController;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private IMediaPlayer.OnSlideListener mOnSlideListener;

	/**
	 * The touch-down point. Move and up events measure their offsets from here, not from the
	 * previous event.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * The direction chosen by the first move past the touch slop. It stays fixed until the next
	 * down event.
	 */
	private int mSlideState = IMediaPlayer.SLIDE_STATE_NONE;

	public KooVideoView(Context context) {
		super(context);
		init();
	}

	public KooVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so that openVideo can attach a surface that was created before the player
				// existed.
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Detached so the player stops drawing into the destroyed surface; the next
				// surfaceCreated attaches the new one.
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED spec, getDefaultSize uses the video size; otherwise it uses the size
		// the parent offers.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// keeps the picture's aspect ratio inside the space given
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares the two aspect ratios by cross-multiplying. For a 1280x720 video in a
			// 1080x1080 space, 1280*1080 > 1080*720, so the height becomes 1080*720/1280 = 607 and
			// the picture fits the width.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setVideoPath(String path) {
		mPath = path;
		// A new path drops any seek still pending from the previous one.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
	}

	private void openVideo() {
		// The previous player is reset and released first, so this view holds one player at a
		// time.
		release();
		mMediaPlayer = new AndroidMediaPlayer();
		mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mCurrentState = STATE_PREPARED;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				// The state is now PREPARED, so seekTo sends the pending position to the player
				// and clears it.
				if (mSeekWhenPrepared != 0) {
					seekTo(mSeekWhenPrepared);
				}
				// A start asked for during preparation only set the target state; it is carried
				// out here.
				if (mTargetState == STATE_PLAYING) {
					start();
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
				mVideoWidth = width;
				mVideoHeight = height;
				requestLayout();
			}
		});
		mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				mCurrentState = STATE_PLAYBACK_COMPLETED;
				// The target changes too, so the view won't play again until start is called.
				mTargetState = STATE_PLAYBACK_COMPLETED;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				mCurrentState = STATE_ERROR;
				mTargetState = STATE_ERROR;
				// The error counts as handled only if a listener exists and returns true;
				// otherwise false goes back to the player.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				mCurrentBufferPercentage = percent;
			}
		});
		mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(IMediaPlayer mp) {
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(mp);
				}
			}
		});
		mCurrentBufferPercentage = 0;
		// If any step here throws, both states become ERROR and the error listener gets
		// MEDIA_ERROR_UNKNOWN with extra 0.
		try {
			mMediaPlayer.setDataSource(mPath);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// Set only after prepareAsync returns, so a failure above doesn't leave the view in
			// PREPARING.
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/** Stops the video and lets the player go; start() opens the same path again. */
	public void stopPlayback() {
		release();
		mTargetState = STATE_IDLE;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Only the reached state changes here; each caller decides the target state itself.
			mCurrentState = STATE_IDLE;
		}
	}

	private boolean isInPlaybackState() {
		// Prepared, playing, paused and completed count as playback states. Calls that need a
		// ready player check this first.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	public void setMediaController(BaseMediaController controller) {
		mMediaController = controller;
		// The controller sets its own info and seek-complete listeners on this view, which
		// replaces any set before. It is then anchored on the parent, or on null when the parent
		// isn't a ViewGroup.
		controller.setMediaPlayer(this);
		controller.setAnchorView(getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On the down event these offsets come from the previous gesture and are not used.
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSlideState = IMediaPlayer.SLIDE_STATE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSlideState == IMediaPlayer.SLIDE_STATE_NONE
					&& Math.max(Math.abs(dx), Math.abs(dy)) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				if (Math.abs(dx) > Math.abs(dy)) {
					mSlideState = dx > 0 ? IMediaPlayer.SLIDE_STATE_RIGHT : IMediaPlayer.SLIDE_STATE_LEFT;
				} else {
					mSlideState = dy < 0 ? IMediaPlayer.SLIDE_STATE_UP : IMediaPlayer.SLIDE_STATE_DOWN;
				}
				// Sent once per gesture, because the state is no longer NONE on later moves.
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlideStart(mSlideState);
				}
			}
			if (mSlideState != IMediaPlayer.SLIDE_STATE_NONE && mOnSlideListener != null) {
				// Sent on every move once a direction is set, including the move that set it. The
				// distance always counts from the down point.
				mOnSlideListener.onSliding(mSlideState, slideDistance(dx, dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			// A slide ends with onSlideEnd and never toggles the controller; only a touch that
			// stayed within the slop does.
			if (mSlideState != IMediaPlayer.SLIDE_STATE_NONE) {
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlideEnd(mSlideState, slideDistance(dx, dy));
				}
			} else if (mMediaController != null) {
				if (mMediaController.isShowing()) {
					mMediaController.hide();
				} else {
					mMediaController.show();
				}
			}
			break;
		}
		// Returning true takes in the whole gesture, so move and up events keep coming.
		return true;
	}

	/** Seconds for a sideways slide, volume steps (down is positive) for an upright one. */
	private int slideDistance(float dx, float dy) {
		if (mSlideState == IMediaPlayer.SLIDE_STATE_RIGHT || mSlideState == IMediaPlayer.SLIDE_STATE_LEFT) {
			// On a 1080 px wide view, a 270 px slide right gives 270*120/1080 = 30 seconds; a
			// slide left gives a negative number. The max with 1 avoids dividing by zero before
			// layout.
			return (int) (dx * SLIDE_SECONDS / Math.max(getWidth(), 1));
		}
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// With a maximum volume of 15 and a height of 600, a 200 px slide down gives 200*15/600 =
		// 5 steps. Fractions are cut toward zero.
		return (int) (dy * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / Math.max(getHeight(), 1));
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		} else if (mMediaPlayer == null && mPath != null) {
			openVideo();
		}
		// Set in every case, so a start asked for during preparation is carried out in onPrepared.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Only a player that is really playing is paused, but the target still becomes PAUSED,
		// which cancels a start waiting for preparation.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public long getDuration() {
		// Returns 0 while preparing, after release and after an error.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long pos) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(pos);
			// A direct seek cancels any pending one.
			mSeekWhenPrepared = 0;
		} else {
			// Before the player is prepared the position is saved, and onPrepared replays it.
			mSeekWhenPrepared = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Returns 0 when there is no player, even though the last percent is still stored.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean isAdPlaying() {
		return mIsAdPlaying;
	}

	public void setAdPlaying(boolean isAdPlaying) {
		mIsAdPlaying = isAdPlaying;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnSlideListener(IMediaPlayer.OnSlideListener l) {
		mOnSlideListener = l;
	}
}
