/*
 * Compile-time constants for the player: int codes for stream types, time-shift units, ad slots,
 * player modes, play types and errors, plus request URL templates, preference and config keys,
 * cache folder names, log tags, date patterns and aspect ratios. The templates carry brace tokens
 * that match the paired placeholder names defined further down. Utils reads the two cache folder
 * names to build storage paths, and LogUtil prepends URLPRE to every log tag, so a tag of epg
 * appears as cntvmediaepg with no separator.
 */
package cntv.player.engine;

/**
 * Const for player.
 */
public class Const {

	// networkProrocol Type
	public static final int VOD = 100;

	/**
	 * The three stream types take the consecutive codes 100 to 102.
	 */
	public static final int LIVE = 101;

	public static final int VODCACHE = 102;

	// timeShift
	public static final int TIME_SHIFT_FOR_SECOND = 300;

	public static final int TIME_SHIFT_FOR_HOUR = 301;

	public static final int TIME_SHIFT_FOR_DAY = 302;

	// Ad
	public static final int AD_CALL = 500;

	public static final int AD_PAUSE = 501;

	/**
	 * Ad slot codes run 500 to 502, and 501 and 502 are also ERROR_NET_EXCEPTION and
	 * ERROR_TIMEOUT_EXCEPTION, so a bare int only has meaning alongside the group it came from.
	 */
	public static final int AD_AFTER = 502;

	// AdType
	public static final String AD_MODE_OVER = "ad_mode_over";

	public static final String AD_MODE_POINT = "ad_mode_point";

	// String PreURL for AD, VOD, LIVE, LIVE_AND_VOD(may be)
	public static final String PRE_EPG_URL = "http://tv.mediaportal.example/api/epg/info2?d=0&";

	/**
	 * These prefixes end in & or ? so parameters can be appended directly, while PRE_AD_URL is a
	 * complete address.
	 */
	public static final String PRE_VDN_URL = "http://vdn.live.mediaportal.example/api2/live.do?client=androidapp&";

	public static final String PRE_AD_URL = "http://www.mediaportal.example/nettv/adp/online/adlist_android.js";

	public static final String PRE_VOD_URL = "http://vdn.apps.mediaportal.example/api/getHttpVideoInfo.do?";

	// ad url
	public static final String AD_VOD_CALL_URL1 = "http://pubads.g.doubleclick.net/gampad/adx?"
			+ "iu=/NETWORK_CODE/{project}/APHONE_DIANBO_QIANTIE_1" + "&sz=7x1"
			+ "&c={random}"
			+ "&m=text/plain";

	/**
	 * Every ad template embeds the {project} and {random} tokens, which equal PROJECT and RANDOM
	 * below and must be replaced before the request is sent.
	 */
	public static final String AD_VOD_CALL_URL2 = "http://pubads.g.doubleclick.net/gampad/adx?"
			+ "iu=/NETWORK_CODE/{project}/APHONE_DIANBO_QIANTIE_2" + "&sz=7x2"
			+ "&c={random}"
			+ "&m=text/plain";

	public static final String AD_VOD_PAUSE_URL =
			"http://pubads.g.doubleclick.net/gampad/adx?"
					+ "iu=/NETWORK_CODE/{project}/APHONE_DIANBO_ZANTING"
					+ "&sz=1x1"
					+ "&c={random}"
					+ "&m=text/plain";

	/**
	 * Live templates also carry {channel} as the value of a channelid parameter, with %3D being
	 * the URL-encoded equals sign.
	 */
	public static final String AD_LIVE_CALL_URL1 = "http://pubads.g.doubleclick.net/gampad/adx?"
			+ "iu=/NETWORK_CODE/{project}/APHONE_ZHIBO_QIANTIE_1" + "&sz=7x1"
			+ "&c={random}"
			+ "&t=channelid%3D{channel}" + "&m=text/plain";

	public static final String AD_LIVE_CALL_URL2 =
			"http://pubads.g.doubleclick.net/gampad/adx?"
					+ "iu=/NETWORK_CODE/{project}/APHONE_ZHIBO_QIANTIE_2" + "&sz=7x2"
					+ "&c={random}"
					+ "&t=channelid%3D{channel}"
					+ "&m=text/plain";

	public static final String AD_LIVE_PAUSE_URL =
			"http://pubads.g.doubleclick.net/gampad/adx?"
					+ "iu=/NETWORK_CODE/{project}/APHONE_ZHIBO_ZANTING"
					+ "&sz=1x1"
					+ "&c={random}"
					+ "&t=channelid%3D{channel}"
					+ "&m=text/plain";

	public static final String AD_LAUNCHER_URL = "http://pubads.g.doubleclick.net/gampad/adx?"
			+ "iu=/NETWORK_CODE/{project}/APHONE_QIDONGYE"
			+ "&sz=1x1"
			+ "&c={random}"
			+ "&m=text/plain";

	// key for SharePreferences
	public static final String SHAR_PREF_KEY_CONFIG = "key_config";

	/**
	 * Keys under which values are stored in SharedPreferences.
	 */
	public static final String SHAR_PREF_KEY_LIVE_POLICY = "key_live_policy";

	public static final String SHAR_PREF_KEY_AD = "key_ad";

	// key for g_config
	public static final String KEY_CHAN_URL = "zhibo_index";

