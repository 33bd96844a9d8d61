/*
 * Holds one topic's details read-only. isend is an int flag and endtime a String of seconds, so
 * convert endtime, for example with DateUtil.getStrTime, before showing it.
 */
package cn.ixtato.icctv.entity;

/**
 * 话题详情
 */
public class TopicEty {
	private String topictitle;
	private String topiccontent;
	private String topicimage;
	private String topicnum;
	private int isend;
	// 结束时间，秒
	private String endtime;

	public String getTopictitle() {
		return topictitle;
	}

	public String getTopiccontent() {
		return topiccontent;
	}

	public String getTopicimage() {
		return topicimage;
	}

	public String getTopicnum() {
		return topicnum;
	}

	public int getIsend() {
		return isend;
	}

	public String getEndtime() {
		return endtime;
	}
}
