package com.brimerex.safetyx.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's address book: a stand-in of its contacts provider (com.android.contacts), one number a
 * contact, answering the queries the app makes: a picked contact (contacts/ID) and the phone numbers
 * (data/phones) with the columns, selection and order the caller gives.
 */
public class AddressBook extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
				+ " sort_key TEXT, has_phone_number INTEGER DEFAULT 1, photo_id INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (uri.getPathSegments().get(0).equals("contacts")) {
			return db.query("phones", new String[] {"contact_id AS _id", "display_name", "has_phone_number", "photo_id"},
					"contact_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
		}
		return db.query("phones", projection, selection, args, null, null, sort);
	}

	/** Adds a contact with its number; answers the contact's own address (contacts/ID). */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phones", null, values);
		ContentValues contact = new ContentValues();
		contact.put("contact_id", id);
		db.update("phones", contact, "_id = ?", new String[] {String.valueOf(id)});
		return ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Nothing is deleted and 0 comes back here, unlike the contacts provider, which removes
		// the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
