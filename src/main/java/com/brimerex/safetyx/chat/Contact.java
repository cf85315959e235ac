package com.brimerex.safetyx.chat;

import java.io.Serializable;

/**
 * One phone number of a contact in the phone's address book, as ContactLoadTask reads it, with the
 * name's pinyin and its keypad digit key (formattedNumber) for searching. Serializable, as it travels
 * in a broadcast's Bundle.
 */
public class Contact implements Serializable {

	/**
	 * Every field must stay Serializable (Strings and primitives here) for the object to pass
	 * through a Bundle.
	 */
	private String displayName;
	private String phoneNum;
	/**
	 * sortKey, contactId, phoneCount and photoId have setters only. Nothing in this class reads
	 * them back.
	 */
	private String sortKey;
	private int contactId;
	private int phoneCount;
	private long photoId;
	private String formattedNumber;
	private String pinyin;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void setPhoneCount(int phoneCount) {
		this.phoneCount = phoneCount;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
