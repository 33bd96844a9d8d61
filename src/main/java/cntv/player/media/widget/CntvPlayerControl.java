/*
 * Declares the playback operations a media controller calls on a player: transport, seeking,
 * position queries and capability checks.
 */
package cntv.player.media.widget;

public interface CntvPlayerControl {
	void start();

	void pause();

	long getDuration();

	long getCurrentPosition();

	void seekTo(long pos);

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	int getAudioSessionId();
	
	boolean isAdPlaying();
}
