/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal, served by no registry): real HTTP through the
 * Apache client (httpclient 4.0.3, Android's own legacy HTTP API), each request on a background
 * thread, with the callback's onStart, then onSuccess (the body, for a 2xx answer) or onFailure,
 * run on the main thread. Only the members the app calls.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends each request from a shared pool of daemon threads and posts its callbacks to the main
 * thread, like afinal's FinalHttp, but it never reports download progress through onLoading, which
 * afinal does once progress is turned on.
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "FinalHttp");
		thread.setDaemon(true);
		return thread;
	});

	private final DefaultHttpClient httpClient;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FinalHttp() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 10);
		DefaultHttpClient plain = new DefaultHttpClient();
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				plain.getConnectionManager().getSchemeRegistry()), params);
		configTimeout(10000);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configTimeout(int timeout) {
		HttpParams params = httpClient.getParams();
		ConnManagerParams.setTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
	}

	public void configRequestExecutionRetryCount(int count) {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
	}

	/** Sent with every later request of this client. */
	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + params;
		}
		send(new HttpGet(url), callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		HttpPost post = new HttpPost(url);
		try {
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
			}
		} catch (Exception e) {
			fail(callBack, e);
			return;
		}
		send(post, callBack);
	}

	public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		if (contentType != null) {
			post.setHeader("Content-Type", contentType);
		}
		send(post, callBack);
	}

	public void delete(String url, AjaxCallBack<String> callBack) {
		send(new HttpDelete(url), callBack);
	}

	private void send(final HttpUriRequest request, final AjaxCallBack<String> callBack) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		EXECUTOR.execute(() -> {
			if (callBack != null) {
				mainHandler.post(callBack::onStart);
			}
			try {
				HttpResponse response = httpClient.execute(request);
				int status = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				// No Accept-Encoding is sent, and the body is decoded as received, in its declared
				// charset or UTF-8 when it names none, while afinal's FinalHttp asks for gzip and
				// inflates it.
				final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
				if (callBack == null) {
					return;
				}
				if (status >= 200 && status < 300) {
					mainHandler.post(() -> callBack.onSuccess(body));
				} else {
					String reason = response.getStatusLine().getReasonPhrase();
					mainHandler.post(() -> callBack.onFailure(
							new HttpResponseException(status, reason), status, reason));
				}
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	/** A host that does not resolve fails with "UnknowHost...", the form the app's callbacks look for. */
	private void fail(final AjaxCallBack<String> callBack, final Exception e) {
		final String message = e instanceof UnknownHostException ? "UnknowHostException: " + e.getMessage() : String.valueOf(e);
		if (callBack != null) {
			mainHandler.post(() -> callBack.onFailure(e, 0, message));
		}
	}
}
