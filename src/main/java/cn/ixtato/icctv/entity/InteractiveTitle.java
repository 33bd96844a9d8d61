package cn.ixtato.icctv.entity;

/**
 * One row of the interactive list (data of cfg hdlist_url); times in seconds, status 1 over,
 * -1 not started, mark 1 with prizes.
 */
public class InteractiveTitle {
	private int id;
	private String type;
	private String subject;
	private String content;
	private String imgurl;
	private String appaddress;
	/**
	 * starttime and endtime are seconds; multiply by 1000 before building a Date.
	 */
	private long starttime;
	private long endtime;
	/**
	 * Compare against 1 for over and -1 for not started.
	 */
	private int status;
	/**
	 * A mark of 1 means the interactive has prizes.
	 */
	private int mark;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getAppaddress() {
		return appaddress;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public int getStatus() {
		return status;
	}

	public int getMark() {
		return mark;
	}
}
