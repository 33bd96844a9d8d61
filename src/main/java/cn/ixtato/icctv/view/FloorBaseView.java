/*
 * Base for views that show one post in a discussion floor, holding the post, its group and praise
 * state. setStatus ranks the post's author against the group's host and guest lists, and
 * checkPraised looks up the post's pid in WatchChatAdapter's shared list of agreed ids. agreeToDb
 * saves a praise record and adds the pid to that list, so later checkPraised calls return true
 * without reading the database.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.adapter.WatchChatAdapter;
import cn.ixtato.icctv.db.WatchChatAgree;
import cn.ixtato.icctv.entity.FloorEntity;
import cn.ixtato.icctv.entity.FloorEntityGroup;
import cn.ixtato.icctv.util.BaseData;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public abstract class FloorBaseView extends FrameLayout {

	OnFloorChosenListener listener;
	
	FloorEntity entity;

	FloorEntityGroup floorGroup;
	
	boolean isPraised;
	
	int status;
	
	/**
	 * Leaves status unchanged when entity or floorGroup is missing. Otherwise it sets 1 for a host
	 * author, 2 for a guest and 0 for neither; hosts are checked first, so an id in both lists
	 * gives 1.
	 */
	protected void setStatus() {

		if (entity == null || floorGroup == null) {
			return;
		}
		ArrayList<String> hosts = floorGroup.getHosts();
		ArrayList<String> guests = floorGroup.getGuests();
		status = 0;
		if (hosts != null) {
			for (int j = 0; j < hosts.size(); j++) {
				if (hosts.get(j).equals(entity.getAuthorid())) {
					status = 1;
					return;
				}
			}
		}
		if (guests != null) {
			for (int j = 0; j < guests.size(); j++) {
				if (guests.get(j).equals(entity.getAuthorid())) {
					status = 2;
					return;
				}
			}
		}
	}
	
	public FloorBaseView(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Static, so one popup reference is shared by every floor view.
	 */
	static PopupWindow ppw;
	Context context ;

	public interface OnFloorChosenListener {
		public void onFloorSelected(FloorEntity entity);
	}
	
	boolean checkPraised() {

		if (WatchChatAdapter.agreedTids == null || entity == null) {

			isPraised = false;
			return isPraised;
		}

		for (int i = 0; i < WatchChatAdapter.agreedTids.size(); i++) {
			if (WatchChatAdapter.agreedTids.get(i).equals(entity.getPid())) {
				isPraised = true;
				return isPraised;
			}
		}
		isPraised = false;
		return isPraised;

	}
	
	/**
	 * Needs entity and floorGroup set and a user from BaseData; the shared in-memory list is
	 * created on first use.
	 */
	void agreeToDb(){
		FinalDb db = MyApplication.app.Db();
		WatchChatAgree agree = new WatchChatAgree();
		agree.setTid(entity.getPid());
		agree.setTopicId(floorGroup.getTopicId());
		agree.setUserId(BaseData.getUserInfo(context).getUid());
		db.save(agree);
		if (WatchChatAdapter.agreedTids == null)
			WatchChatAdapter.agreedTids = new ArrayList<String>();
		WatchChatAdapter.agreedTids.add(entity.getPid());
	}

}
