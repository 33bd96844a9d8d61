package cn.ixtato.icctv.entity;

/**
 * 邮箱注册的结果：errtype 为 "0" 时成功，否则 msg 为原因
 */
public class RegInfo {
	/**
	 * Compare it as the string "0", not as an int.
	 */
	private String errtype;
	private String msg;

	public String getErrtype() {
		return errtype;
	}

	public String getMsg() {
		return msg;
	}
}
