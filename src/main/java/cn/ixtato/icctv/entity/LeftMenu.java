package cn.ixtato.icctv.entity;

/**
 * One entry of a side menu: its icon.
 */
public class LeftMenu {
	/**
	 * This is a drawable resource id; it is only written here and has no getter.
	 */
	private int resid;

	public void setResid(int resid) {
		this.resid = resid;
	}
}
