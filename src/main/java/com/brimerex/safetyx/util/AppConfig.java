package com.brimerex.safetyx.util;

import java.net.URI;

/**
 * App-wide settings: the addresses the server hands out at start-up, the list page size, and the
 * server address setting (Java system property "safetyx.server", e.g. http://127.0.0.1:18090)
 * that replaces scheme, host and port of every request URL when it is set.
 */
public class AppConfig {

	public static String serverIp;
	public static String serverPort;
	public static String sipDomain;
	/** Rows per page of the paged lists (sent as "each"). */
	public static int pageSize = 10;

	/**
	 * Returns url with its scheme, host and port replaced by those of the "safetyx.server"
	 * setting; unchanged when the setting is empty or url has no "scheme://".
	 */
	public static String applyServer(String url) {
		String server = System.getProperty("safetyx.server");
		if (server == null || server.trim().isEmpty() || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		// URI.create throws IllegalArgumentException on a malformed setting. A setting without a
		// port adds none.
		URI setting = URI.create(server.trim());
		String base = setting.getScheme() + "://" + setting.getHost()
				+ (setting.getPort() != -1 ? ":" + setting.getPort() : "");
		int end = start + 3;
		// The authority ends at the first '/', '?' or '#', or at the end; everything from there on
		// is kept.
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return base + url.substring(end);
	}
}
