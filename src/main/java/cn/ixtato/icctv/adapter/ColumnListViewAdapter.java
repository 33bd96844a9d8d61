/*
 * Shows either every column or only the favorites, depending on fragment.isAllType(). Favorite ids
 * are persisted as a string set under "shared_pref_cntv"/"column_favor". setAllList fills allList
 * and derives favorList from the stored ids. notifyDataSetChanged then points list at one of the
 * two on each refresh. A one-character name marks an index header row: it is disabled and shows
 * its letter in upper case. The heart button adds or removes the column in favorsIds and favorList
 * and saves the set; removal needs confirmation in the favorites view only. Tapping any other row
 * opens the column's detail page.
 */
package cn.ixtato.icctv.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.view.activity.WebviewActivity;
import cn.ixtato.icctv.view.fragment.ColumnFragment;
import cn.ixtato.icctv.view.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class ColumnListViewAdapter extends BaseAdapter{
	
	private Context context;
	private List<ColumnEntity> list;
	/**
	 * Held by reference, as passed to setAllList.
	 */
	private List<ColumnEntity> allList;
	private List<ColumnEntity> favorList;
	private AppSharedPreferences apf;
	/**
	 * Loaded once in the constructor, then changed in place and written back after each change.
	 */
	private List<String> favorsIds;
	private ColumnFragment fragment;
	
	public ColumnListViewAdapter(Context mcontext,ColumnFragment columnFragment){
		this.context = mcontext;
		apf = new AppSharedPreferences(context);
		favorsIds = apf.getStringSet("shared_pref_cntv", "column_favor");
		this.fragment = columnFragment;
		// Empty until setAllList runs, so the list shows no rows before that.
		list = new ArrayList<ColumnEntity>();
	}
	
	public List<ColumnEntity> getList() {
		return list;
	}
	
	/**
	 * 用于存储全部栏目类型的列表
	 */
	public void setAllList(List<ColumnEntity> lists) {
		this.allList = lists;
		favorList = new ArrayList<ColumnEntity>();
		// favorList follows the order of the given list; favorites added later are inserted at the
		// front.
		for (ColumnEntity column : lists) {
			if (favorsIds.contains(column.getCid())) {
				favorList.add(column);
			}
		}
		// Shows the full list no matter which mode the fragment is in, until the next
		// notifyDataSetChanged.
		list = allList;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// One-character names are headers and cannot be clicked: "a" is disabled, "ab" is not.
		return list.get(position).getName().length()==1?false:super.isEnabled(position);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ColumnEntity column = list.get(position);
		final String item = column.getName();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_column_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.itemTv=(TextView) convertView.findViewById(R.id.itemTv);
			viewHolder.itemInfo=(TextView) convertView.findViewById(R.id.itemInfo);
			viewHolder.col_img =(ImageView)convertView.findViewById(R.id.columnimage);
			viewHolder.col_favor=(ImageView)convertView.findViewById(R.id.favor);
			viewHolder.indexTv=(TextView) convertView.findViewById(R.id.indexTv);
			viewHolder.itemcolumn=(LinearLayout)convertView.findViewById(R.id.itemcolumn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A header hides the column layout and shows its letter in upper case, so "b" is shown as
		// "B".
		if(item.length()==1){
			viewHolder.itemcolumn.setVisibility(View.GONE);
			viewHolder.indexTv.setVisibility(View.VISIBLE);
			viewHolder.indexTv.setText(item.toUpperCase());
		}else{
			viewHolder.indexTv.setVisibility(View.GONE);
			viewHolder.itemcolumn.setVisibility(View.VISIBLE);
		    viewHolder.itemTv.setText(item);
			viewHolder.itemInfo.setText(""+column.getSummary());
			ImgLoader.dislpayImg(list.get(position).getImage_small(),viewHolder.col_img);
			// Set again on every bind so the handler refers to this row's position and column, not
			// those of a recycled row.
			viewHolder.col_favor.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(final View view) {
					if(favorsIds.contains(list.get(position).getCid())){
							// In the all-types view the removal is immediate and the row stays
							// visible with a gray heart, since no refresh is triggered.
							if(fragment.isAllType()){
								((ImageView) view).setImageResource(R.drawable.button_heart_gray);
								favorsIds.remove(list.get(position).getCid());
								if(favorList.contains(column)){
									favorList.remove(column);
								}
								T.show(context, "已取消收藏栏目 " + column.getName());
                                EventTracker.track(context, item, "取消收藏", "栏目");
							}else{
								new AlertDialog.Builder(context).setTitle("提示").setMessage("您不想收藏此栏目吗？")
								.setPositiveButton("确认",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((ImageView) view).setImageResource(R.drawable.button_heart_gray);
										favorsIds.remove(list.get(position).getCid()); 
										if(favorList.contains(column)){
											favorList.remove(column);
										}
										// The refresh points list at favorList, which no longer
										// holds this column, so the row disappears.
										notifyDataSetChanged();
										apf.saveStringSet("shared_pref_cntv", "column_favor", favorsIds);
										T.show(context, "已取消收藏栏目 " + column.getName());
		                                EventTracker.track(context, item, "取消收藏", "栏目");
									}
								}).setNegativeButton("取消", null).show();
							}
				}else{
					((ImageView) view).setImageResource(R.drawable.button_heart_blue);
					// Reached only when the id is absent, so the set never gets a duplicate.
					favorsIds.add(list.get(position).getCid()); 
					if(!favorList.contains(column)){
						favorList.add(0, column);
					}
					T.show(context, "已收藏栏目 " + column.getName());
                    EventTracker.track(context, item, "收藏", "栏目");
				   } 
				// Runs after every tap; a removal in the favorites view is only made, and saved, by
				// its dialog's OK.
				apf.saveStringSet("shared_pref_cntv", "column_favor", favorsIds);
				}
			});  
			
			// Syncs the heart with favorsIds, because a recycled view still shows the previous
			// row's state.
			if(favorsIds.contains(list.get(position).getCid())){
				 viewHolder.col_favor.setImageResource(R.drawable.button_heart_blue);
				 // setAllList has put every stored favorite in favorList already.
				 if(!favorList.contains(column)){
						favorList.add(0, column);
			     }
			}else{
				 viewHolder.col_favor.setImageResource(R.drawable.button_heart_gray);
			}
			// Headers are skipped here as well as being disabled through isEnabled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String item = column.getName();
					//搜索栏目入口加点击事件埋点
					if(item.length()!=1){
						  EventTracker.track(context, item, "检索", "栏目");
						  //搜索
						  LogicUtil.goToLastPage(context, GuideFragment.SKIP_LM_DETAIL, column.getName(),
									column.getAddress(), WebviewActivity.SHARE_LABEL, "栏目_"
											+ column.getName(), WebviewActivity.TYPE_LM_ICON,
											column.getIcon());			  
					}
					
				}
			});
		} 
		
		// In the favorites view, any row whose cid is not in favorsIds is hidden, header rows
		// included.
		if(!favorsIds.contains(list.get(position).getCid()) && fragment != null && !fragment.isAllType()){
			convertView.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}


	@Override
	public void notifyDataSetChanged() {
		// Runs on every refresh, so switching the fragment's mode takes effect at the next
		// notification.
		if(fragment.isAllType()){
			list = allList;
		}else{
			list = favorList;
		}
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder{
		private TextView itemTv,itemInfo,indexTv;
		private ImageView col_img,col_favor;
		private LinearLayout itemcolumn;
		
	}

}
