/*
 * Shows a side list of the videos passed in through the arguments and lets the user switch the
 * video playing. It finds the MediaPlayFragment in the activity's R.id.layout container and marks
 * the video that fragment is playing. A tapped entry is played through the player, and the
 * player's controls are shown on a tap of the current video or while the list scrolls. The first
 * visible row is stored in the arguments on each switch and restored when the view is rebuilt,
 * while the remaining lifecycle overrides only log.
 */
package cn.ixtato.icctv.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.VideoSimpleAdapter;
import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.fragment.MediaPlayFragment;

import java.util.ArrayList;

public class SelectInfoFragment extends cn.ixtato.player.fragment.BaseFragment {
	// 列表
	private ListView lvSelect;
	// 显示的数据
	private ArrayList<VideoInfo> data;
	// 适配器
	private VideoSimpleAdapter mSelectInfoAdapter;
	/**
	 * The player this list drives, looked up in onActivityCreated while still null.
	 */
	protected MediaPlayFragment mMediaFrag;

	/**
	 * The list is stored under videoList for onCreate to read back, and arguments survive fragment
	 * re-creation.
	 */
	public static SelectInfoFragment newInstance(ArrayList<VideoInfo> etys) {
		SelectInfoFragment rFrag = new SelectInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("videoList", etys);
		rFrag.setArguments(args);
		return rFrag;
	}

	@Override
	protected int setContentLayout() {
		return R.layout.right_select_frag;
	}

	@Override
	protected void findViews(View rootView) {
		super.findViews(rootView);
		lvSelect = (ListView) rootView.findViewById(R.id.lv_select);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoInfo e = data.get(position);
				String videoId = e.getVid();
				// 如果是当前播放的视频，返回
				boolean isPlayingVideo = videoId.equals(mMediaFrag
						.getVideoInfo().getVid());
				if ((isPlayingVideo)) {
					mMediaFrag.getMediaController().show();
					return;
				}
				// 记录当前播放视频
				mSelectInfoAdapter.setCurrentVideoId(videoId);
				mSelectInfoAdapter.notifyDataSetChanged();
				// 保存第一个可见索引
				getArguments().putInt("lastPosition",
						lvSelect.getFirstVisiblePosition());

				mMediaFrag.playVideo(e);
			}
		});
		lvSelect.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and coming to rest both show the player controls, while a fling
				// changes nothing.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mMediaFrag.getMediaController().show();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mMediaFrag.getMediaController().show();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the list that newInstance stored.
		data = (ArrayList<VideoInfo>) getArguments().getSerializable(
				"videoList");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("SelectInfoFragment", "RecomInfoFragment onActivityCreated");
		// Needs the player to occupy R.id.layout in the hosting activity, because every later use
		// of mMediaFrag dereferences it.
		if (mMediaFrag == null)
			mMediaFrag = (MediaPlayFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.layout);
		// With no videos no adapter is set, and the restore block below is skipped.
		if (data != null && data.size() > 0) {
			mSelectInfoAdapter = new VideoSimpleAdapter(mContext, data);
			lvSelect.setAdapter(mSelectInfoAdapter);
		}
		if (mSelectInfoAdapter != null) {
			// Marks the video now playing and scrolls to the saved first row. getInt gives 0 when
			// nothing was saved yet.
			mSelectInfoAdapter.setCurrentVideoId(mMediaFrag.getVideoInfo().getVid());
			lvSelect.setSelection(getArguments().getInt("lastPosition"));
			mSelectInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only logs; the view itself comes from the base class.
		Log.i("SelectInfoFragment", "RecomInfoFragment onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("SelectInfoFragment", "RecomInfoFragment onViewCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("SelectInfoFragment", "RecomInfoFragment onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("SelectInfoFragment", "RecomInfoFragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("SelectInfoFragment", "RecomInfoFragment onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("SelectInfoFragment", "RecomInfoFragment onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("SelectInfoFragment", "RecomInfoFragment onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("SelectInfoFragment", "RecomInfoFragment onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("SelectInfoFragment", "RecomInfoFragment onDetach");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("SelectInfoFragment", "RecomInfoFragment onAttach");
	}
}
