/*
 * Shows news items as rows with an optional thumbnail, title, brief and a video marker, and opens
 * the item's detail page on tap while recording a tracking event. The list passed in is held by
 * reference, so changes to it show once the caller notifies the adapter.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.InfoItemEntity;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.view.activity.WebviewActivity;
import cn.ixtato.icctv.view.fragment.GuideFragment;

import java.util.ArrayList;

public class MainInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<InfoItemEntity> datas;

	public MainInfoAdapter(Context c, ArrayList<InfoItemEntity> lists) {
		this.context = c;
		this.datas = lists;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info_main, null);
			// The width is a quarter of the screen less 20 pixels and the height is that width
			// divided by 10 then times 7, so integer division truncates first: on a 1080-pixel
			// screen, 1060/4 = 265 wide and 265/10*7 = 182 tall rather than 185.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((BaseData.getScreenWidth() - 20) / 4, (BaseData.getScreenWidth() - 20) / 4 / 10 * 7);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.img.setLayoutParams(lp);
			vh.program = (TextView) convertView.findViewById(R.id.program);
			vh.video = (ImageView) convertView.findViewById(R.id.video);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final InfoItemEntity item = datas.get(position);

		// An empty or null first image URL hides the whole image area; both branches set
		// visibility because a recycled row may have had the other state.
		if (TextUtils.isEmpty(item.getItemImage().getImgUrl1())) {
			convertView.findViewById(R.id.img_area).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.img_area).setVisibility(View.VISIBLE);
			ImgLoader.dislpayImg(item.getItemImage().getImgUrl1(), vh.img);
		}

		vh.title.setText(item.getItemTitle());
		vh.program.setText(item.getItemBrief());
		// Putting the constant first means a null item type simply hides the video marker.
		if ("video_flag".equals(item.getItemType())) {
			vh.video.setVisibility(View.VISIBLE);
		} else {
			vh.video.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogicUtil.goToLastPage(context, GuideFragment.SKIP_ZX_DETAIL, item.getItemTitle(), item.getDetailUrl(), WebviewActivity.SHARE_LABEL, "资讯_"
						+ item.getItemTitle());
				EventTracker.track(context, item.getItemTitle(), "点击查看", "资讯");
			}

		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView video;
		TextView title;
		TextView program;
	}
}
