package cntv.player.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
	public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;
	/**
	 * VIDEO_TRACK_LAGGING is 700, just below the buffering codes 701 and 702, so range checks on
	 * info codes must keep them apart.
	 */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

	/**
	 * MEDIA_ERROR_UNKNOWN and MEDIA_INFO_UNKNOWN are both 1; whether a code is an error or an info
	 * depends on which listener received it.
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	/**
	 * The IO, malformed, unsupported and timed-out errors are negative, so a check for what > 0
	 * skips them.
	 */
	public static final int MEDIA_ERROR_IO = -1004;
	public static final int MEDIA_ERROR_MALFORMED = -1007;
	public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	public static final int MEDIA_ERROR_TIMED_OUT = -110;

	/**
	 * MEDIA_PLAYER_KOO and MEDIA_PLAYER_DEFAULT share the value 300, so a switch on player type
	 * cannot hold case labels for both.
	 */
	public static final int MEDIA_PLAYER_KOO = 300;
	public static final int MEDIA_PLAYER_DEFAULT = 300;
	public static final int MEDIA_PLAYER_SYSTEM = 301;
	public static final int MEDIA_PLAYER_VITAMIO = 302;
	
	
	/**
	 * Slide states run from 400 to 406; LEFT is 402 and RIGHT is 401, so do not infer direction
	 * from numeric order.
	 */
	public static final int SLIDE_STATE_NONE = 400;
	public static final int SLIDE_STATE_LEFT = 402;
	public static final int SLIDE_STATE_RIGHT = 401;
	public static final int SLIDE_STATE_HORIZONTAL = 405;
	public static final int SLIDE_STATE_VERTICAL = 406;
	public static final int SLIDE_STATE_UP = 403;
	public static final int SLIDE_STATE_DOWN = 404;
	
	void setDataSource(String path) throws IOException,IllegalArgumentException, SecurityException, IllegalStateException;

	void prepareAsync() throws IllegalStateException;

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void pause() throws IllegalStateException;
	
	@Deprecated
	void setWakeMode(Context context, int mode);
	
	void setScreenOnWhilePlaying(boolean onWhilePlaying);

	int getVideoWidth();

	int getVideoHeight();
	
	int getVideoSarNum();

	int getVideoSarDen();
	
	float getVideoAspectRatio(); 
	
	boolean isPlaying();

	boolean isPlayable();

	/**
	 * Positions and durations are longs in milliseconds, unlike the int-based platform player.
	 */
	void seekTo(long msec) throws IllegalStateException;

	long getCurrentPosition();

	long getDuration();

	void release();

	void reset();

	void setAudioStreamType(int streamtype);

	@TargetApi(1)
	void setSurface(Surface surface);

	String getDataSource();

	void setOnPreparedListener(OnPreparedListener listener);
	
	interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the IMediaPlayer that is ready for playback
		 */
		void onPrepared(IMediaPlayer mp);
	}
	void setOnCompletionListener(OnCompletionListener listener);
	interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the IMediaPlayer that reached the end of the file
		 */
		void onCompletion(IMediaPlayer mp);
	}

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	interface OnBufferingUpdateListener {

		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	interface OnSeekCompleteListener {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp
		 *            the IMediaPlayer that issued the seek operation
		 */
		void onSeekComplete(IMediaPlayer mp);
	}
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	interface OnVideoSizeChangedListener {
		/**
		 * Called to indicate the video size
		 * 
		 * @param mp
		 *            the IMediaPlayer associated with this callback
		 * @param width
		 *            the width of the video
		 * @param height
		 *            the height of the video
		 */
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sarNum, int sarDen);
	}
	
	void setOnErrorListener(OnErrorListener listener);

	interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the IMediaPlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred:
		 * 
		 *            MEDIA_ERROR_UNKNOWN
		 *            MEDIA_ERROR_SERVER_DIED
		 *            MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK *
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * 
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
	
	void setOnInfoListener(OnInfoListener listener);

	interface OnInfoListener {
		/**
		 * Called to indicate an info or a warning.
		 * 
		 * @param mp
		 *            the IMediaPlayer the info pertains to.
		 * @param what
		 *            the type of info or warning.
		 *            <ul>
		 *            <li>MEDIA_INFO_UNKNOWN
		 *            <li>MEDIA_INFO_VIDEO_TRACK_LAGGING
		 *            <li>MEDIA_INFO_BUFFERING_START
		 *            <li>MEDIA_INFO_BUFFERING_END
		 *            <li>MEDIA_INFO_NOT_SEEKABLE
		 *            <li>MEDIA_INFO_METADATA_UPDATE
		 *            </ul>
		 * @param extra
		 *            an extra code, specific to the info. Typically
		 *            implementation dependant.
		 */
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
	
	/**
	 * Surface, timed text, click and slide listeners have no setter in this interface, so
	 * implementations register them some other way.
	 */
	public interface OnSurfaceListener{
		void onSurfaceCreate();
		void onSurfaceDestroyed();
	}

	MediaInfo getMediaInfo();

	void setKeepInBackground(boolean enable);

	void setDisplay(SurfaceHolder surfaceHolder);

	void setLogEnabled(boolean enabled);

	public interface  OnTimedTextListener {
	  void onTimedText(String text);

	  /**
	   * Carries a rendered subtitle as raw pixels of the given width and height, in addition to
	   * the text form.
	   */
	  void onTimedTextUpdate( byte[] pixels,  int width,  int height);
	}
	
	public interface OnVideoClickListener{
		public void onVideoClick();
    }
	
	public interface OnSlideListener{
		void onSlideStart(int slideState);
		/**
		 * currentState is the slide state at the moment of the callback, while slideState is the
		 * one given at onSlideStart.
		 */
		void onSliding(int slideState,int currentState);
		void onSlideEnd(int slideState,int currentState);
	}
}
