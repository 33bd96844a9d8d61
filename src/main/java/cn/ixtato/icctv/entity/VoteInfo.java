/*
 * Describes one voting activity in a string-based form. The activity id, status, participant
 * count, selectable count, vote flag and start and end times are all strings, while score, vote
 * type and lottery flag are ints. It also holds texts, image and page URLs, an InteractiveExt for
 * text, image or video content, and a list of VoteOption choices. It is a serializable bean whose
 * setters store values unchanged and whose getters return them, so unset fields read as null or 0.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 新聚焦互动
 */
public class VoteInfo implements Serializable {
	/**
	 * Kept as a String, unlike the int id in NewVoteInfo, so numeric comparisons need parsing
	 * first and an empty or non-numeric value can be stored.
	 */
	protected String id;//活动ID
	protected String periods; //第三期
	protected String status; //活动状态
	protected String joinnum; //参与人数
	protected String canselect;// 可投数(进行投票的前置条件)
	/**
	 * One of the few numeric fields here; it reads 0 when never set.
	 */
	protected int score;//活动积分
	/**
	 * Stored as a String; its accessors keep the underscore form getIs_vote and setIs_vote.
	 */
	protected String is_vote;
	protected String imgurl;//投票轮播图
	protected String cover;//投票封面
	protected String subject;//主题
	protected String content;//投票详情
	protected InteractiveExt ext;//文本/图片/视频 字段
	protected String activityTitle; //活动标题
	protected int voteType; // 评分方式
	protected int isLottery;//是否已中奖
	protected String winnerUrl; //中奖页面跳转URL
	protected String activityPage;//活动页面

	/**
	 * Stored as Strings, whereas NewVoteInfo uses long, so callers parse them before any time
	 * comparison.
	 */
	protected String startdate;//开始时间戳
	protected String enddate;//结束时间戳
	/**
	 * setVoteitem keeps the caller's list reference, so later changes to that list show through
	 * getVoteitem; the list is null until set.
	 */
	protected List<VoteOption> voteitem;

	

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public int getVoteType() {
		return voteType;
	}

	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}

	public int getIsLottery() {
		return isLottery;
	}

	public void setIsLottery(int isLottery) {
		this.isLottery = isLottery;
	}

	public String getWinnerUrl() {
		return winnerUrl;
	}

	public void setWinnerUrl(String winnerUrl) {
		this.winnerUrl = winnerUrl;
	}

	public String getActivityPage() {
		return activityPage;
	}

	public void setActivityPage(String activityPage) {
		this.activityPage = activityPage;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJoinnum() {
		return joinnum;
	}

	public void setJoinnum(String joinnum) {
		this.joinnum = joinnum;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCanselect() {
		return canselect;
	}

	public void setCanselect(String canselect) {
		this.canselect = canselect;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_vote() {
		return is_vote;
	}

	public void setIs_vote(String is_vote) {
		this.is_vote = is_vote;
	}

	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public List<VoteOption> getVoteitem() {
		return voteitem;
	}

	public void setVoteitem(List<VoteOption> voteitem) {
		this.voteitem = voteitem;
	}

	/**
	 * Reached as getInteractiveExt and setInteractiveExt rather than by the field name ext.
	 */
	public InteractiveExt getInteractiveExt() {
		return ext;
	}

	public void setInteractiveExt(InteractiveExt ext) {
		this.ext = ext;
	}

}
