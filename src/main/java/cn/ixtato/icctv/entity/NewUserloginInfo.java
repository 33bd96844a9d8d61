/*
 * One FinalDb row for the logged-in user. BaseData.saveUserInfo builds it from a UserInfo_2,
 * copying uid, nickname and face, and cleanUserInfo deletes every such row.
 */
package cn.ixtato.icctv.entity;

/**
 * 登录用户（FinalDb 中的一行），由 BaseData 保存
 */
public class NewUserloginInfo {
	private int id;
	/**
	 * Holds UserInfo_2's string uid, separate from the int row id.
	 */
	private String userid;
	private String nickname;
	private String userface;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}
}
