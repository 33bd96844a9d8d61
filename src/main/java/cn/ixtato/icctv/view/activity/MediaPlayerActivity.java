/*
 * Hosts a player fragment for live or on-demand video. The static start helpers build a VideoInfo
 * and put it, with an optional episode list, into an Intent; onCreate reads them back, adds the
 * player fragment, wires its share and error callbacks, and may attach an episode-selection panel.
 * A static ShareInfo set by startVodVideo is used when the user shares; without one, the share
 * text is built from the current video's title and address. Once a VideoInfo has arrived, a
 * connectivity receiver shows a toast on each network change until onDestroy unregisters it.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.VideoItem;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ShareUtil;
import cn.ixtato.icctv.util.SimpleReceiver;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.fragment.SelectInfoFragment;
import cn.ixtato.player.entity.AdInfo;
import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.fragment.MediaPlayFragment;

import java.util.ArrayList;

/**
 * 播放页（直播、点播）
 * 
 */
public class MediaPlayerActivity extends BaseMediaActivity {

	/**
	 * Filled by setPlayInfo from the current video, falling back to a fixed channel key when the
	 * video has none.
	 */
	private String channelId;
	private String channelUrl;
	/**
	 * Optional episode list read from the "videoEtys" extra; when it is null no selection panel is
	 * added.
	 */
	private ArrayList<VideoInfo> allEtys;
	private RelativeLayout container;
	private MediaPlayFragment mpFrag;
	/**
	 * True when the incoming VideoInfo carries flag 101, the value startLiveVideo sets;
	 * startVodVideo and videoItem2videoInfo use 100.
	 */
	private boolean isLiveFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		Intent comingIntent = getIntent();
		// The extra key matches the one startVideo uses: the VideoInfo class name.
		VideoInfo mediaInfo = (VideoInfo) comingIntent
				.getSerializableExtra(VideoInfo.class.getName());
		allEtys = (ArrayList<VideoInfo>) comingIntent.getSerializableExtra("videoEtys");

