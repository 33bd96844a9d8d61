/*
 * A FinalDb row recording that a user agreed with a chat message, stored with the user id, the
 * topic id and tid.
 */
package cn.ixtato.icctv.db;

/**
 * 用户在边看边聊中顶过的留言，保存在FinalDb中
 */
public class WatchChatAgree {
	private int id;
	private String userId;
	private String topicId;
	private String tid;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
