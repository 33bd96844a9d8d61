/*
 * Plain data for one column interaction row, read by ColumnhdAdapter, which hides the overlay for
 * status 0 and multiplies the times by 1000.
 */
package cn.ixtato.icctv.entity;

/**
 * 栏目互动列表的一行；type 为 signup、scratch、vote、answer，
 * status -1 未开始、0 进行中、1 已结束，时间为秒
 */
public class Columnhd {
	private String id;
	private String type;
	private String subject;
	private String imgurl;
	private long starttime;
	private long endtime;
	private int status;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getImgurl() {
		return imgurl;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public int getStatus() {
		return status;
	}
}
