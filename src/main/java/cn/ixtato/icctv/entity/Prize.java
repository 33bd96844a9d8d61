package cn.ixtato.icctv.entity;

/**
 * One prize the user won, as the prize list returns it.
 */
public class Prize {

	/**
	 * This class has no setters; its fields come only from the parsed prize list.
	 */
	private int id;

	private String subject;

	private String content;

	public int getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

}
