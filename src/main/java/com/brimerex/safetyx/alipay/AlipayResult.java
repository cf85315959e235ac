/*
 * Pulls resultStatus and result out of the raw pay response; any other field is ignored, and a
 * null response leaves both fields as empty strings.
 */
package com.brimerex.safetyx.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果, 解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}。
 */
public class AlipayResult {
	/**
	 * The lazy match runs up to a "}" that is followed by ";name={" or by the end, so a "}" inside
	 * a value does not cut it short.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus = "";
	private String result = "";

	public AlipayResult(String raw) {
		if (raw == null) {
			return;
		}
		Matcher m = FIELD.matcher(raw);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultInfo() {
		return result;
	}
}
