package cn.ixtato.icctv.entity;

/**
 * A host's profile (data of cfg zcrdetail_url).
 */
public class HostDetail {
	/**
	 * This class has no setters; its fields come only from the parsed answer.
	 */
	private String name;
	private String summary;
	private String imgurl;

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgurl() {
		return imgurl;
	}
}
