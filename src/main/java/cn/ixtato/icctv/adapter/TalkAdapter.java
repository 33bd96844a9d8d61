/*
 * Extends TopicResponceAdapter, starting from an empty list that grows by single comments or whole
 * pages; none of these methods refreshes the view.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;

import cn.ixtato.icctv.entity.TopicResponceEty;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论列表，数据由页面逐页加入。
 */
public class TalkAdapter extends TopicResponceAdapter {

	public TalkAdapter(Context context) {
		super(context, new ArrayList<TopicResponceEty>());
	}

	/** 加在最后 */
	public void setlast(TopicResponceEty ety) {
		data.add(ety);
	}

	public void setdata(List<TopicResponceEty> list) {
		data.addAll(list);
	}

	public void clear() {
		data.clear();
	}
}
