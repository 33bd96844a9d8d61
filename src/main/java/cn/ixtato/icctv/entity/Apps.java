/*
 * Plain holder for an app's name, summary and icon path, where the name and summary start with
 * fixed default strings and the icon path starts as null.
 */
package cn.ixtato.icctv.entity;

public class Apps {
    private String appname="反恐精英Online";
    private String appsummary="《反恐精英Online》";
    
    private String icoinpath;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppsummary() {
		return appsummary;
	}

	public void setAppsummary(String appsummary) {
		this.appsummary = appsummary;
	}

	public String getIcoinpath() {
		return icoinpath;
	}

	public void setIcoinpath(String icoinpath) {
		this.icoinpath = icoinpath;
	}
	
	
}
