package cn.ixtato.icctv.entity;

/**
 * One host of the host grid (data of cfg zcrlist_url).
 */
public class NewHost {
	/**
	 * cid and api_id stay strings, exactly as the answer gives them.
	 */
	private String cid;
	private String name;
	private String api_id;
	private String imgurl;

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public String getApi_id() {
		return api_id;
	}

	public String getImgurl() {
		return imgurl;
	}
}
