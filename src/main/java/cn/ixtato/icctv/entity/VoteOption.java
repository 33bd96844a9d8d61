/*
 * One vote option, Serializable so it can go into a Bundle; vote_ratio is a whole percentage, so
 * 37 means 37%.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteOption implements Serializable {
	private String id;
	private String subject;
	// 得票百分比
	private int vote_ratio;

	public String getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public int getVote_ratio() {
		return vote_ratio;
	}
}
