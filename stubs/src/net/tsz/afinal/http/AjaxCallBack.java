/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal, served by no registry): the callback that
 * FinalHttp runs on the main thread, onStart first, then onSuccess or onFailure.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of an answer that is not 2xx, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
