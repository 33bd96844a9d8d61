package cn.ixtato.icctv.entity;

/**
 * One article of a host (itemList of cfg zcrzx_url).
 */
public class InfoBaseEntity {
	/**
	 * This class has no setters; its fields come only from the parsed answer.
	 */
	private String itemTitle;
	private String itemBrief;
	private String detailUrl;

	public String getItemTitle() {
		return itemTitle;
	}

	public String getItemBrief() {
		return itemBrief;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
