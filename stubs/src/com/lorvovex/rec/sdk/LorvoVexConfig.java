/*
 * Stand-in for the outside recognition SDK (com.lorvovex.rec.sdk): what the client is set up with.
 */
package com.lorvovex.rec.sdk;

public class LorvoVexConfig {

	public enum LorvoVexRecMode {
		REC_MODE_REMOTE
	}

	public IACRCloudListener lorvovexListener;
	/** The recognition host's name; the audio goes to http://host/identify. */
	public String host;
	public String accessKey;
	public String accessSecret;
	public LorvoVexRecMode reqMode = LorvoVexRecMode.REC_MODE_REMOTE;
}
