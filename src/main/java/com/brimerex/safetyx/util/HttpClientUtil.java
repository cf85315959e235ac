package com.brimerex.safetyx.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttpClient. Calls run asynchronously; the callback runs on OkHttp's thread.
 * Each request's URL goes through the server address setting (AppConfig.applyServer) first.
 */
public class HttpClientUtil {

	/**
	 * One shared client so calls share its connection pool and threads. Connect times out after 15
	 * s, a read after 30 s.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public static void enqueue(Request request, Callback callback) {
		String url = AppConfig.applyServer(request.url().toString());
		// Only the URL changes; method, headers and body are kept from the given request.
		client.newCall(request.newBuilder().url(url).build()).enqueue(callback);
	}
}
