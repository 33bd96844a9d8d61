package cn.ixtato.icctv.entity;

/**
 * One video of a column's video list.
 */
public class VideoItem {
	/**
	 * This class has no setters; its fields come only from the parsed list.
	 */
	private String t;
	private String img;
	private String url;
	private String vid;

	public String getT() {
		return t;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getVid() {
		return vid;
	}
}
