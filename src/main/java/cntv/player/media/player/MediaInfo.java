package cntv.player.media.player;

/**
 * What a player tells of itself.
 */
public class MediaInfo {

	/**
	 * Set by the player that builds the MediaInfo.
	 */
	public String mMediaPlayerName;
}
