/*
 * Holds the app's endpoint addresses: fixed URLs built as constants, plus configurable ones looked
 * up by key in a map filled from a JSON configuration. initUris parses the text's "data" array
 * into title/url pairs. It keeps those whose title matches one of the listed keys and whose url is
 * non-empty, and records success in a flag that stays true once set. getUrl reads the map as it
 * stands, while getUrlNotNull first reloads the map from the cached configuration file when the
 * key is missing. setParams appends query parameters to any of these addresses.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Uris {

	public static final String SOURCE_CBOX = "2";
	public static final String SOURCE_CNTV = "1";
	public static final String SOURCE_ICCTV = "3";

	/**
	 * Address of the configuration index; getUrlNotNull uses its MD5 as the file name of the
	 * cached copy on disk.
	 */
	public static final String URIS_BASE = "http://cctv.ixtato.cn/json/qita/configv3/index.json";
	
	/**
	 * The constants from here to URIS_GAME_ADDR are titles in the configuration's data array, not
	 * addresses. initUris only stores entries whose title equals one named in its check, and
	 * getUrl and getUrlNotNull use the same strings as lookup keys. Several are non-final, so
	 * reassigning one changes both the title initUris accepts and the key later lookups use.
	 */
	private static final String URIS_LM_DETAILS = "lmdetail";
	public static String URIS_VERSION_UPDATE = "versionupdate_url";
	public static final String URIS_LM_LIST = "lmlist_url";
	public static final String URIS_ZCR_LIST = "zcrlist_url";
	public static final String URIS_ZCR_DETAILS = "zcrdetail_url";
	public static final String URIS_ZX_LIST = "zxlist_url";
	public static final String URIS_COVER_PAGE = "cover_url";
	public static final String URIS_PAGE_LOGIN = "loginpage_url";
	public static final String URIS_HD_LIST = "hdlist_url";
	public static final String URIS_PAGE_MAIN = "idxpage_url";
	public static final String URIS_SHAKE = "scratch_url";
	public static final String URIS_GET_MSG_IN_FLOOR = "cgettree_url";
	public static final String URIS_USER_GET_INFO = "chatuserget_url";
	public static final String URIS_USER_CHANGE_INFO = "chatuserup_url";
	public static final String URIS_CHAT_GET = "chatinfo_url";
	public static final String URIS_CHAT_UP = "cagree_url";
	public static final String URIS_CHAT_REPLY = "cpost_url";
	public static final String URIS_CHAT_GET_USER_BY_ID = "cgetbyuid_url";
	public static String URIS_EDIT_ADDR_INFO = "editaddr_url";
	public static String URIS_FEEDBACK = "feedback_url";
	public static String URIS_DOWNLOAD_PAGE = "share_url";
	public static final String URIS_ZCR_LIST_INFO = "zcrzx_url";
	public static final String URIS_EPG_ADDRESS = "epg_url";
	public static final String URIS_CHANNEL_LIST = "channellist_url";
	public static String URIS_DEF_PRIZE_PERCENT = "dp";
	public static String URIS_BASE_DP = "pvbase_url";
	public static final String URIS_CHAT_GET_HOST_ID = "getguest_url";
	public static String URIS_PAGE_TV_CIRCLE_LIST = "tv_circle_url";
	public static final String URIS_YYY_GET_MSG = "broadcast_url";
	public static String URIS_TV_CIRCLE_TIME_STAMP = "tv_circle_time_stamp_url";
	public static String URIS_TV_SHAKE = "tv_shake_url";
	public static String URIS_GAME_ADDR = "game_upper_url";
	/** 点赞 */
	public static String URIS_URL_PRAISE = "http://cctv.ixtato.cn/api/praise/add";
	
	// 互动（投票、答题、抽奖、话题）的接口
	private static final String URIS_HD = "http://cctv.ixtato.cn/api/";
	/**
	 * These are built once, when the class is initialised, by joining URIS_HD with a path, so they
	 * hold absolute addresses that the configuration map never changes.
	 */
	public static String URIS_VOTE_INFO = URIS_HD + "vote/info";
	public static String URIS_VOTE_COMMIT = URIS_HD + "vote/commit";
	public static String URIS_VOTE_PLAYER = URIS_HD + "vote/player";
	public static String URIS_DT_DETAILS = URIS_HD + "dt/details";
	public static String URIS_DT_SUBMIT = URIS_HD + "dt/submit";
	public static String URIS_CJ_INFO = URIS_HD + "cj/info";
	public static String URIS_CJ = URIS_HD + "cj/draw";
	public static String URIS_CJ_DETAILS = URIS_HD + "cj/details";
	public static String URIS_CJ_REPORT = URIS_HD + "cj/report";
	public static String URIS_NEWCJ_INFO = URIS_HD + "newcj/info";
	public static String URIS_NEWCJ = URIS_HD + "newcj/draw";
	public static String URIS_NEWCJ_SUBMIT = URIS_HD + "newcj/submit";
	/** 后面接 "scratch_"+活动ID */
	public static String URIS_NEWCJ_BROADCAST = URIS_HD + "newcj/broadcast?key=";
	public static String URIS_URL_USERUP = URIS_HD + "user/up";
	public static String URIS_SUBMIT_USER_POSTADDRESS = URIS_HD + "user/postaddress";
	public static String URIS_GET_USER_POSTINFO = URIS_HD + "user/postinfo";
	public static String URIS_TOPIC_DETAILS = URIS_HD + "topic/details";
	public static String URIS_TOPIC_RESPONCE_LIST = URIS_HD + "topic/list";
	public static String URIS_TOPIC_REPLY = URIS_HD + "topic/reply";
	public static final String URIS_USER_NICKNAME = "http://cctv.ixtato.cn/api/user/nickname";
	/**
	 * Not an address: a client identifier string kept alongside the endpoints.
	 */
	public static final String URIS_UC_CLIENT = "icctv_android";
	public static final String URIS_CJ_USER_LIST = "http://cctv.ixtato.cn/api/user/prizes";
	public static final String URIS_VERIFY_CODE = "http://cctv.ixtato.cn/api/reg/verifycode";
	public static final String URIS_SMS_CODE = "http://cctv.ixtato.cn/api/reg/smscode";
	public static final String URIS_URL_PHONEREG = "http://cctv.ixtato.cn/api/reg/mobile";
	public static final String URIS_URL_MARK = "http://cctv.ixtato.cn/";
	public static String URIS_NEWVOTE_INFO = URIS_HD + "newvote/info";
	public static String URIS_NEWVOTE_COMMIT = URIS_HD + "newvote/commit";
	public static String URIS_NEWVOTE_USERUP = URIS_HD + "newvote/userup";
	/** 签到积分 */
	public static String URIS_MONEY = URIS_HD + "money/checkin";
	/** 频道正在播出的栏目，后面接 "&cid="+频道ID */
	public static String URIS_LIVE_COLUMN = URIS_HD + "live/column?";
	// 邮箱注册、报名、栏目详情页、文章赞数的接口
	public static String URIS_ADD_REGISTER = URIS_HD + "reg/email";
	public static String URIS_URL_VERIFY = "http://cctv.ixtato.cn/html/agreement.html";
	public static String URIS_SIGNUP_INFO = URIS_HD + "signup/info";
	public static String URIS_SIGNUP_NUM = URIS_HD + "signup/num";
	public static String URIS_PROGRAM_DETAILS = URIS_HD + "column/details";
	public static String URIS_PROGRAM_LIST_INFO = URIS_HD + "column/articles";
	public static String URIS_VIDEO_LIST = URIS_HD + "column/videos";
	public static String URIS_NEWHD_LIST = URIS_HD + "column/interactions";
	public static String URIS_URL_GETPRAISE = URIS_HD + "praise/get";
	
	
	
	/**
	 * Last list parsed by initUris, including entries whose titles are not stored in urlMap; it is
	 * replaced on each call that gets as far as parsing.
	 */
	private static List<SubUrl> subUrls;
	/**
	 * Returns its argument unchanged, null included, so getUrl passes a missing map value through
	 * as null.
	 */
	public static String bindHosts(String str) {		
		return str;
	}
	
	/**
	 * Appends key/value pairs taken two at a time from params, adding "?" when the url has none
	 * and "&" before every pair except one placed directly after "?". For example, setParams("a",
	 * "x", "1", "y", "2") gives "a?x=1&y=2", and setParams("a?z=0", "x", "1") gives "a?z=0&x=1".
	 * Keys and values are joined as given, without encoding. A null url becomes "", and an odd
	 * number of params throws IllegalArgumentException before anything is appended.
	 */
	public static String setParams(String url, String... params) {
		if (url == null) {
			url = "";
		}
		if (params == null || url == null || params.length == 0) {
			return url;
		}
		if (params.length % 2 == 1) {
			throw new IllegalArgumentException();
		}
		if (!url.endsWith("?") && !url.contains("?")) {
			url += "?";
		}
		int i = 0;
		while (i < params.length) {
			if (!url.endsWith("?")) {
				url += "&";
			}
			url += params[i] + "=" + params[i + 1];
			i += 2;
		}
		return url;
	}
	
	
	/**
	 * Whether any initUris call has succeeded; only refreshFlag writes it.
	 */
	private static boolean isInitFinished;
	/**
	 * Maps a configuration title to its address; created lazily by initUris and cleared at the
	 * start of each parse that yields a non-empty list.
	 */
	private static HashMap<String, String> urlMap ;
	/**
	 * Makes success sticky: once isInitFinished is true it stays true whatever flag is passed, so
	 * a later failed initUris still returns true. Before the first success the result is just
	 * flag.
	 */
	private static boolean refreshFlag(boolean flag){
		if(isInitFinished){
			isInitFinished=true;
		}else{
			isInitFinished=flag;
		}
		return isInitFinished;
	}
	
	public static boolean hasInit(){
		return isInitFinished;
	}
	/**
	 * Returns false for empty text, for a missing or empty data list, or for any exception while
	 * parsing. In the two empty cases the existing map is left untouched, so addresses from an
	 * earlier load stay available. It is synchronized on the class together with getUrl and
	 * getUrlNotNull, so those lookups never run while the map is being rebuilt.
	 */
	public static synchronized boolean initUris(String str){
		if(TextUtils.isEmpty(str)){
			return refreshFlag(false);
		}
		try{
			JSONObject jObject = new JSONObject(str);
			setSubUrls(ParseUtil.parseDataToCollection(jObject, "data", SubUrl.class));
			
			if (getSubUrls() == null ||getSubUrls().size() == 0) return refreshFlag(false);
			if(urlMap == null){
				urlMap = new HashMap<String, String>();
			}
			// Clearing the map means entries dropped from the new configuration disappear instead
			// of lingering from the previous load.
			urlMap.clear();
			int k = 0;
			for (SubUrl url : getSubUrls()) {
				// Only titles named in this list are stored; any other entry in data is ignored,
				// though it stays in subUrls.
				if (URIS_LM_DETAILS.equals(url.getTitle()) || 
						URIS_LM_LIST.equals(url.getTitle()) || 
						URIS_ZCR_LIST.equals(url.getTitle()) ||
						URIS_ZCR_DETAILS.equals(url.getTitle()) || 
						URIS_ZX_LIST.equals(url.getTitle()) ||
						URIS_COVER_PAGE.equals(url.getTitle()) ||
						URIS_SHAKE.equals(url.getTitle()) ||
						URIS_PAGE_MAIN.equals(url.getTitle()) ||
						URIS_PAGE_LOGIN.equals(url.getTitle()) || 
						URIS_HD_LIST.equals(url.getTitle()) ||
						URIS_VERSION_UPDATE.equals(url.getTitle()) ||
						URIS_GET_MSG_IN_FLOOR.equals(url.getTitle()) || 
						URIS_CHAT_GET_USER_BY_ID.equals(url.getTitle()) || 
						URIS_CHAT_UP.equals(url.getTitle()) || 
						URIS_CHAT_REPLY.equals(url.getTitle()) ||
						URIS_USER_CHANGE_INFO.equals(url.getTitle()) || 
						URIS_USER_GET_INFO.equals(url.getTitle()) || 
						URIS_CHAT_GET.equals(url.getTitle()) || 
						URIS_EPG_ADDRESS.equals(url.getTitle()) ||
						URIS_CHANNEL_LIST.equals(url.getTitle()) ||
						URIS_FEEDBACK.equals(url.getTitle()) || 
						URIS_ZCR_LIST_INFO.equals(url.getTitle()) || 
						URIS_CHAT_GET_HOST_ID.equals(url.getTitle()) ||
						URIS_YYY_GET_MSG.equals(url.getTitle()) || 
						URIS_EDIT_ADDR_INFO.equals(url.getTitle()) || 
						URIS_DOWNLOAD_PAGE.equals(url.getTitle()) ||
						URIS_DEF_PRIZE_PERCENT.equals(url.getTitle()) ||
						URIS_BASE_DP.equals(url.getTitle()) ||
						URIS_PAGE_TV_CIRCLE_LIST.equals(url.getTitle()) ||
						URIS_TV_CIRCLE_TIME_STAMP.equals(url.getTitle()) ||
						URIS_TV_SHAKE.equals(url.getTitle()) || 
						URIS_GAME_ADDR.equals(url.getTitle())) {						
					putUrlValue(url,k++);
				}
			}
			
		}catch(Exception e){
			// A parse failure shows up only in the stack trace and the return value, and that
			// value is false only if no earlier call has succeeded.
			e.printStackTrace();
			return refreshFlag(false);
		}
		
		return refreshFlag(true);
	}
	
	/**
	 * Entries with an empty or null url are skipped, so a blank value never enters the map. With
	 * duplicate titles, the last non-empty url wins.
	 */
	private static void putUrlValue(SubUrl url,int k) {
		if (!TextUtils.isEmpty(url.getUrl())) {
			urlMap.put(url.getTitle(), url.getUrl());
		} 
	}
	
	
	
	public static final String TAG = "Uris";
	
	/**
	 * Whenever the key is missing or empty, this re-parses the cached configuration file stored in
	 * the cache directory under the MD5 of URIS_BASE. If the key is still unavailable it returns
	 * "" rather than null, and for a key the configuration lacks the file is re-read on every
	 * call.
	 */
	public static synchronized String getUrlNotNull(Context context,String uri){
		if (urlMap == null || TextUtils.isEmpty(urlMap.get(uri))) {
			initUris(FileUtils.ReadStringFromFile(ConstantUtil.getFileCachePath(context) + "/" + MD5.md5(URIS_BASE)));
		}
		if (urlMap == null ||TextUtils.isEmpty( urlMap.get(uri))) {
			return "";
		}
		return bindHosts(urlMap.get(uri));
	}
	
/**
 * Unlike getUrlNotNull, this never reads the disk: it returns "" only when no map exists yet, and
 * null when the map lacks the key.
 */
public static synchronized String getUrl(String uri){
		
		if (urlMap == null ) {
			return "";
		}
		return bindHosts(urlMap.get(uri));
	}

	public static List<SubUrl> getSubUrls() {
		return subUrls;
	}

	public static void setSubUrls(List<SubUrl> subUrls) {
		Uris.subUrls = subUrls;
	}
	
	
	/**
	 * Holds one title/url pair produced from the configuration's data array by
	 * ParseUtil.parseDataToCollection; it is an inner, non-static class of Uris.
	 */
	public class SubUrl {

		String title;
		String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
