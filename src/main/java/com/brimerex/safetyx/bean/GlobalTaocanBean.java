/*
 * Gson leaves a field at null or 0 when its key is missing, so each of the three responses leaves
 * unset the fields that only the others carry.
 */
package com.brimerex.safetyx.bean;

/**
 * 国际流量套餐: 套餐列表 (prod/list 的 offers)、套餐详情 (offers/get) 和已购套餐 (offers/list) 共用,
 * Gson 按字段名读取。
 */
public class GlobalTaocanBean {
	/**
	 * Ints default to 0 when the JSON lacks the key; callers cannot tell a missing id from id 0.
	 */
	private int offerId;
	private String name;
	private String remark;
	private String imageUrl;
	/**
	 * Held as a float, so a price such as 0.1 is stored approximately; format it before showing or
	 * comparing it.
	 */
	private float cost;
	private int countryId;
	private String countryName;
	private String desc;
	private int days;
	private String srcOrder;
	private String countryBase;
	private String countryUrl;
	private String startDateBack;
	private String endDateBack;
	private int deviceType;
	private int actived;

	public int getOfferId() {
		return offerId;
	}

	/**
	 * Setters exist only for some fields, so a local offer can be built or adjusted without going
	 * through JSON.
	 */
	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getSrcOrder() {
		return srcOrder;
	}

	public String getCountryBase() {
		return countryBase;
	}

	public String getCountryUrl() {
		return countryUrl;
	}

	public String getStartDateBack() {
		return startDateBack;
	}

	public String getEndDateBack() {
		return endDateBack;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getActived() {
		return actived;
	}
}
