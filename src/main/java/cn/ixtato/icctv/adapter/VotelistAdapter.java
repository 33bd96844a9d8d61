/*
 * Lists vote options with a selection image each. selects holds one flag per option. canselect of
 * 1 or less clears the others on each pick, while larger values add picks and count them in
 * mcount. images maps the positions now on screen to their image views, so setMcount can copy back
 * selections the screen has undone.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.VoteOption;

import java.util.Arrays;
import java.util.List;

/**
 * 投票选项列表。canselect 为 1 时单选，大于 1 时多选，mcount 是已选的个数。
 */
public class VotelistAdapter extends BaseAdapter {
	private Context context;
	private List<VoteOption> options;
	private int canselect;
	private int mcount;
	/**
	 * The array is sized once in the constructor, so options must not change length afterwards.
	 */
	private boolean[] selects;
	// 显示中的各行的选择框，按位置
	private SparseArray<ImageView> images = new SparseArray<ImageView>();

	public VotelistAdapter(Context context, List<VoteOption> options, int canselect) {
		this.context = context;
		this.options = options;
		this.canselect = canselect;
		selects = new boolean[options.size()];
	}

	public int getMcount() {
		return mcount;
	}

	/** 取消选择时调用：已在界面上取消的选项也不再记为选中 */
	public void setMcount(int mcount) {
		this.mcount = mcount;
		for (int i = 0; i < images.size(); i++) {
			// Selection flags are taken back only for rows on screen; positions scrolled out keep
			// their last stored value.
			selects[images.keyAt(i)] = images.valueAt(i).isSelected();
		}
	}

	/** 选中第index项，单选时取消其他项 */
	public void setIndex(int index) {
		// canselect of 1 or less makes the choice single, so the other flags are cleared;
		// otherwise the pick is counted in mcount.
		if (canselect <= 1) {
			Arrays.fill(selects, false);
		} else {
			mcount++;
		}
		// index must lie within the options, or the array access throws.
		selects[index] = true;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_option, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.optionImageView);
		// A recycled view still carries its old position as a tag, so that entry is dropped before
		// the view is filed under the new one.
		if (image.getTag() != null) {
			images.remove((Integer) image.getTag());
		}
		image.setTag(position);
		image.setSelected(selects[position]);
		images.put(position, image);
		((TextView) convertView.findViewById(R.id.optionText)).setText(options.get(position).getSubject());
		return convertView;
	}
}
