/*
 * Holds the logged-in user's profile as a read-only FinalDb row keyed by uid.
 * BaseData.saveUserInfo deletes all rows before saving, so at most one exists after it.
 */
package cn.ixtato.icctv.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 个人中心页传来的登录用户资料
 */
public class UserInfo_2 {
	/**
	 * Makes the string uid the primary key in place of an int id.
	 */
	@Id
	private String uid;
	private String usernick;
	private String email;
	private String mobile;
	private String addrname;
	private String addrmobile;
	private String userface;

	public String getUid() {
		return uid;
	}

	public String getUsernick() {
		return usernick;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddrname() {
		return addrname;
	}

	public String getAddrmobile() {
		return addrmobile;
	}

	public String getUserface() {
		return userface;
	}
}
