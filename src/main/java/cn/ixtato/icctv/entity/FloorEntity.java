/*
 * One chat message with its thread and post ids, author, text, posting time and agree count; only
 * agree has a setter, so it can change after an agree.
 */
package cn.ixtato.icctv.entity;

/**
 * 边看边聊的一条留言
 */
public class FloorEntity {
	private String tid;
	private String pid;
	private String authorid;
	private String author;
	private String message;
	// 发表时间，秒
	private long dateline;
	// 顶的次数
	private int agree;

	public String getTid() {
		return tid;
	}

	public String getPid() {
		return pid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

	public long getDateline() {
		return dateline;
	}

	public int getAgree() {
		return agree;
	}

	public void setAgree(int agree) {
		this.agree = agree;
	}
}
