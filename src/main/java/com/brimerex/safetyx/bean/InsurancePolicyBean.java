package com.brimerex.safetyx.bean;

/**
 * An insurance policy: as a product (name, des, provider, discount_price, price, sales_amount) in the
 * discover tab's list, and as the user's policy (also number, cid, owner, exp) in
 * MyInsurancePolicyListActivity. Gson maps the JSON keys to these field names.
 */
public class InsurancePolicyBean {

	/**
	 * Every field is text, including prices and sales_amount, so arithmetic needs parsing first.
	 * Gson leaves absent keys null.
	 */
	private String name;
	private String des;
	private String provider;
	/**
	 * The underscored names mirror the JSON keys. Renaming them to camel case would break the
	 * mapping.
	 */
	private String discount_price;
	private String price;
	private String sales_amount;
	/**
	 * cid, owner, number and exp are set only when the item carries them, as the user's own
	 * policies do.
	 */
	private String cid;
	private String owner;
	private String number;
	private String exp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSales_amount() {
		return sales_amount;
	}

	public void setSales_amount(String sales_amount) {
		this.sales_amount = sales_amount;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