	/**
	 * Config lookups match on these exact strings, which differ from the constant names, so
	 * changing a value changes which config field is read.
	 */
	public static final String KEY_VOD_URL = "dianbo_url";

	public static final String KEY_LIVING_URL = "living_url";

	public static final String KEY_AD_URL = "adandroid_url";

	public static final String KEY_EPG_URL = "sjepg_url";

	public static final String KEY_VDN_URL = "zbvdn_url";

	public static final String KEY_VOD_CATE = "dianbo_index";

	public static final String KEY_VOD_DETAIL = "vset_url";

	public static final String KEY_VLIST_URL = "vlist_url";

	public static final String KEY_AUTOIMG_URL = "autoimg_url";

	public static final String KEY_RECOM_URL = "lanmu_url";

	// Player Urls
	public static final String LIVE_POLICY_PATH = "http://player.mediaportal.example/liveconfig/live.app";

	/**
	 * Stream address prefix that uses the pa scheme instead of http.
	 */
	public static final String P2P_URL_PREFIX = "pa://cctv_p2p_hd";

	// Player mode
	public static final int PLAYER_MODE_AUTO = 205;

	/**
	 * All six mode values are distinct, so any of them can serve as a switch case.
	 */
	public static final int PLAYER_MODE_UHD = 2000;

	public static final int PLAYER_MODE_PD = 1200;

	public static final int PLAYER_MODE_HD = 850;

	public static final int PLAYER_MODE_SD = 450;

	public static final int PLAYER_MODE_TS = 200;

	// Open / close state
	public static final int OPEN = 1;

	public static final int CLOSE = 0;

	// Config url and caching dirs
	public static final String BASE_PATH = "http://serv.mediaportal.example/json/qita/yidongzhupeizhi/index.json";

	/**
	 * Folder that Utils.getCachePath creates under the app's external cache directory.
	 */
	public static final String CACHE_PATH_NAME = "cntvplay";

	/**
	 * Folder that Utils.getCacheVideoPath creates under public Downloads, holding one subfolder
	 * per catalog id.
	 */
	public static final String CACHE_VIDEO_PATH_NAME = "cntvvideo";

	// Ad policy
	public static final String AD_CNTV_YUEDONG = "cntv_yangshiyuedong";

	public static final String AD_CNTV_TIYU = "cntv_yangshitiyu";

	// Play type for Auto-Play
	public static final int PLAY_TYPE_PORT = 1;

	public static final int PLAY_TYPE_LAND = 2;

	public static final int PLAY_TYPE_RBC = 3;

	// Tag name for log.
	public static final String TAG_CHAN = "channel";

	public static final String TAG_RECO = "recommend";

	public static final String TAG_EPG = "epg";

	public static final String TAG_BEST = "bestSelect";

	public static final String TAG_DETA = "detail";

	public static final String TAG_EPI = "epiSelect";

	public static final String TAG_NULL = "defalut_tag";

	// key for url replace
	public static final String PROJECT = "{project}";

	/**
	 * Each placeholder comes in two forms: the braced token as it appears in the URL templates,
	 * and the same name without braces, for example {project} and project.
	 */
	public static final String PROJECT_ = "project";

	public static final String CATALOG = "{catalog}";

	public static final String CATALOG_ = "catalog";

	public static final String VIDEOID = "{videoid}";

	public static final String VIDEOID_ = "videoid";

	public static final String VIDEOSETID = "{videosetid}";

	public static final String VIDEOSETID_ = "videosetid";

	public static final String DURATION = "{duration}";

	public static final String DURATION_ = "duration";

	public static final String CHANNEL = "{channel}";

	public static final String CHANNEL_ = "channel";

	public static final String RANDOM = "{random}";

	public static final String RANDOM_ = "random";

	// db name
	public static final String DB_NAME = "cntvPlayDb.db";

	// defaulte aspect ratio
	public static final float ASPECT_RATIO_LARGE = 16.0f / 9.0f;

	/**
	 * Width over height: 16/9 is about 1.778 and 4/3 about 1.333.
	 */
	public static final float ASPECT_RATIO_SMALL = 4.0f / 3.0f;

	// date type
	public static final String DATE_TYPE_Y_M_DHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * SimpleDateFormat-style patterns in which HH is the 24-hour clock; yyyyMMdd yields eight
	 * digits with no separators.
	 */
	public static final String DATE_TYPE_YMD = "yyyyMMdd";
	
	public static final String DATE_TYPE_YMDHMS = "yyyyMMdd HH:mm:ss";

	// urlPrefix
	public static final String URLPRE = "cntvmedia";

	// error code
	public static final int ERROR_PATH_NULL = 400;

	public static final int ERROR_PLAY = 407;

	public static final int ERROR_NET_EXCEPTION = 501;

	public static final int ERROR_TIMEOUT_EXCEPTION = 502;

	public static final int ERROR_AD_EXCEPTION = 505;

	public static final int ERROR_PLAY_EXCEPTION = 503;

	public static final int ERROR_INVALID_COPYRIGHT = 504;

	/**
	 * 5031 to 5033 are 503 followed by one more digit, but they are separate ints, so a check for
	 * ERROR_PLAY_EXCEPTION does not match them.
	 */
	public static final int ERROR_REQUEST_NULL = 5031;

	public static final int ERROR_RESPONSE_NULL = 5032;

	public static final int ERROR_DATA_EXCEPTION = 5033;

}
