package com.brimerex.safetyx.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.chat.Contact;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {
	/** The phone's address book, as the contacts provider answers the main screen's query. */
	public static class PhoneBook extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "张三", "138-0000 0001", "zhang san", 11, 1, 0});
			c.addRow(new Object[] {2, "吕布A1", "13800000002", "lv bu", 12, 1, 0});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void mainScreenLoadsTheContactsWithPinyinAndDigitKeys() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		login(DEMO_MOBILE, PASSWORD);

		List<Contact> contacts = ((MyApplication) RuntimeEnvironment.getApplication()).getCachedItems();
		assertEquals(2, contacts.size());
		assertEquals("张三", contacts.get(0).getDisplayName());
		assertEquals("13800000001", contacts.get(0).getPhoneNum());
		assertEquals("zhangsan", contacts.get(0).getPinyin());
		assertEquals("97", contacts.get(0).getFormattedNumber());
		assertEquals("lvbuA1", contacts.get(1).getPinyin());
		assertEquals("5220", contacts.get(1).getFormattedNumber());
	}
}
