/*
 * Carries the outcome of one scratch draw: a hit flag, a log id, the prize's type, URL and name,
 * and the prize's remaining and total counts. It is a serializable bean with plain accessors and
 * no checks, so every int field reads 0 and every String reads null until set.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;

public class ScratchResult implements Serializable {

	/**
	 * Fixed version id, so instances serialized earlier still deserialize after changes that keep
	 * the fields compatible.
	 */
	private static final long serialVersionUID = 8282616965033286284L;

	/**
	 * Stored as an int, not a boolean; this class puts no limit on its value.
	 */
	private int is_hit;
	private int scratch_logid;
	// 中奖的奖品信息
	private int scratch_type;
	private String scratch_url;
	private String scratch_name;
	// 奖品剩余数和总数
	private int scratch_num;
	private int scratch_total;
	
	public int getIs_hit() {
		return is_hit;
	}
	public void setIs_hit(int is_hit) {
		this.is_hit = is_hit;
	}
	public int getScratch_type() {
		return scratch_type;
	}
	public void setScratch_type(int scratch_type) {
		this.scratch_type = scratch_type;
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
	public int getScratch_num() {
		return scratch_num;
	}
	public void setScratch_num(int scratch_num) {
		this.scratch_num = scratch_num;
	}
	public int getScratch_total() {
		return scratch_total;
	}
	public void setScratch_total(int scratch_total) {
		this.scratch_total = scratch_total;
	}
	public int getScratch_logid() {
		return scratch_logid;
	}
	public void setScratch_logid(int scratch_logid) {
		this.scratch_logid = scratch_logid;
	}
	
	
}
