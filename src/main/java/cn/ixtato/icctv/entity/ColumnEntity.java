package cn.ixtato.icctv.entity;

/**
 * One column of the A-Z list (data of cfg lmlist_url), also a FinalDb row; a row made
 * from a single letter is that letter's header in the list.
 */
public class ColumnEntity {
	/**
	 * FinalDb takes a field named id as the row key.
	 */
	private int id;
	private String cid;
	private String name;
	private String summary;
	private String image_small;
	private String address;
	private String icon;
	private String pinyin_first;
	private String pinyin_full;
	private String pinyin_short;

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getImage_small() {
		return image_small;
	}

	public String getAddress() {
		return address;
	}

	public String getIcon() {
		return icon;
	}

	public String getPinyin_first() {
		return pinyin_first;
	}

	public String getPinyin_full() {
		return pinyin_full;
	}

	public String getPinyin_short() {
		return pinyin_short;
	}

	public ColumnEntity() {
	}

	/**
	 * Every field except name, cid included, stays null, so code that reads a row as a column must
	 * check for a header first.
	 */
	public ColumnEntity(String name) {
		this.name = name;
	}
}
