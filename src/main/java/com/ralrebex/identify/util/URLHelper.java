/*
 * Builds a signed query string for requests. getParamsString appends user, device, client and
 * network parameters to the caller's list. signParams sorts that list by name and hashes its
 * encoded form into a Sign value, and parameters2String joins everything as encoded name=value
 * pairs separated by '&'. Signing and joining both go through urlEncode, so the signed text
 * matches the pairs in the final string. The public static fields are shared, mutable settings
 * read on each call.
 */
package com.ralrebex.identify.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/******************************************
 * 功能说明: URL帮助类
 *****************************************/

public class URLHelper {

	public static final String COPYRIGHT_ID = "37";
	/**
	 * One stateless instance serves every signParams call.
	 */
	private static final ParameterComparator comparator = new ParameterComparator();
	public static String LONGITUDE = "";
	public static String LATITUDE = "";
	/**
	 * CLIENT_AGENT is sent as both Client-Agent and User-Agent; USER_ID, when non-empty, replaces
	 * the IMEI as user_id.
	 */
	public static String CLIENT_AGENT="";
	public static String RTIME ="";
	public static String USER_ID ="";

	/**
	 * Mutates the given list: thirteen entries are appended, signParams then sorts it, and Sign is
	 * appended last, so the returned string lists the sorted parameters followed by Sign.
	 */
	public static String getParamsString(Context context,List<Parameter> params, boolean useHttps) {


		Parameter userIDParam = new Parameter();
		userIDParam.setName("user_id");
		if(USER_ID!=null&&!"".equals(USER_ID)){
			userIDParam.setValue(USER_ID);
		}else{
			// Falls back to the IMEI when USER_ID is null or empty; a null IMEI is later encoded
			// as an empty value.
			userIDParam.setValue(getImei(context));
		}
		params.add(userIDParam);

		Parameter imeiParam = new Parameter();
		imeiParam.setName("imei");
		imeiParam.setValue(getImei(context));
		params.add(imeiParam);

		Parameter macParam = new Parameter();
		macParam.setName("MAC");
		macParam.setValue(getMac(context));
		params.add(macParam);

		Parameter apiVersionParam = new Parameter();
		apiVersionParam.setName("APIVersion");
		apiVersionParam.setValue("1.0.0");
		params.add(apiVersionParam);

		Parameter clientAgentParam = new Parameter();
		clientAgentParam.setName("Client-Agent");
		clientAgentParam.setValue(CLIENT_AGENT);
		params.add(clientAgentParam);
		
		Parameter userAgentParam = new Parameter();
		userAgentParam.setName("User-Agent");
		userAgentParam.setValue(CLIENT_AGENT);
		params.add(userAgentParam);

		Parameter clientTypeParam = new Parameter();
		clientTypeParam.setName("Client-Type");
		clientTypeParam.setValue("3");
		params.add(clientTypeParam);

		Parameter clientVersionTypeParam = new Parameter();
		clientVersionTypeParam.setName("Client-Version-Type");
		clientVersionTypeParam.setValue("aphone");
		params.add(clientVersionTypeParam);

		Parameter copyRightIdParam = new Parameter();
		copyRightIdParam.setName("copyRightId");
		copyRightIdParam.setValue(COPYRIGHT_ID);
		params.add(copyRightIdParam);

		Parameter RTimeParam = new Parameter();
		RTimeParam.setName("Rtime");
		// A fresh random integer from 0 up to, but excluding, the bound, drawn on every call.
		RTimeParam.setValue(String.valueOf(new Random().nextInt(87364252)));
		params.add(RTimeParam);
		
		Parameter longitudeParam = new Parameter();
		longitudeParam.setName("Longitude");
		longitudeParam.setValue("");
		params.add(longitudeParam);

		Parameter latitudeParam = new Parameter();
		latitudeParam.setName("Latitude");
		latitudeParam.setValue("");
		params.add(latitudeParam);
		
		Parameter netStateParam = new Parameter();
		// 0 means no available active network, 1 a connected Wi-Fi network, and 2 any other
		// available network.
		int state = 0;
		if(networkIsEnable(context)){
			if(isWifiConnected(context))state = 1;
			else state = 2;
		}else {
			state = 0;
		}
		netStateParam.setName("NetState");
		netStateParam.setValue(String.valueOf(state));
		params.add(netStateParam);

		Parameter signParam = new Parameter();
		signParam.setName("Sign");
		// Must run after every other entry is added and before Sign itself is added, so the hash
		// covers exactly the preceding thirteen pairs; signParams also sorts params in place.
		signParam.setValue(signParams(params));
		params.add(signParam);
		return parameters2String(params);
	}

