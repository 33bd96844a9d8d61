/*
 * Stand-in for the outside recognition SDK (com.lorvovex.rec.sdk): the listener that the client
 * hands its answers to, on the main thread.
 */
package com.lorvovex.rec.sdk;

public interface IACRCloudListener {

	/** The recognition host's JSON answer, or a JSON error ({"status":{"code","msg"}}). */
	void onResult(String result);

	/** The volume of the latest recorded chunk, 0 (silence) to 1 (full scale). */
	void onVolumeChanged(double volume);
}
