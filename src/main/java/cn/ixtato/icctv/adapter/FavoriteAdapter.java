/*
 * An ArrayAdapter of Interaction rows showing the title and time, backed by the list handed in.
 * setShowDelete and setFirst decide whether the delete key shows and whether it fades in. A delete
 * removes the row from FinalDb and from the adapter, and tells FavoriteActivity once the list is
 * empty.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Interaction;
import cn.ixtato.icctv.view.activity.FavoriteActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 参与过的互动：标题与参与时间；编辑时每行有删除键，删除即从 FinalDb 中去掉该行
 */
public class FavoriteAdapter extends ArrayAdapter<Interaction> {
	private Context context;
	/**
	 * This is the database the rows are removed from when their delete key is pressed.
	 */
	private FinalDb finalDb;
	/** 删除键是否显示 */
	private boolean showDelete;
	/** 还未编辑过：删除键出现时不带渐显 */
	private boolean first;
	/** 编辑中：点一行不打开互动 */
	private boolean editing;
	/**
	 * Includes the year, unlike the pattern used in the column interaction list.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	public FavoriteAdapter(List<Interaction> list, Context context, FinalDb finalDb) {
		super(context, 0, list);
		this.context = context;
		this.finalDb = finalDb;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return editing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false);
		}
		// getDate goes straight into Date, so it must already be in milliseconds.
		final Interaction interaction = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(interaction.getTitle());
		((TextView) convertView.findViewById(R.id.time)).setText(format.format(new Date(interaction.getDate())));
		View delete = convertView.findViewById(R.id.delete);
		delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		// The delete key fades in over 300 ms only when it is shown and first is false; while
		// first is set, it appears at once.
		if (showDelete && !first) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(300);
			delete.startAnimation(fadeIn);
		}
		// A new listener is set on every bind, so a recycled row always deletes the item it
		// currently shows.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is deleted from the database first; the ArrayAdapter remove then drops
				// it from the list and notifies the view.
				finalDb.delete(interaction);
				remove(interaction);
				// context is cast to FavoriteActivity here, so the adapter must be created with
				// that activity, or a ClassCastException follows.
				if (isEmpty()) {
					((FavoriteActivity) context).showEmptyHint();
				}
			}
		});
		return convertView;
	}
}
