/*
 * Both flags start as empty strings rather than null, and ColumnInfo inherits them with the rest
 * of its fields.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;

/**
 * 文章是否可分享、可点赞（"1" 为可以）
 */
public class AllowSocial implements Serializable {
	private String allow_share = "";
	private String allow_praise = "";

	public String getAllow_share() {
		return allow_share;
	}

	public String getAllow_praise() {
		return allow_praise;
	}

	@Override
	public String toString() {
		return "Allow_social [allow_share=" + allow_share + ", allow_praise=" + allow_praise + "]";
	}
}
