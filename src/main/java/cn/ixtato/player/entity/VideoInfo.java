/*
 * Carries one video to the player as a Serializable, so it fits into fragment arguments.
 * MediaPlayFragment reads flag, vid, p2pUrl, channelId, adInfo, title and shared, and writes
 * hlsUrl back.
 */
package cn.ixtato.player.entity;

import java.io.Serializable;

/**
 * A video handed to the player: on demand (flag Const.VOD, by vid) or live (flag Const.LIVE, by its
 * P2P or stream URL), with its title, ad and the caller's own data (baseInfo).
 */
public class VideoInfo implements Serializable {

	private boolean port;
	/**
	 * Compared with Const.LIVE; any other value is played as on demand.
	 */
	private int flag;
	private String title;
	private String detailUrl;
	private String channelId;
	/**
	 * For live video: a URL starting with Const.P2P_URL_PREFIX can go through P2P, and any other
	 * URL plays as given.
	 */
	private String p2pUrl;
	/**
	 * Without ad info, no ad call is made.
	 */
	private AdInfo adInfo;
	private int rate;
	private boolean timeShift;
	private boolean shared;
	private String vid;
	/**
	 * Must itself be Serializable so that the whole object serializes.
	 */
	private Serializable baseInfo;
	/**
	 * Filled by the player from the vid's play info, then handed to PlayModeUtil along with the
	 * playlist.
	 */
	private String hlsUrl;

	public void setPort(boolean port) {
		this.port = port;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getP2pUrl() {
		return p2pUrl;
	}

	public void setP2pUrl(String p2pUrl) {
		this.p2pUrl = p2pUrl;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setTimeShift(boolean timeShift) {
		this.timeShift = timeShift;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public Serializable getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(Serializable baseInfo) {
		this.baseInfo = baseInfo;
	}

	public String getHlsUrl() {
		return hlsUrl;
	}

	public void setHlsUrl(String hlsUrl) {
		this.hlsUrl = hlsUrl;
	}
}
