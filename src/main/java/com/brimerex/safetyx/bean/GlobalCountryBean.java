/*
 * Instances come only from Gson parsing, since the class has getters and no setters.
 */
package com.brimerex.safetyx.bean;

/**
 * 国际流量: 一个支持的国家 (cz/flow/global/supportCountry/list 的 rst 项, Gson 按字段名读取)。
 */
public class GlobalCountryBean {
	private String countryId;
	private String name;
	private String image_base;
	private String image_url;

	public String getCountryId() {
		return countryId;
	}

	public String getName() {
		return name;
	}

	public String getImage_base() {
		return image_base;
	}

	public String getImage_url() {
		return image_url;
	}
}
