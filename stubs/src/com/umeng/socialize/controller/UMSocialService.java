/*
 * Stand-in for the share SDK's service (an outside share service that is not rebuilt here). It
 * keeps what the app hands it (text, media, platforms, listeners); openShare shows the platforms in
 * a plain dialog with the text, and a platform chosen there goes to postShare. Nothing can reach a
 * share platform from this machine, so postShare tells the listeners NOT_SENT.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	/** The code postShare reports: the share did not leave this machine. */
	public static final int NOT_SENT = -1;

	private final SocializeConfig config = new SocializeConfig();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private String shareContent;
	private UMediaObject shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(SnsPostListener listener) {
		listeners.remove(listener);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void openShare(final Activity activity, boolean forceShowSso) {
		final SHARE_MEDIA[] platforms = config.getPlatforms();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].name();
		}
		new AlertDialog.Builder(activity).setTitle(shareContent + "\n" + shareMedia)
				.setItems(names, (dialog, which) -> postShare(activity, platforms[which], null)).show();
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		List<SnsPostListener> all = new ArrayList<SnsPostListener>(listeners);
		if (listener != null) {
			all.add(listener);
		}
		for (SnsPostListener l : all) {
			l.onStart();
		}
		for (SnsPostListener l : all) {
			l.onComplete(platform, NOT_SENT, new SocializeEntity());
		}
	}
}
