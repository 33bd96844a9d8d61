/*
 * Turns the text of an HLS master playlist into quality modes and a media playlist into full
 * segment URLs. getVodPlayModeSparse reads the text line by line, puts each BANDWIDTH entry into a
 * rate tier and resolves the line after it with fitVodModeUrl. The resulting SparseArray is keyed
 * by Const tier values; copyToList flattens it and sortModeList orders the list by rate.
 * getM3U8VideoUrlList separately prefixes each segment line with the playlist's directory.
 */
package cn.ixtato.player.util;

import android.content.Context;
import android.util.SparseArray;

import cn.ixtato.player.R;
import cn.ixtato.player.entity.PlayMode;

import cntv.player.core.util.Utils;
import cntv.player.engine.Const;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayModeUtil {

	public static String fitVodModeUrl(String m3u8Url, String streamUrl) {
		String playUrl = null;

		if (m3u8Url == null || "".equals(m3u8Url.trim())) {
			return playUrl;
		}

		if (!m3u8Url.startsWith("http://") && !m3u8Url.startsWith("https://")) {
			return playUrl;
		}

		String schemeHead = m3u8Url.substring(0, m3u8Url.indexOf(":"));
		String hostPart = m3u8Url.substring(m3u8Url.indexOf("/") + 2);
		int slashIndex = hostPart.indexOf("/");
		if (slashIndex != -1) {
			String domainName = hostPart.substring(0, slashIndex);
			if (streamUrl.startsWith("http://") || streamUrl.startsWith("https://")) {
				playUrl = streamUrl;
			} else if (streamUrl.startsWith("/")) {
				playUrl = schemeHead + "://" + domainName + streamUrl;
			} else {
				playUrl = m3u8Url.substring(0, m3u8Url.lastIndexOf("/")) + "/" + streamUrl;
			}
		}

		return playUrl;
	}

	/**
	 * 获取m3u8文本中的播放码流列表
	 */
	public static SparseArray<PlayMode> getVodPlayModeSparse(Context mContext, String m3u8Url, String m3u8Info) {
		// Any exception in the try, such as a null m3u8Info or a BANDWIDTH line that ends the text
		// and leaves a null URL line, is printed and the modes gathered so far are returned.
		SparseArray<PlayMode> mModeSparse = new SparseArray<PlayMode>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		ByteArrayInputStream bais = null;

		try {
			bais = new ByteArrayInputStream(m3u8Info.getBytes());
			isr = new InputStreamReader(bais);
			br = new BufferedReader(isr);
			String temp = br.readLine();
			while (temp != null) {
				// 码流地址位于 BANDWIDTH 行的下一行
				if (temp.contains("BANDWIDTH")) {
					// Takes the value of the BANDWIDTH attribute, wherever it stands in the list. A
					// line without it throws, and the catch returns the modes found so far.
					String s = temp.split("[:,]BANDWIDTH=")[1].split(",")[0].trim();
					int dSpeed = Utils.strToInt(s);
					// Integer division by 1000 means 1600999 gives 1600 and lands in PD, as does
					// 1200000. Only the first UHD entry is kept; in the other tiers a later entry
					// replaces an earlier one. Each branch that stores a mode reads the next line
					// as its URL, so the loop never examines that line itself.
					if (dSpeed / 1000 > 1600) {
						if (mModeSparse.indexOfKey(Const.PLAYER_MODE_UHD) < 0) {
							PlayMode playModeUHD = new PlayMode();
							playModeUHD.setTitle(mContext.getString(R.string.player_mode_uhd));
							playModeUHD.setPlayUrl(fitVodModeUrl(m3u8Url, br.readLine()));
							playModeUHD.setRate(Const.PLAYER_MODE_UHD);
							mModeSparse.put(Const.PLAYER_MODE_UHD, playModeUHD);
						}
					} else if (dSpeed / 1000 > 900 && dSpeed / 1000 <= 1600) {
						PlayMode playModePD = new PlayMode();
						playModePD.setTitle(mContext.getString(R.string.player_mode_pd));
						playModePD.setPlayUrl(fitVodModeUrl(m3u8Url, br.readLine()));
						playModePD.setRate(Const.PLAYER_MODE_PD);
						mModeSparse.put(Const.PLAYER_MODE_PD, playModePD);
					} else if (dSpeed / 1000 > 600 && dSpeed / 1000 <= 900) {
						PlayMode playModeHD = new PlayMode();
						playModeHD.setTitle(mContext.getString(R.string.player_mode_hd));
						playModeHD.setPlayUrl(fitVodModeUrl(m3u8Url, br.readLine()));
						playModeHD.setRate(Const.PLAYER_MODE_HD);
						mModeSparse.put(Const.PLAYER_MODE_HD, playModeHD);
					} else if (dSpeed / 1000 > 300 && dSpeed / 1000 <= 600) {
						PlayMode playModeSD = new PlayMode();
						playModeSD.setTitle(mContext.getString(R.string.player_mode_sd));
						playModeSD.setPlayUrl(fitVodModeUrl(m3u8Url, br.readLine()));
						playModeSD.setRate(Const.PLAYER_MODE_SD);
						mModeSparse.put(Const.PLAYER_MODE_SD, playModeSD);
					} else if (dSpeed / 1000 <= 300) {
						PlayMode playModeTS = new PlayMode();
						playModeTS.setTitle(mContext.getString(R.string.player_mode_ts));
						playModeTS.setPlayUrl(fitVodModeUrl(m3u8Url, br.readLine()));
						playModeTS.setRate(Const.PLAYER_MODE_TS);
						mModeSparse.put(Const.PLAYER_MODE_TS, playModeTS);
					}
				}

				temp = br.readLine();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mModeSparse;
	}

	/**
	 * 获取 m3u8 中各 ts 分片的完整地址
	 */
	public static List<String> getM3U8VideoUrlList(String m3u8Url, String m3u8UrlInfo) {
		InputStreamReader isr = null;
		BufferedReader br = null;
		ByteArrayInputStream bais = null;
		String playUrl = m3u8Url.substring(0, m3u8Url.lastIndexOf("/") + 1);
		List<String> m3u8UrlList = new ArrayList<String>();

		try {
			bais = new ByteArrayInputStream(m3u8UrlInfo.getBytes());
			isr = new InputStreamReader(bais);
			br = new BufferedReader(isr);
			String temp = br.readLine();
			while (temp != null) {
				// Any line containing ".ts" counts as a segment. A null m3u8UrlInfo is caught and
				// yields an empty list.
				if (temp.contains(".ts")) {
					m3u8UrlList.add(playUrl + temp);
				}

				temp = br.readLine();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return m3u8UrlList;
	}

	/**
	 * 将sparse转化成list
	 */
	public static List<PlayMode> copyToList(SparseArray<PlayMode> sparsePlayModes) {
		List<PlayMode> modeList = new ArrayList<PlayMode>();
		// SparseArray keeps keys sorted, so values come out in ascending key order. For arrays
		// built by getVodPlayModeSparse each key equals its mode's rate.
		for (int i = 0; i < sparsePlayModes.size(); i++) {
			modeList.add(sparsePlayModes.valueAt(i));
		}
		return modeList;
	}
	
	/**
	 * 对模式列表按码率升序排列
	 */
	public static void sortModeList(List<PlayMode> modes){
		// Null or empty lists are left untouched. Collections.sort is stable, so modes with equal
		// rates keep their relative order.
		if(modes == null || modes.size() <= 0)
			return;
		Collections.sort(modes,new Comparator<PlayMode>() {
			@Override
			public int compare(PlayMode lhs, PlayMode rhs) {
				if (lhs.getRate() > rhs.getRate())
					return 1;
				else if (lhs.getRate() < rhs.getRate())
					return -1;
				else
					return 0;

			}
		});
	}
	

}
