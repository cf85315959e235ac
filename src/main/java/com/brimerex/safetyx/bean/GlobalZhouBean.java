package com.brimerex.safetyx.bean;

/**
 * 国际流量: 一个大洲 (cz/flow/global/continent/list 的 rst 项, Gson 按字段名读取)。
 */
public class GlobalZhouBean {
	/**
	 * Field names must match the JSON keys. Gson leaves a missing key null.
	 */
	private String name;
	private String code;
	private String url;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}
}
