/*
 * Records one skipped quiz for one user as a FinalDb row; both IDs are strings, and only answerID
 * can be read back.
 */
package cn.ixtato.icctv.entity;

/**
 * 放弃了的答题，保存在FinalDb中
 */
public class UserNotAnswer {
	private int id;
	private String userID;
	private String answerID;

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAnswerID() {
		return answerID;
	}

	public void setAnswerID(String answerID) {
		this.answerID = answerID;
	}
}
