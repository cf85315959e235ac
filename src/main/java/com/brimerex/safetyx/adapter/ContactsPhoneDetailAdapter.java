/*
 * Feeds a ListView with one row per Contact, showing its phone number beside a message control and
 * a call control. Rows are recycled through a holder kept as the view tag, and the message control
 * sends an in-app broadcast that carries the row's contact.
 */
package com.brimerex.safetyx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.SettingsItem;
import com.brimerex.safetyx.chat.Contact;

import java.util.HashMap;
import java.util.List;

public class ContactsPhoneDetailAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Must be non-null whenever the list asks for rows, because getCount and getView use it
	 * directly.
	 */
	private List<Contact> contacts = null;
	private SettingsItem accountInfo = null;
	
	public ContactsPhoneDetailAdapter(Context context, List<Contact> contacts, SettingsItem info) {
		this.context = context;
		this.contacts = contacts;
		accountInfo = info;
	}
	
	/**
	 * Swaps the backing list and calls notifyDataSetChanged so the list view redraws with the new
	 * rows.
	 */
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}
	

	
	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list is reordered or replaced.
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept final so the click listeners below act on this row's contact.
		final Contact contact = this.contacts.get(position);
		ContactViewHolder viewHolder = null;

		if (null == convertView) {
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_phone_detail_list_item, null);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.phone);
			
			viewHolder.phoneAddress = (TextView) convertView
					.findViewById(R.id.phone_address);
			viewHolder.callBtn = (TextView) convertView.findViewById(R.id.call_btn);
			viewHolder.messageBtn = (ImageView) convertView.findViewById(R.id.message_btn);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view already holds its looked-up children in the tag, so no findViewById
			// calls are needed.
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		viewHolder.phone.setText(contact.getPhoneNum());

		viewHolder.phoneAddress.setVisibility(View.GONE);
		
		// The listener is set again on every call because a recycled view would otherwise still
		// refer to the contact it showed before.
		viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The receiver gets a map keyed by index, with this contact as the single entry
				// under key 0; putSerializable needs the map's values to be Serializable when the
				// bundle is written.
				HashMap<Integer, Contact> resultContactMap = new HashMap<Integer, Contact>();
				resultContactMap.put(0, contact);
				bundle.putSerializable("resultContactMap", resultContactMap);
				intent.putExtras(bundle);
				intent.setAction("ACTION_CREATE_MESSAGE_CHATE");
				// Restricts delivery to receivers in this app's own package.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		});
		
		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    String callback_url = accountInfo.getTitle();
			    String toNumber = accountInfo.getUrl();
				if (TextUtils.isEmpty(callback_url)) {
				}
				if (TextUtils.isEmpty(toNumber)) {
				}
			}
		});
		
		return convertView;
	}

	static final class ContactViewHolder {
		TextView phone;
		TextView phoneAddress;
		TextView callBtn;
		ImageView messageBtn;
	}
}
