/*
 * One article row holding an id, title, brief, detail address and type, plus the share and praise
 * flags it inherits from AllowSocial.
 */
package cn.ixtato.icctv.entity;

/**
 * 栏目资讯列表的一行
 */
public class ColumnInfo extends AllowSocial {
	private String article_id;
	private String article_title;
	private String article_brief;
	private String detail_url;
	private String type;

	public String getArticle_id() {
		return article_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public String getArticle_brief() {
		return article_brief;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public String getType() {
		return type;
	}
}
