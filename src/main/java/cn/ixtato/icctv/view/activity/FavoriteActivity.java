/*
 * Lists stored Interaction rows from finalDb, newest date first, and opens one on tap unless the
 * adapter is in edit mode. With no rows, only the hint text is shown and no adapter or header
 * listeners are set. Otherwise the header edit, over and clear buttons move the adapter between
 * browse and edit states through setShowDelete, setEditing and setFirst. Clear asks for
 * confirmation through showDialogs, and okListener then deletes every row, empties actions,
 * refreshes the list and switches the header to the empty hint.
 */
package cn.ixtato.icctv.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.FavoriteAdapter;
import cn.ixtato.icctv.entity.Interaction;
import cn.ixtato.icctv.entity.Type;

import java.util.List;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<Interaction> actions;
	private ListView listView;
	private FavoriteAdapter adapter;
	private TextView favView;
	private AlertDialog.Builder alert;
	/**
	 * The last dialog built by showDialogs, replaced on each call.
	 */
	private Dialog dialog = null;
	/**
	 * Set by showDialogs and reset to null by either dialog button.
	 */
	private AlertDialog.Builder customBuilder = null;

	@Override
	protected void init() {
		setVisible();
		setType(Type.USER);
		title.setText("参与互动");
		favView = (TextView) findViewById(R.id.fav_tishi);
		actions = finalDb.findAll(Interaction.class, "date DESC"); // 按照时间倒序排列
		edit.setVisibility(View.VISIBLE);
		edit.setTextColor(getResources().getColor(R.color.canyu));
		// In this branch adapter and listView stay null, and the edit button is hidden, so none of
		// the header actions can reach them.
		if (actions == null || actions.isEmpty()) {
			favView.setVisibility(View.VISIBLE);
			edit.setVisibility(View.INVISIBLE);
		} else {
			edit.setOnClickListener(this);
			over.setTextColor(getResources().getColor(R.color.canyu));
			over.setOnClickListener(this);
			clear.setTextColor(getResources().getColor(R.color.canyu));
			clear.setOnClickListener(this);
			alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setCancelable(false);
			listView = (ListView) findViewById(R.id.listView1);
			adapter = new FavoriteAdapter(actions, this, finalDb);
			adapter.setFirst(true);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	protected int getContentView() {

		return R.layout.activity_favorite;
	}

	/**
	 * Hides all three header buttons so edit mode cannot be entered on an empty list, then shows
	 * the hint.
	 */
	public void showEmptyHint() {
		clear.setVisibility(View.INVISIBLE);
		edit.setVisibility(View.INVISIBLE);
		over.setVisibility(View.INVISIBLE);
		favView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.header_clear:
			// Asks for confirmation only when there is an adapter and at least one row, and passes
			// this activity as the dialog context.
			if (adapter != null && actions != null && !actions.isEmpty()) {
				showDialogs("提示", "确定", "取消", "确定要清空么？", this);
			}
			break;
		case R.id.header_edit:
			// While editing is on, onItemClick no longer opens items.
			adapter.setShowDelete(true);
			adapter.setEditing(true);
			clear.setVisibility(View.VISIBLE);
			edit.setVisibility(View.INVISIBLE);
			over.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			break;
		case R.id.header_over:
			adapter.setShowDelete(false);
			// setFirst(false) is done only when leaving edit mode; init sets it to true for the
			// first display.
			adapter.setFirst(false);
			adapter.setEditing(false);
			clear.setVisibility(View.INVISIBLE);
			edit.setVisibility(View.VISIBLE);
			over.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row position; in edit mode the tap only prints the item's image
		// address.
		Interaction interaction = adapter.getItem(arg2);
		System.out.println("图片==" + interaction.getImg_url());
		if (!adapter.isEditing()) {
			turntoActivity(interaction);
		}

	}

	/**
	 * A null title falls back to a default title, a null message falls back to the clear prompt,
	 * and a null label leaves out that button. Whatever the texts, the positive button runs
	 * okListener, so confirming deletes all interactions.
	 */
	public void showDialogs(String title, String positiveButton, String negativeButton, String message,
			final Activity context) {
		try {
			customBuilder = new AlertDialog.Builder(context);
			if (customBuilder != null && title != null) {
				customBuilder.setTitle(title);
			} else if (customBuilder != null) {
				customBuilder.setTitle("提示");
			}

			if (customBuilder != null && message != null) {
				customBuilder.setMessage(message);
			} else {
				customBuilder.setMessage("确定要清空么？");
			}
			// 设置自定义按钮
			if (customBuilder != null && positiveButton != null) {
				customBuilder.setPositiveButton(positiveButton, okListener);
			}
			if (customBuilder != null && negativeButton != null) {
				customBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						customBuilder = null;
					}
				});
			}
			if (customBuilder != null) {
				dialog = customBuilder.create();
			}
			// 弹出提示框之前先将之前的关闭
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter check leaves the database alone in the empty-start case where no adapter was
	 * created; the dialog is dismissed either way.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (adapter != null) {
				finalDb.deleteAll(Interaction.class);
				actions.clear();
				adapter.notifyDataSetChanged();
				showEmptyHint();
			}
			dialog.dismiss();
			customBuilder = null;
		}
	};

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}
}
