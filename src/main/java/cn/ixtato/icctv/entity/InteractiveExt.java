/*
 * Carries the share and praise settings of one interaction, read-only through getters. It is
 * Serializable, so it can go into a Bundle or Intent along with screens that hold it.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;

/**
 * 互动的分享、点赞设置
 */
public class InteractiveExt implements Serializable {
	private String type;
	private String share_content;
	private String share_link;
	private String share_pic;
	private int allow_share;
	private int allow_praise;
	/**
	 * Praise count as received; nothing here changes it.
	 */
	private int praise_num;

	public String getType() {
		return type;
	}

	public String getShare_content() {
		return share_content;
	}

	public String getShare_link() {
		return share_link;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public int getAllow_share() {
		return allow_share;
	}

	public int getAllow_praise() {
		return allow_praise;
	}

	public int getPraise_num() {
		return praise_num;
	}
}
