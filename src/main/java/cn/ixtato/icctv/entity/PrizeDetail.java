/*
 * Holds a prize's scratch_url and scratch_name strings behind plain accessors; neither field is
 * checked or defaulted, so both read as null until set.
 */
package cn.ixtato.icctv.entity;

public class PrizeDetail {
	
	/**
      "scratch_name": "MP3（4GB）"
	 */
	
	private String scratch_url;
	
	private String scratch_name;

	public String getScratch_url() {
		return scratch_url;
	}

	public void setScratch_url(String scratch_url) {
		this.scratch_url = scratch_url;
	}

	public String getScratch_name() {
		return scratch_name;
	}

	public void setScratch_name(String scratch_name) {
		this.scratch_name = scratch_name;
	}
	
	

}
