/*
 * Holds an award's numeric id and the name and URL of its scratch entry, as plain fields with
 * getters and setters.
 */
package cn.ixtato.icctv.entity;

public class Award {
   private int id;  
   private String scratch_url;
   private String scratch_name;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
