package cntv.player.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cntv.player.media.player.IMediaPlayer;

/**
 * Base of the player's control panels: it holds the player it controls, and follows the player's
 * buffering and seeking to tell the OnVideoPlayListener when the video is loading and when it
 * plays. KooVideoView.setMediaController hands it the player and the view to show on.
 */
public abstract class BaseMediaController extends FrameLayout {

	protected CntvPlayerControl mPlayer;
	protected KooVideoView mVideoView;
	protected OnVideoPlayListener mOnVideoPlayListener;
	/** true while the video plays, false from a seek or a new video until it plays again */
	protected boolean mIsVideoPlay;
	/** true until the current video first plays */
	protected boolean mIsFirstPlay = true;

	public BaseMediaController(Context context) {
		super(context);
	}

	public BaseMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract void setAnchorView(ViewGroup view);

	public abstract boolean isShowing();

	public abstract void show();

	public abstract void hide();

	/**
	 * Loading and play events are tracked only when the player is a KooVideoView; for any other
	 * player no listeners are set.
	 */
	public void setMediaPlayer(CntvPlayerControl player) {
		mPlayer = player;
		if (player instanceof KooVideoView) {
			mVideoView = (KooVideoView) player;
		}
		setPlayerListeners();
	}

	protected void setPlayerListeners() {
		if (mVideoView == null) {
			return;
		}
		// This replaces any info or seek listener set on the view before. KooVideoView keeps only
		// one of each.
		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (mOnVideoPlayListener != null) {
						mOnVideoPlayListener.onVideoLoading();
					}
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					onVideoPlay();
				}
				// The info is always reported as handled.
				return true;
			}
		});
		// A seek pauses the video (mIsVideoPlay false); it plays on where the seek landed.
		mVideoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(IMediaPlayer mp) {
				// A seek that completes while the video already plays does not call start() again.
				if (!mIsVideoPlay) {
					mPlayer.start();
					onVideoPlay();
				}
			}
		});
	}

	/**
	 * Private, so subclasses learn of play only through mIsVideoPlay, mIsFirstPlay and the
	 * listener.
	 */
	private void onVideoPlay() {
		mIsVideoPlay = true;
		mIsFirstPlay = false;
		if (mOnVideoPlayListener != null) {
			mOnVideoPlayListener.onVideoPlay();
		}
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		mOnVideoPlayListener = listener;
	}

	public interface OnVideoPlayListener {
		/** loading, after a seek or while the stream buffers */
		void onVideoLoading();

		/** the video plays */
		void onVideoPlay();

		/** the progress reached the end */
		void onVideoPlayComplete();
	}
}
