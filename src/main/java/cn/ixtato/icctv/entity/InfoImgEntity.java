package cn.ixtato.icctv.entity;

/**
 * One picture of the news carousel (bigImg of cfg zxlist_url).
 */
public class InfoImgEntity {
	/**
	 * This class has no setters; its fields come only from the parsed answer.
	 */
	private String itemImage;
	private String itemTitle;
	private String detailUrl;

	public String getItemImage() {
		return itemImage;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
