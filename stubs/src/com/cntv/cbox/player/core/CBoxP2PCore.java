/*
 * Stand-in for the native P2P engine (com.cntv.cbox.player.core.CBoxP2PCore, a jar with a native
 * library that no registry serves), with the members cntv.player.core calls. It has no peers: started,
 * it runs an HTTP server on a free local port (GetWebPort); asked for a channel's buffer state, it
 * looks the channel up at the live service (its hls_url), fetches the playlist once (404 = still
 * buffering, then 200; 502 = no such channel, 504 = not to be shown now for copyright, 0 = not ready
 * or the service could not be reached);
 * its server then hands out the channel's current m3u8, with the segments' URLs made absolute.
 */
package com.cntv.cbox.player.core;

import org.json.JSONObject;

import cntv.player.engine.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CBoxP2PCore {

	/** where the engine finds a channel's stream */
	private static final String LIVE_INFO_URL = Const.PRE_VDN_URL + "channel=";
	private static final String LOOKING_UP = "";
	private static final String NOT_FOUND = "-";
	private static final String UNREACHABLE = "!";
	private static final String NO_COPYRIGHT = "x";

	private static CBoxP2PCore instance;

	private ServerSocket server;
	private String stat = "0";
	private String statStr = "";
	/** channel id -> its hls_url, or LOOKING_UP / NOT_FOUND / UNREACHABLE */
	private final Map<String, String> channels = new ConcurrentHashMap<String, String>();

	public static synchronized CBoxP2PCore getInstance() {
		if (instance == null) {
			instance = new CBoxP2PCore();
		}
		return instance;
	}

	/** params: SD=<the engine's data folder>&SYS=<the app's folder> */
	public synchronized void InstanceAutoStart(String params) {
		new File(param(params, "SD")).mkdirs();
		try {
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			final ServerSocket listening = server;
			Thread accept = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							serve(listening.accept());
						} catch (Exception e) {
							// closed by InstanceAutoStop, or one request failed
						}
					}
				}
			}, "CBoxP2PCore");
			accept.setDaemon(true);
			accept.start();
			stat = "3";
			statStr = "local server on port " + server.getLocalPort();
		} catch (Exception e) {
			stat = "-1";
			statStr = String.valueOf(e);
		}
	}

	public synchronized void InstanceAutoStop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		server = null;
		channels.clear();
		stat = "0";
		statStr = "";
	}

	/** 0 stopped, 3 started (said once, with its port in InstanceGetStatStr), 5 ready, -1 failed */
	public synchronized String InstanceGetStat() {
		String current = stat;
		if ("3".equals(stat)) {
			stat = "5";
		}
		return current;
	}

	public synchronized String InstanceGetStatStr() {
		return statStr;
	}

	public String InstanceGetCurVN() {
		return "stand-in 1.0";
	}

	public String InstanceGetP2PState(String command) {
		String args = command.substring(command.indexOf(':') + 1);
		if (command.startsWith("GetWebPort:")) {
			ServerSocket current = server;
			return current == null ? "0" : String.valueOf(current.getLocalPort());
		}
		if (command.startsWith("GetBufferState:")) {
			return bufferState(param(args, "ChannelID"));
		}
		if (command.startsWith("StopChannel:")) {
			channels.remove(param(args, "ChannelID"));
		}
		return "0";
	}

	private synchronized String bufferState(final String channel) {
		if (!"5".equals(stat)) {
			return "0";
		}
		String hlsUrl = channels.get(channel);
		if (hlsUrl == null) {
			channels.put(channel, LOOKING_UP);
			new Thread(new Runnable() {
				@Override
				public void run() {
					channels.put(channel, lookUp(channel));
				}
			}).start();
			return "404";
		}
		if (LOOKING_UP.equals(hlsUrl)) {
			return "404";
		}
		if (NOT_FOUND.equals(hlsUrl)) {
			return "502";
		}
		if (NO_COPYRIGHT.equals(hlsUrl)) {
			return "504";
		}
		if (UNREACHABLE.equals(hlsUrl)) {
			channels.remove(channel);
			return "0";
		}
		return "200";
	}

	private static String lookUp(String channel) {
		try {
			JSONObject info = new JSONObject(get(LIVE_INFO_URL + URLEncoder.encode(channel, "UTF-8")));
			String hlsUrl = info.optString("hls_url");
			if (!info.optBoolean("copyright", true)) {
				return NO_COPYRIGHT;
			}
			if (hlsUrl.length() == 0) {
				return NOT_FOUND;
			}
			get(hlsUrl);
			return hlsUrl;
		} catch (Exception e) {
			return UNREACHABLE;
		}
	}

	/** GET /plug_in/M3u8Mod/LiveStream.m3u8?ClientID=..&ChannelID=..: the channel's playlist now */
	private void serve(Socket socket) throws Exception {
		try {
			InputStream in = socket.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n") && head.length() < 8192) {
				int c = in.read();
				if (c < 0) {
					break;
				}
				head.append((char) c);
			}
			String target = head.toString().split(" ").length > 1 ? head.toString().split(" ")[1] : "";
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
			String hlsUrl = channels.get(java.net.URLDecoder.decode(param(query, "ChannelID"), "UTF-8"));
			String status = "404 Not Found";
			byte[] body = new byte[0];
			if (target.startsWith("/plug_in/M3u8Mod/LiveStream.m3u8") && hlsUrl != null && hlsUrl.startsWith("http")) {
				String base = hlsUrl.substring(0, hlsUrl.lastIndexOf('/') + 1);
				StringBuilder m3u8 = new StringBuilder();
				for (String line : get(hlsUrl).split("\n")) {
					boolean relative = line.length() > 0 && !line.startsWith("#") && !line.startsWith("http");
					m3u8.append(relative ? base + line : line).append('\n');
				}
				status = "200 OK";
				body = m3u8.toString().getBytes("UTF-8");
			}
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/vnd.apple.mpegurl\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} finally {
			socket.close();
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException(url + " answered " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** the value of name in "a=1&b=2&", or "" */
	private static String param(String params, String name) {
		for (String pair : params.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}
}
