package cn.ixtato.player.entity;

import java.io.Serializable;

/**
 * The ad that goes with a video: its mode (Const.AD_MODE_*) and the ad project it is booked under.
 */
public class AdInfo implements Serializable {

	private String adMode;
	private String adProject;

	/**
	 * adMode has a setter here but no getter.
	 */
	public void setAdMode(String adMode) {
		this.adMode = adMode;
	}

	public String getAdProject() {
		return adProject;
	}

	/**
	 * adProject replaces Const.PROJECT in the ad call URL.
	 */
	public void setAdProject(String adProject) {
		this.adProject = adProject;
	}
}
