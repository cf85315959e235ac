package com.brimerex.safetyx.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Collects a request's form parameters and hands them out, in the order put, together with their
 * "sign" (ToastUtil.createSign), for OkHttp or for Apache HttpClient. A null value is sent as "".
 */
public class SignedParamBuilder {

	/**
	 * Keeps put order for the sent form. Putting a name again replaces its value but keeps its
	 * first position.
	 */
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		// Null is stored as "" so the sent value and the signed value agree.
		params.put(name, value == null ? "" : value);
	}

	public FormBody.Builder toFormBody() {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.add(e.getKey(), e.getValue());
		}
		// createSign sorts by name, so the sign does not depend on put order. A parameter named
		// "sign" is sent but left out of the sign, and this "sign" follows it.
		builder.add("sign", ToastUtil.createSign(params));
		return builder;
	}

	public List<NameValuePair> toSignedPairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		pairs.add(new BasicNameValuePair("sign", ToastUtil.createSign(params)));
		return pairs;
	}
}
