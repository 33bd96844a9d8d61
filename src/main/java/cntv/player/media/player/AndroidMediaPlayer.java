/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. Most calls go straight through to the one
 * MediaPlayer created with this object. Each listener setter wraps the caller's listener, so the
 * callback gets this adapter rather than the raw MediaPlayer. Where the system player has no
 * matching value, fixed answers fill in: a 1/1 sample aspect, always playable, and empty setters.
 * The data source path is kept so it can be read back.
 */
package cntv.player.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The system player type (IMediaPlayer.MEDIA_PLAYER_SYSTEM): IMediaPlayer over android.media.MediaPlayer.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

	/**
	 * Final and created with the adapter. Once release is called it can't be used again, so
	 * playing anew needs a new adapter; KooVideoView makes one for each opening.
	 */
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private String mDataSource;

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		// The path is stored before the call, so getDataSource returns it even when setDataSource
		// throws.
		mDataSource = path;
		mMediaPlayer.setDataSource(path);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		mMediaPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		mMediaPlayer.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		mMediaPlayer.pause();
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		mMediaPlayer.setWakeMode(context, mode);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean onWhilePlaying) {
		mMediaPlayer.setScreenOnWhilePlaying(onWhilePlaying);
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoSarNum() {
		// A fixed 1/1 ratio: pixels are treated as square.
		return 1;
	}

	@Override
	public int getVideoSarDen() {
		return 1;
	}

	@Override
	public float getVideoAspectRatio() {
		int height = getVideoHeight();
		// Width over height, so 1280x720 gives about 1.78. When the height is still 0 the result
		// is 0, not an infinite ratio.
		return height > 0 ? (float) getVideoWidth() / height : 0;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public boolean isPlayable() {
		return true;
	}

	@Override
	public void seekTo(long msec) throws IllegalStateException {
		// MediaPlayer.seekTo takes the millisecond position as an int.
		mMediaPlayer.seekTo((int) msec);
	}

	@Override
	public long getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void reset() {
		mMediaPlayer.reset();
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		mMediaPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	public int getAudioSessionId() {
		// KooVideoView reads the session id through this method, and reports 0 when it has no
		// player.
		return mMediaPlayer.getAudioSessionId();
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		// Each wrapper passes this adapter, not mp, so a listener sees the IMediaPlayer it was
		// registered on.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// The sample aspect arguments are 1 and 1, to match getVideoSarNum and
				// getVideoSarDen.
				listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The listener's result goes back to MediaPlayer. A false result makes MediaPlayer
				// go on and call its completion listener.
				return listener.onError(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public MediaInfo getMediaInfo() {
		// Builds a new MediaInfo on each call, with only the player name filled in.
		MediaInfo info = new MediaInfo();
		info.mMediaPlayerName = "android";
		return info;
	}

	/** The system player has no such setting: it keeps playing in the background anyway. */
	@Override
	public void setKeepInBackground(boolean enable) {
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		mMediaPlayer.setDisplay(surfaceHolder);
	}

	/** The system player has no log switch. */
	@Override
	public void setLogEnabled(boolean enabled) {
	}
}
