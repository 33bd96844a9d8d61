package cn.ixtato.icctv.entity;

/**
 * Paging of a list answer: item count and page count.
 */
public class Page {
	/**
	 * Both values are strings; parse them before doing any arithmetic.
	 */
	private String count;
	private String pageCount;

	public String getCount() {
		return count;
	}

	public String getPageCount() {
		return pageCount;
	}
}