	/**
	 * 将由Parameter组成的列表转化为 name=value的字符串并使用&进行拼接后返回 <br/>
	 * 特殊处理URLEncoder 直接调用URLEncoder.encode(params,"UTF-8")会将“ ”转化为+号 <br/>
	 * +号会在服务端产生错误，需要特殊处理将+号替换为%20 然后在服务器端再转义 <br/>
	 * 另外~和%7E也需要特殊处理，因为服务器端在处理时会进行URLDecoder处理，
	 * 这将导致数字签名不一致，因此~使用了%7E进行代表，这会导致客户端无法识别 <br/>
	 * 因此在进行URL的encode时，需要特殊处理将%7E转化为~
	 * 
	 * @param params
	 * @return
	 */
	public static String parameters2String(List<Parameter> params) {
		// Expects a non-empty list: the trailing '&' is removed after the loop, so with no entries
		// deleteCharAt(-1) throws.
		StringBuilder sb = new StringBuilder();
		String name;
		String value;
		for (Parameter param : params) {
			name = urlEncode(param.getName());
			value = urlEncode(param.getValue());
			sb.append(name);
			sb.append("=");
			sb.append(value);
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean networkIsEnable(Context context){
		boolean netState=false;
		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True for an available active network of any type, not only Wi-Fi.
		NetworkInfo activeNetworkInfo = con.getActiveNetworkInfo();
		if(activeNetworkInfo!=null&&activeNetworkInfo.isAvailable()){
			netState=true;
		}
		return netState;
	}
	/**
	 * 判断wifi是否启用
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context){
		boolean connState=false;
		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network specifically, which must be both available and connected,
		// whichever network is active.
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo!=null&&wifiInfo.isAvailable()&&wifiInfo.isConnected()) {
			connState=true;
		}
		return connState;
	}
	public static String getMac(Context context){
		String macSerial = null;
		// Any exception, for example from a missing service or permission, is swallowed and yields
		// null.
		try{
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();

			macSerial=wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return macSerial;
	}
	public static String getImei(Context context){
		String imei=null;
		// Same null-on-any-exception rule as getMac: callers receive null rather than an error.
		try{
			TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			imei = telephonyManager.getDeviceId();	
		}catch(Exception e){
		}
		return imei;
	}
	/**
	 * 生成数字签名，本方法明确指定了SHA-1以确保版本间的兼容性的稳定性。
	 * 
	 * @param params
	 * @return
	 */
	private static String signParams(List<Parameter> params) {
		StringBuilder sb = new StringBuilder();
		String name;
		String value;
		// Sorts the caller's list in place by lower-cased name. The sort is stable, so duplicate
		// names keep their order; for example, user-agent sorts before user_id because '-'
		// precedes '_'.
		Collections.sort(params, comparator);
		for (Parameter param : params) {
			name = urlEncode(param.getName());
			value = urlEncode(param.getValue());
			sb.append(name);
			sb.append("=");
			sb.append(value);
			sb.append("&");
		}

		// Drops the trailing '&' and appends a fixed suffix, so the hashed text is the sorted
		// pairs plus that suffix.
		sb.delete(sb.length() - 1, sb.length());
		sb.append("tenfen");

		String paramString = sb.toString();

		String ret = paramString;
		try {
			// Gives 40 upper-case hex digits; if SHA-1 or UTF-8 is unavailable, the unhashed text
			// is returned as the signature.
			ret = new Sha1().hash(paramString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return ret;
	}


	// 参数比较器，用于生成参数字符串时以字母，数字的顺序生成
	static final class ParameterComparator implements
			java.util.Comparator<Object> {

		// 参数列表按Name忽略大小写进行排序
		public final int compare(Object a, Object b) {
			// Only names are compared, case-insensitively; values are ignored, and a non-Parameter
			// argument fails the cast.
			Parameter x = (Parameter) a;
			Parameter y = (Parameter) b;
			String xvalue = x.getName();
			String yvalue = y.getName();
			return xvalue.toLowerCase().compareTo(yvalue.toLowerCase());
		}
	}

	/**
	 * 特殊处理URLEncoder 直接调用URLEncoder.encode(params,"UTF-8")会将“ ”转化为+号 <br/>
	 * +号会在服务端产生错误，需要特殊处理将+号替换为%20 然后在服务器端再转义 <br/>
	 * 另外~和%7E也需要特殊处理，因为服务器端在处理时会进行URLDecoder处理，
	 * 这将导致数字签名不一致，因此~使用了%7E进行代表，这会导致客户端无法识别 <br/>
	 * 因此在进行URL的encode时，需要特殊处理将%7E转化为~
	 * 
	 * @param raw
	 * @return
	 */
	private static String urlEncode(String raw) {
		// A null input encodes to an empty string.
		if(raw != null) {
			String encoded = null;
			try {
				encoded = URLEncoder.encode(raw, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
			StringBuilder pathBuf = new StringBuilder();
			for (int i = 0; i < encoded.length(); i++) {
				char charat = encoded.charAt(i);
				// URLEncoder turns a space into '+' and '~' into %7E; for example, "a b~" becomes
				// "a+b%7E" and then "a%20b~".
				if (charat == '+') {
					pathBuf.append("%20");
				} else if (charat == '%'
						&& i + 1 < encoded.length()
						&& (i + 2 < encoded.length() & encoded.charAt(i + 1) == '7')
						&& encoded.charAt(i + 2) == 'E') {
					// Emits '~' for %7E and skips the two hex digits already consumed.
					pathBuf.append("~");
					i += 2;
				} else {
					pathBuf.append(charat);
				}
			}
			return pathBuf.toString();	
		} else {
			return "";
		}
	}
}
