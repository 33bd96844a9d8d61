/*
 * Represents one choice inside a voting activity. It holds an id, title, image, brief, date,
 * detail link, status and status text, a voted flag, the vote share and count as strings, a
 * display style, and a local boolean. In this class that boolean is changed only by toggleMstatus,
 * while every other field has a plain get/set pair with no validation.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

//聚焦互动  投票选项实体
public class NewVoteOption implements Serializable {
	@Id
	protected int id;//选项id
	protected String subject; //标题
	protected String imgUrl;//图片路径
	protected String brief;//简介
	protected String date;//创建时间
	protected String detailUrl;//详情
	protected int itemStatus;//投票状态
	protected String itemStatusDesc;
	protected int isVote;//用户是否投票
	/**
	 * Vote share and count both default to the string "1", so before a setter runs the getters
	 * return "1" rather than null; because they are strings, callers must parse them for
	 * arithmetic.
	 */
	protected String voteRatio = "1";//投票百分比
	protected String voteNum = "1";//投票数目
	protected int showtype;//展示样式
	protected boolean mstatus;//图片文字点击以后图片是否显示的判断 

	public boolean isMstatus() {
		return mstatus;
	}

	/**
	 * Flips the flag on each call starting from false, so an even number of calls leaves it false
	 * and an odd number leaves it true.
	 */
	public void toggleMstatus() {
		mstatus = !mstatus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVoteRatio() {
		return voteRatio;
	}

	public void setVoteRatio(String voteRatio) {
		this.voteRatio = voteRatio;
	}

	public String getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(String voteNum) {
		this.voteNum = voteNum;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(int itemStatus) {
		this.itemStatus = itemStatus;
	}

	public int getIsVote() {
		return isVote;
	}

	public void setIsVote(int isVote) {
		this.isVote = isVote;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getItemStatusDesc() {
		return itemStatusDesc;
	}

	public void setItemStatusDesc(String itemStatusDesc) {
		this.itemStatusDesc = itemStatusDesc;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}
	
}
