/*
 * Stand-in for afinal's AjaxParams (net.tsz.afinal, served by no registry): request parameters, sent
 * as the query of a GET or as the form body of a POST.
 */
package net.tsz.afinal.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Strings only: afinal's AjaxParams also takes files, sent as multipart.
 */
public class AjaxParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** The parameters URL-encoded as a query string, e.g. "a=1&b=x%20y". */
	@Override
	public String toString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}
}
