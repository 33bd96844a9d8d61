/*
 * Holds one FinalDb row for an interaction the user took part in, as plain fields with getters and
 * setters. The caller fills type, itemID, title and status and stamps date before saving; the
 * class itself has no logic.
 */
package cn.ixtato.icctv.entity;

/**
 * 参与过的互动（FinalDb 中的一行），由 BaseActivity.saveInteractive 保存：
 * 互动页面的类名与打开它时的 itemID、title、status，date 为最近参与的时间（毫秒）
 */
public class Interaction {
	private int id;
	private String type;
	private String itemID;
	private String title;
	private int status;
	private String img_url;
	/**
	 * Milliseconds since the epoch, so it compares with System.currentTimeMillis, not with the
	 * second-based times other entities carry.
	 */
	private long date;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImg_url() {
		return img_url;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
