/*
 * Describes one voting activity as a serializable bean. It holds the activity's scalars (id,
 * period label, status, participant and selectable counts, title, vote and lottery flags, texts,
 * image and page URLs, start and end timestamps), an InteractiveExt for text, image or video
 * content, and two child lists of NewVoteOption choices and VoteCustomItem entries. Setters store
 * values unchanged and getters return them with no checks or derivation, so an unset field reads
 * as null, 0 or 0L. Java serialization of an instance also needs every object it refers to to be
 * serializable.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;
import java.util.List;

//聚焦互动  增加实体
public class NewVoteInfo implements Serializable{
	/**
	 * Numeric here, whereas VoteInfo keeps its activity id as a String, so code moving data
	 * between the two must convert.
	 */
	protected int id;//活动ID
	protected String periods; //第三期
	protected int status; //活动状态
	protected int joinNum; //参与人数
	protected String activityTitle; //活动标题
	protected int voteType; // 评分方式
	protected int canSelect;// 可投数(进行投票的前置条件)
	protected int isLottery;//是否已中奖
	protected String winnerUrl; //中奖页面跳转URL
	protected String imgUrl;//投票轮播图
	protected String cover;//投票封面
	protected String subject;//主题
	protected String activityPage;//活动页面
	protected String content;//投票详情
	
	/**
	 * The accessors keep the underscore form getVote_display and setVote_display, matching the
	 * field names instead of camel case.
	 */
	protected String vote_display;// 表示所有投票的标语
	protected String unvote_display;// 表示没有投票的标语
	/**
	 * Read and written through getInteractiveExt and setInteractiveExt, whose names do not follow
	 * the field name ext.
	 */
	protected InteractiveExt ext;//文本/图片/视频 字段

	/**
	 * setStartDate and setEndDate take an int, which Java widens into this long, so any value set
	 * through them lies between Integer.MIN_VALUE and Integer.MAX_VALUE (about 2.1 billion).
	 */
	protected long startDate;//开始时间戳
	protected long endDate;//结束时间戳
	/**
	 * setNewvoteitem and setVotecustomitem store the caller's list reference without copying, and
	 * the getters hand back that same list, so a change made through either side is seen by both;
	 * both lists are null until set.
	 */
	protected List<NewVoteOption> newvoteitem;
	protected List<VoteCustomItem> votecustomitem;
	

	public String getVote_display() {
		return vote_display;
	}

	public void setVote_display(String vote_display) {
		this.vote_display = vote_display;
	}

	public String getUnvote_display() {
		return unvote_display;
	}

	public void setUnvote_display(String unvote_display) {
		this.unvote_display = unvote_display;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	public int getCanSelect() {
		return canSelect;
	}

	public void setCanSelect(int canSelect) {
		this.canSelect = canSelect;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}
	
	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}

	public List<NewVoteOption> getNewvoteitem() {
		return newvoteitem;
	}

	public void setNewvoteitem(List<NewVoteOption> newvoteitem) {
		this.newvoteitem = newvoteitem;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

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

	public List<VoteCustomItem> getVotecustomitem() {
		return votecustomitem;
	}

	public void setVotecustomitem(List<VoteCustomItem> votecustomitem) {
		this.votecustomitem = votecustomitem;
	}

	public InteractiveExt getInteractiveExt() {
		return ext;
	}

	public void setInteractiveExt(InteractiveExt ext) {
		this.ext = ext;
	}

}
