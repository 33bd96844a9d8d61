/*
 * Holds one lottery activity read-only as the server returns it. endtime is a String of seconds,
 * so parse it before comparing, and ext carries the share and praise settings.
 */
package cn.ixtato.icctv.entity;

/**
 * 抽奖活动
 */
public class Scratch {
	private int status;
	private String subject;
	private String content;
	// 结束时间，秒
	private String endtime;
	private int score;
	private String activityPage;
	private int is_scratch;
	private String scratch_name;
	/**
	 * Read through getInteractiveExt; stays null when the answer has no ext.
	 */
	private InteractiveExt ext;

	public int getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getScore() {
		return score;
	}

	public String getActivityPage() {
		return activityPage;
	}

	public int getIs_scratch() {
		return is_scratch;
	}

	public String getScratch_name() {
		return scratch_name;
	}

	public InteractiveExt getInteractiveExt() {
		return ext;
	}
}
