package cn.ixtato.icctv.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package to a file, showing the progress in notification 0.
 */
public class DownloadNotify {

	/**
	 * Writes the body of url to path and returns the file. The notification's text follows the
	 * percentage; a status other than 200 throws.
	 */
	public static File getFileFromServer(String url, NotificationCompat.Builder builder,
			NotificationManager manager, String path, Context context) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		// getResponseCode sends the request, so a failing status throws before any file is
		// created.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("download failed: " + conn.getResponseCode());
		}
		// This is -1 when the length is unknown; the percent then stays 0 and no progress is
		// posted.
		int total = conn.getContentLength();
		File file = new File(path);
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			int done = 0;
			int shown = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// Long math avoids int overflow past about 21 MB; for example, 5 MB of 20 MB gives
				// 25.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// It notifies only when the whole percentage rises, so there are at most 100
				// updates.
				if (percent > shown) {
					shown = percent;
					builder.setContentText(percent + "%");
					manager.notify(0, builder.build());
				}
			}
		} finally {
			// The streams are closed both on success and when a read or write throws.
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
