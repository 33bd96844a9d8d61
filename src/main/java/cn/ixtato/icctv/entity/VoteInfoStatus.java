/*
 * Tracks one vote's participation for the current day as a FinalDb row keyed by the vote id.
 * Compare date with DateUtil.getRiQi, which uses the same yyyy-MM-dd form, to tell whether status,
 * num and sn belong to today.
 */
package cn.ixtato.icctv.entity;

/**
 * 新投票的当日参与状态，保存在FinalDb中，id 为投票的 id
 */
public class VoteInfoStatus {
	private int id;
	private int status; // 1 为当日已参与
	private String date; // 参与的日期，如 2014-05-01
	private int num; // 当日已投的选手数
	private String sn; // 抽奖用的 SN

	/**
	 * Set it to the vote's id before saving; there is no getter.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
