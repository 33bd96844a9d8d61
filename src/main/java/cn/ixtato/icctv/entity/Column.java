/*
 * Describes one column by id, name, first letter, logo, video album id and pinyin, through plain
 * getters and setters. The only constructor takes the name, so every other field stays null, or 0
 * for num, until its setter is called.
 */
package cn.ixtato.icctv.entity;

public class Column {
    private int num;
    private String column_id;
    private String column_name;
    private String column_firstletter;
    private String column_logo;
    private String vms_video_album_id;
    /**
     * Unlike the other fields, this one is left out of toString, so it never shows in printed
     * output.
     */
    private String ColumnPinYin;


    public String getColumnPinYin() {
		return ColumnPinYin;
	}
	public void setColumnPinYin(String columnPinYin) {
		ColumnPinYin = columnPinYin;
	}
	/**
	 * There is no no-argument constructor, so each instance needs a name at creation, though that
	 * name may be null.
	 */
	public Column(String column_name) {
		super();
		this.column_name = column_name;
	}

    public int getNum() {
        return num;
    }
    public void setNum(int num) {
        this.num = num;
    }
    public String getColumn_id() {
        return column_id;
    }
    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }
    public String getColumn_name() {
        return column_name;
    }
    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }
    public String getColumn_firstletter() {
        return column_firstletter;
    }
    public void setColumn_firstletter(String column_firstletter) {
        this.column_firstletter = column_firstletter;
    }
    public String getColumn_logo() {
        return column_logo;
    }
    public void setColumn_logo(String column_logo) {
        this.column_logo = column_logo;
    }
    public String getVms_video_album_id() {
        return vms_video_album_id;
    }
    public void setVms_video_album_id(String vms_video_album_id) {
        this.vms_video_album_id = vms_video_album_id;
    }
    @Override
    public String toString() {
        // Prints num, id, name, first letter, logo and album id in declaration order.
        return "Column [num=" + num + ", column_id=" + column_id
                + ", column_name=" + column_name + ", column_firstletter="
                + column_firstletter + ", column_logo=" + column_logo
                + ", vms_video_album_id=" + vms_video_album_id + "]";
    }


    


}
