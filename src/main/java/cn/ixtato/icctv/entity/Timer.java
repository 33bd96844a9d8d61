/*
 * Holds one timeline entry's date, channel name and channel code as strings, read and written
 * through plain accessors.
 */
package cn.ixtato.icctv.entity;

public class Timer {

	/*
	 *   "timelines_date": "2014-10-29",
                  "channel_name": "CCTV13",
                  "channel_char": "CCTV13_ci"
	 */

	private String timelines_date;

	private String channel_name;

	private String channel_char;

	public String getTimelines_date() {
		return timelines_date;
	}

	public void setTimelines_date(String timelines_date) {
		this.timelines_date = timelines_date;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getChannel_char() {
		return channel_char;
	}

	public void setChannel_char(String channel_char) {
		this.channel_char = channel_char;
	}

	/**
	 * Prints all three fields in bracketed name=value form; string concatenation writes an unset
	 * field as the text null.
	 */
	@Override
	public String toString() {
		return "Timer [timelines_date=" + timelines_date + ", channel_name="
				+ channel_name + ", channel_char=" + channel_char + "]";
	}
	
	
}
