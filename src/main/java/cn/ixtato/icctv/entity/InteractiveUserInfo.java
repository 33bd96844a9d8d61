/*
 * Holds a prize winner's mailing details (name, phone, address, postcode) read-only, with no
 * checks; absent fields stay null.
 */
package cn.ixtato.icctv.entity;

/**
 * 领奖人的邮寄信息
 */
public class InteractiveUserInfo {
	private String realname;
	private String mobile;
	private String address;
	private String zipcode;

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getZipcode() {
		return zipcode;
	}
}