		// Without a VideoInfo nothing is set up, not even the network receiver, and the dialog
		// finishes the activity on confirm.
		if (mediaInfo == null) {
			playError("播放错误!");
		} else {
			// addPlayer must run first, because initMediaPlayer, addSelectEpiFrag and setPlayInfo
			// all dereference the mpFrag it creates.
			addPlayer(mediaInfo); // 添加播放器
			initMediaPlayer();
			if (allEtys != null) {
				addSelectEpiFrag(allEtys);
			}

			// 提取常用数据
			isLiveFlag = (mediaInfo.getFlag() == 101);// 是否是直播
			setPlayInfo();
			SimpleReceiver.registerReceiver(this, br, "android.net.conn.CONNECTIVITY_CHANGE");
		}

	}

	/**
	 * Reads the video from the player fragment rather than from the Intent.
	 */
	private VideoInfo getMediaInfo() {
		return mpFrag.getVideoInfo();
	}

	private void initMediaPlayer() {
		container = (RelativeLayout) findViewById(R.id.layout);

		mpFrag.setOnShareListener(new MediaPlayFragment.OnShareListener() {
			@Override
			public void onShare(VideoInfo videoInfo) {
				// Share start and share completion both call updatePause on the player's
				// controller, each guarded against a missing fragment or controller.
				ShareUtil.OnShareStateListener onShareListener = new ShareUtil.OnShareStateListener() {

					@Override
					public void onShareStart() {
						if (mpFrag != null && mpFrag.getMediaController() != null) {
							mpFrag.getMediaController().updatePause();
						}
					}

					@Override
					public void onShareComplete(int type) {
						if (mpFrag != null && mpFrag.getMediaController() != null) {
							mpFrag.getMediaController().updatePause();
						}
					}
				};

				// A ShareInfo supplied through startVodVideo takes priority, and the fallback
				// below is built only when none is set.
				if (mShareInfo != null) {
					ShareUtil.startShare(MediaPlayerActivity.this, mShareInfo, container, onShareListener);
					return;
				}

				// The fallback text is the title, the video address, then a closing phrase and the
				// download-page address in parentheses; for example, title "A" and url "u" give
				// "Au ( " followed by the phrase, the page and " )".
				String sharedTitle = getMediaInfo().getTitle();
				BaseVideoInfo baseInfo = (BaseVideoInfo) getMediaInfo().getBaseInfo();
				String sharedUrl = getRealVideoUrl(getMediaInfo());

				String sharedContent = sharedTitle + sharedUrl + " ( "
						+ getResources().getString(R.string.share_words_ends)
						+ Uris.getUrlNotNull(MediaPlayerActivity.this, Uris.URIS_DOWNLOAD_PAGE)
						+ " )";

				ShareInfo info = new ShareInfo(3, sharedTitle,
						sharedContent, baseInfo.getThumbImgUrl(), sharedUrl, null);
				ShareUtil.startShare(MediaPlayerActivity.this, info, container, onShareListener);

			}
		});

	}

	/**
	 * Prefers the base info's address; if the base info is absent or its address is empty, it
	 * falls back to the HLS URL, which may itself be null.
	 */
	private String getRealVideoUrl(VideoInfo videoInfo) {
		String url = null;
		BaseVideoInfo baseInfo = (BaseVideoInfo) videoInfo.getBaseInfo();

		if (baseInfo != null) {
			url = baseInfo.getVideoAdressUrl();
		}
		if (TextUtils.isEmpty(url)) {
			url = videoInfo.getHlsUrl();
		}
		return url;
	}

	/**
	 * 添加播放器
	 */
	private void addPlayer(VideoInfo mediaInfo) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mpFrag = MediaPlayFragment.newInstance(mediaInfo);
		mpFrag.setOnPlayerListener(new MediaPlayFragment.OnPlayerListener() {

			@Override
			public void onPlayStart() {
			}

			@Override
			public void onPlayError(int errorno, String errorMsg) {
				// Code 407 shows a toast, stops the fragment and closes the activity; 504 shows a
				// blocking dialog that closes it on confirm; any other code shows a network toast
				// and stops playback but keeps the activity open.
				if (407 == errorno) {
					T.show(MediaPlayerActivity.this, "视频异常，播放错误 ！");
					mpFrag.onStop();
					MediaPlayerActivity.this.finish();
				} else if (504 == errorno) {
					playError("播出安排变更，暂时无法提供该时段内容。");
				} else {
					T.show(MediaPlayerActivity.this, "网络异常，请检查网络状况 ！");
					mpFrag.onStop();
				}
			}

			@Override
			public void onPlayComplete() {
				// On completion, closing the activity is left to LogicUtil rather than a direct
				// finish call.
				LogicUtil.finish(MediaPlayerActivity.this);
			}

			@Override
			public void onPlayPauseChanged(boolean flag) {
			}
		});

		// The player goes into the R.id.layout container, the same view initMediaPlayer later
		// passes to ShareUtil.
		ft.add(R.id.layout, mpFrag);
		ft.commit();
	}

	private void setPlayInfo() {
		channelId = getMediaInfo().getChannelId();
		if (channelId == null) {
			channelId = "cctv6";
		}
		channelUrl = "http://serv.video.example/json/zhibo/yangshipindao/ysmc/index.json";
	}

	/**
	 * Not cancelable, so the only way out is the confirm button, which dismisses the dialog and
	 * finishes the activity.
	 */
	private void playError(String error) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(error)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MediaPlayerActivity.this.finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Live entry uses flag 101, time shift on, sharing off, rate 200, the stream address as the
	 * P2P URL, and no episode list.
	 */
	public static void startLiveVideo(Context c, String sharedTitle, String channelId,
			String playerUrl, String m3u8) {
		VideoInfo mediaInfo = new VideoInfo();
		mediaInfo.setPort(false);
		mediaInfo.setFlag(101);
		mediaInfo.setTitle(sharedTitle);
		mediaInfo.setDetailUrl(playerUrl);
		mediaInfo.setChannelId(channelId);
		mediaInfo.setP2pUrl(m3u8);
		AdInfo adInfo = new AdInfo();
		adInfo.setAdMode("ad_mode_over");
		adInfo.setAdProject("cntv_yangshiyuedong");
		mediaInfo.setAdInfo(adInfo);
		mediaInfo.setRate(200);
		mediaInfo.setTimeShift(true);
		mediaInfo.setShared(false);
		startVideo(c, mediaInfo, null);
	}

	private static void startVideo(Context c, VideoInfo vInfo,
			ArrayList<VideoInfo> videoEtys, String... infos) {
		Intent videoIntent = new Intent(c, MediaPlayerActivity.class);
		videoIntent.putExtra(VideoInfo.class.getName(), vInfo);
		// The list extra is added even when videoEtys is null, which onCreate treats as having no
		// episode list.
		videoIntent.putExtra("videoEtys", videoEtys);
		LogicUtil.enter(c, videoIntent, false);
	}

	/**
	 * Static, so it outlives the activity instance; each startVodVideo call overwrites it,
	 * including with null, while startLiveVideo leaves it unchanged.
	 */
	private static ShareInfo mShareInfo;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// to change the orientation
			super.onConfigurationChanged(newConfig);
			// Whenever the configuration reports portrait, the activity requests landscape.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception ex) {
		}
	}

	public static void startVodVideo(Context c, String sharedTitle, String vid,
			BaseVideoInfo baseInfo, ArrayList<VideoInfo> videoEtys, ShareInfo shareInfo) {
		VideoInfo mediaInfo = new VideoInfo();
		mediaInfo.setPort(false);
		mediaInfo.setFlag(100);
		mediaInfo.setTitle(sharedTitle);
		mediaInfo.setVid(vid);
		AdInfo adInfo = new AdInfo();
		adInfo.setAdMode("ad_mode_over");
		adInfo.setAdProject("cntv_yangshiyuedong");
		mediaInfo.setAdInfo(adInfo);
		mediaInfo.setBaseInfo(baseInfo);
		mediaInfo.setShared(true);// 支持分享
		// Sharing is turned off when the base info has no video address; baseInfo must be non-null
		// here.
		if (TextUtils.isEmpty(baseInfo.getVideoAdressUrl())) {
			mediaInfo.setShared(false);// 不支持分享
		}
		mShareInfo = shareInfo;
		startVideo(c, mediaInfo, videoEtys);
	}

	/**
	 * Converts a list item into an on-demand VideoInfo (flag 100) carrying the thumbnail, address,
	 * title and vid; no ad info or share flag is set here.
	 */
	public static VideoInfo videoItem2videoInfo(VideoItem vItem) {
		VideoInfo info = new VideoInfo();
		BaseVideoInfo base = new BaseVideoInfo();
		base.setThumbImgUrl(vItem.getImg());
		base.setVideoAdressUrl(vItem.getUrl());
		info.setBaseInfo(base);
		info.setTitle(vItem.getT());
		info.setPort(false);
		info.setFlag(100);
		info.setVid(vItem.getVid());
		return info;
	}

	private void addSelectEpiFrag(ArrayList<VideoInfo> data) {
		SelectInfoFragment mSelectFrag = SelectInfoFragment.newInstance(data);
		// The selection fragment is handed to the player fragment instead of being added to the
		// activity's own layout.
		mpFrag.addRightInfo(4, mSelectFrag);// 添加节目集
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i("TG", "onDestroy");
		SimpleReceiver.unRegisterReceiver(this, br);
	}

	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The connected or disconnected state comes from the broadcast's own NetworkInfo,
			// while the type name shown comes from the currently active network.
			NetworkInfo info = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = info.getState();
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

			if (state != NetworkInfo.State.CONNECTED) {
				T.show(MediaPlayerActivity.this, "当前无可用网络");
			} else {
				String netType = networkinfo.getTypeName();
				// Mobile gets a localized label and wifi is kept as is; any other type name is
				// shown as reported.
				if ("mobile".equalsIgnoreCase(netType)) {
					netType = "手机流量";
				} else if ("wifi".equalsIgnoreCase(netType)) {
					netType = "wifi";
				}
				T.show(MediaPlayerActivity.this, "当前网络 " + netType);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key is passed to the fragment's volume handler, and the event still continues to
		// the default handling.
		if (mpFrag != null) {
			mpFrag.onKeyDownVolume(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	};

}
