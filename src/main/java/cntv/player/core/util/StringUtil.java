/*
 * Formats a count of milliseconds as a clock string.
 */
package cntv.player.core.util;

import java.util.Locale;

public class StringUtil {

	/**
	 * Milliseconds as mm:ss, or hh:mm:ss from one hour on.
	 */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		// 3 725 000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". Hours are not
		// wrapped at 24.
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
