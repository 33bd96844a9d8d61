/*
 * Vote entry extending Item, holding id, title, image, brief, web URL, question, vote count,
 * creation text and an ended flag.
 */
package cn.ixtato.icctv.entity;

public class Interactive extends Item {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6925043949492746525L;
	private int voteid;
	private String votetitle;
	private String voteimage;
	private String votebrief;
	private String weburl;
	private String votequestion;
	private int votenum;
	private String created;
	private boolean isend;

	public int getVoteid() {
		return voteid;
	}
	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}
	public String getVotetitle() {
		return votetitle;
	}
	public void setVotetitle(String votetitle) {
		this.votetitle = votetitle;
	}
	public String getVoteimage() {
		return voteimage;
	}
	public void setVoteimage(String voteimage) {
		this.voteimage = voteimage;
	}
	public String getVotebrief() {
		return votebrief;
	}
	public void setVotebrief(String votebrief) {
		this.votebrief = votebrief;
	}
	public String getVotequestion() {
		return votequestion;
	}
	public void setVotequestion(String votequestion) {
		this.votequestion = votequestion;
	}
	public String getWeburl() {
		return weburl;
	}
	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
	public int getVotenum() {
		return votenum;
	}
	public void setVotenum(int votenum) {
		this.votenum = votenum;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	/**
	 * Returns the primitive flag boxed as a Boolean.
	 */
	public Boolean isEnd() {
		return isend;
	}
	/**
	 * The Boolean argument is unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public void setEnd(Boolean isend) {
		this.isend = isend;
	}

	
}
