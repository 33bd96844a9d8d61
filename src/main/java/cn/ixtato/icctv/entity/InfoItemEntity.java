package cn.ixtato.icctv.entity;

/**
 * One row of the news list (itemList of cfg zxlist_url and its next pages).
 */
public class InfoItemEntity {
	/**
	 * The image arrives as a nested object, not a plain address.
	 */
	private ItemImage itemImage;
	private String itemTitle;
	private String itemBrief;
	private String itemType;
	private String detailUrl;

	public ItemImage getItemImage() {
		return itemImage;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getItemBrief() {
		return itemBrief;
	}

	public String getItemType() {
		return itemType;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	/**
	 * Only the first image address of the nested object is kept.
	 */
	public static class ItemImage {
		private String imgUrl1;

		public String getImgUrl1() {
			return imgUrl1;
		}
	}
}
