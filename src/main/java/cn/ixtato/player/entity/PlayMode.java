package cn.ixtato.player.entity;

/**
 * One rate of a video: its title, the playlist of that rate and the rate (Const.PLAYER_MODE_*).
 */
public class PlayMode {

	private String title;
	private String playUrl;
	/**
	 * The player starts with the last mode whose rate is at most the saved rate.
	 */
	private int rate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
