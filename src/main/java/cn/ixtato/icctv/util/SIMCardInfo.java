package cn.ixtato.icctv.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM card's operator, worked out from the IMSI's network code.
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * IMSI prefixes 46000/46002 are China Mobile, 46001 China Unicom and 46003 China Telecom; any
	 * other (or no) IMSI gives "".
	 */
	public String getProvidersName() {
		String ProvidersName = "";
		// Gives null when there is no SIM. It also needs the READ_PHONE_STATE permission.
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI == null) {
			return ProvidersName;
		}
		// Only the first five digits, the country code 460 and the network code, are compared.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}
}
