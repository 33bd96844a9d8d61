/*
 * Carries the full description of one column and the channel it belongs to: names, type, logos,
 * photo, website, actor, short name, brief, video album id and a list of Timer entries. Only the
 * implicit no-argument constructor exists, so each value starts as null and is filled through its
 * setter, then read back through the matching getter. toString lists every field and is the only
 * method that does more than get or set one.
 */
package cn.ixtato.icctv.entity;

import java.util.List;

public class ColumnDetail {
    private String channel_name;
    private String column_type;
    private String column_firstletter;
    private String column_logo;
    private String column_photo;
    private String vms_video_album_id;
    private String column_website;
    private String column_actor;
    private String column_name;
    private String channel_id;
    /**
     * The list is held by reference: setTimelines stores the caller's list, and getTimelines
     * returns that same list, so changes made through either side show in this object.
     */
    private List<Timer> timelines;
    private String column_shortname;
    private String column_brief;
    private String channel_logo;
   


    public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getColumn_type() {
        return column_type;
    }


    public void setColumn_type(String column_type) {
        this.column_type = column_type;
    }


    public String getColumn_firstletter() {
        return column_firstletter;
    }
    
    public String getColumn_actor() {
        return column_actor;
    }


    /**
     * The parameter is named actor but fills column_actor.
     */
    public void setColumn_actor(String actor) {
        this.column_actor = actor;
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


    public String getColumn_photo() {
        return column_photo;
    }


    public void setColumn_photo(String column_photo) {
        this.column_photo = column_photo;
    }


    public String getVms_video_album_id() {
        return vms_video_album_id;
    }


    public void setVms_video_album_id(String vms_video_album_id) {
        this.vms_video_album_id = vms_video_album_id;
    }


    public String getColumn_website() {
        return column_website;
    }


    public void setColumn_website(String column_website) {
        this.column_website = column_website;
    }


    public String getColumn_name() {
        return column_name;
    }


    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }


    public String getChannel_id() {
        return channel_id;
    }


    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }


    public List<Timer> getTimelines() {
        return timelines;
    }


    public void setTimelines(List<Timer> timelines) {
        this.timelines = timelines;
    }


    public String getColumn_shortname() {
        return column_shortname;
    }


    public void setColumn_shortname(String column_shortname) {
        this.column_shortname = column_shortname;
    }


    public String getColumn_brief() {
        return column_brief;
    }


    public void setColumn_brief(String column_brief) {
        this.column_brief = column_brief;
    }

   


	public String getChannel_logo() {
		return channel_logo;
	}

	public void setChannel_logo(String channel_logo) {
		this.channel_logo = channel_logo;
	}

	@Override
	public String toString() {
		// The printed type name is ColumnDetaile and column_actor is labelled actor, so searches
		// in printed output must use those labels.
		return "ColumnDetaile [channel_name=" + channel_name + ", column_type="
				+ column_type + ", column_firstletter=" + column_firstletter
				+ ", column_logo=" + column_logo + ", column_photo="
				+ column_photo + ", vms_video_album_id=" + vms_video_album_id
				+ ", column_website=" + column_website + ", actor=" + column_actor
				+ ", column_name=" + column_name + ", channel_id=" + channel_id
				+ ", timelines=" + timelines + ", column_shortname="
				+ column_shortname + ", column_brief=" + column_brief
				+ ", channel_logo=" + channel_logo + "]";
	}

	



   
}
