/*
 * Turns groups of chat floors into FloorContent views numbered from a total downwards, passing
 * each the shared floor-chosen listener. setAgreeState loads from the local FinalDb the tids this
 * user has agreed with in a topic into agreedTids, which is static and public, so every instance
 * shares it.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.db.WatchChatAgree;
import cn.ixtato.icctv.entity.FloorEntity;
import cn.ixtato.icctv.entity.FloorEntityGroup;
import cn.ixtato.icctv.view.FloorBaseView;
import cn.ixtato.icctv.view.FloorContent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class WatchChatAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FloorEntityGroup> mData;
	private int total;
	FinalDb db;

	private FloorBaseView.OnFloorChosenListener chosenListener;

	ArrayList<FloorEntity> entitys = new ArrayList<FloorEntity>();

	public static List<String> agreedTids;

	public WatchChatAdapter(Context c, ArrayList<FloorEntityGroup> data) {
		this.mContext = c;
		mData = data;
		db = MyApplication.app.Db();

	}

	public void setChosenListener(FloorBaseView.OnFloorChosenListener listener) {
		this.chosenListener = listener;
	}

	/**
	 * A null user or topic id leaves agreedTids untouched, and so does a null query result.
	 * Otherwise the existing list is cleared in place, or created on first use, and refilled with
	 * one tid per stored record.
	 */
	public void setAgreeState(String uid, String topicId) {
		if (uid == null || topicId == null) {
			return;
		}
		// quotes are doubled so the values stay inside the SQL string literals
		List<WatchChatAgree> wca = db.findAllByWhere(WatchChatAgree.class,
				"userId='" + uid.replace("'", "''") + "' AND topicId='" + topicId.replace("'", "''") + "'");
		if (wca != null) {
			if (agreedTids != null) {
				agreedTids.clear();
			} else {
				agreedTids = new ArrayList<String>();
			}
			for (int i = 0; i < wca.size(); i++) {
				agreedTids.add(wca.get(i).getTid());
			}

		}

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FloorEntityGroup entry = mData.get(position);
		// A fresh FloorContent is built on each call and convertView is never reused, so
		// setChosenListener must run before rows are bound for them to get the listener.
		FloorContent c = new FloorContent(mContext, entry, chosenListener);
		// Floors count down from total. For example, with total 50, position 0 is floor 50 and
		// position 49 is floor 1. setTotal must run before binding; the default 0 gives
		// non-positive numbers.
		c.setFloorNum(total - position);
		return c;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
