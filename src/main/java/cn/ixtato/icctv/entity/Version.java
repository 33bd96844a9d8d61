/*
 * Holds an update-check answer. Every field is a String, so parse versionsName to an int before
 * comparing it with the installed version code; versionsUpdate equal to "0" allows postponing.
 */
package cn.ixtato.icctv.entity;

/**
 * 版本信息：versionsName 为版本号（整数），versionsNum 为显示的版本名，versionsUpdate 为 "0" 时可暂不升级
 */
public class Version {
	private String versionsName;
	private String versionsinfo;
	private String versionsNum;
	private String versionsUpdate;
	private String versionsUrl;

	public String getVersionsName() {
		return versionsName;
	}

	public String getVersionsinfo() {
		return versionsinfo;
	}

	public String getVersionsNum() {
		return versionsNum;
	}

	public String getVersionsUpdate() {
		return versionsUpdate;
	}

	public String getVersionsUrl() {
		return versionsUrl;
	}
}
