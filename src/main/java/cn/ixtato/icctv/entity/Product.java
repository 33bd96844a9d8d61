package cn.ixtato.icctv.entity;

/**
 * One item of the points mall: its name and the points it costs.
 */
public class Product {

	private String name;

	/**
	 * The cost is a string; parse it before comparing it with a points balance.
	 */
	private String score;

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}

}
