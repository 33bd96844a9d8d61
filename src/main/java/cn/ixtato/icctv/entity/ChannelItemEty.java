/*
 * Holds the channel list, where each ChannelItem carries an id, a title, an image, and two stream
 * addresses: a live one and a p2p one.
 */
package cn.ixtato.icctv.entity;

import java.util.List;

/**
 * The channel list (data of cfg channellist_url).
 */
public class ChannelItemEty {
	private List<ChannelItem> items;

	public List<ChannelItem> getItems() {
		return items;
	}

	public static class ChannelItem {
		private String channelId;
		private String title;
		private String channelImg;
		private String liveUrl;
		private String p2pUrl;

		public String getChannelId() {
			return channelId;
		}

		public String getTitle() {
			return title;
		}

		public String getChannelImg() {
			return channelImg;
		}

		public String getLiveUrl() {
			return liveUrl;
		}

		public String getP2pUrl() {
			return p2pUrl;
		}
	}
}
