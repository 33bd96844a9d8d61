/*
 * One comment on a topic, read-only; addtime is seconds, so multiply by 1000 before
 * DateUtil.timeFormat.
 */
package cn.ixtato.icctv.entity;

/**
 * 话题的一条评论
 */
public class TopicResponceEty {
	private String username;
	private String comment;
	// 发表时间，秒
	private long addtime;

	public String getUsername() {
		return username;
	}

	public String getComment() {
		return comment;
	}

	public long getAddtime() {
		return addtime;
	}
}
