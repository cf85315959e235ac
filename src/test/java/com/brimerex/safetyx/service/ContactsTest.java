/*
 * Checks contact loading around the main screen: contacts on the phone are cached with pinyin and
 * digit keys after login, ContactLoadTask reports its start and end to a handler, and a contact
 * row's message button sends a broadcast addressed to this app.
 */
package com.brimerex.safetyx.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.ContactsPhoneDetailAdapter;
import com.brimerex.safetyx.chat.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {
	@Test
	public void mainScreenLoadsTheContactsWithPinyinAndDigitKeys() {
		// The contacts go in before login because logging in is what loads them.
		device.contact("张三", "138-0000 0001").contact("吕布A1", "13800000002");
		login(DEMO_MOBILE, PASSWORD);

		List<Contact> contacts = ((MyApplication) RuntimeEnvironment.getApplication()).getCachedItems();
		assertEquals(2, contacts.size());
		// The cache lists 吕布A1 before 张三; its pinyin keeps the Latin letter and digit as typed.
		assertEquals("lvbuA1", contacts.get(0).getPinyin());
		assertEquals("5220", contacts.get(0).getFormattedNumber());
		assertEquals("张三", contacts.get(1).getDisplayName());
		// Dashes and spaces are removed from the stored number.
		assertEquals("13800000001", contacts.get(1).getPhoneNum());
		assertEquals("zhangsan", contacts.get(1).getPinyin());
		assertEquals("97", contacts.get(1).getFormattedNumber());
	}

	@Test
	public void loadingTellsTheHandlerItStartedAndEnded() {
		final List<Integer> told = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// A hand-built cursor with the contact columns feeds the task one known row.
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1", "sort_key", "contact_id", "has_phone_number", "photo_id"});
		cursor.addRow(new Object[]{1, "张三", "13800000001", "张三", 1, 1, 0});
		Application app = RuntimeEnvironment.getApplication();
		ContactLoadTask.start(app, handler, cursor, app);
		// settle lets the messages posted to the main looper reach the handler before they are
		// checked.
		device.settle();
		assertEquals(Arrays.asList(ContactLoadTask.MSG_START, ContactLoadTask.MSG_END), told);
	}

	@Test
	public void aContactsMessageButtonAsksOnlyThisApp() {
		Application app = RuntimeEnvironment.getApplication();
		Contact contact = new Contact();
		contact.setPhoneNum("13800000001");
		View row = new ContactsPhoneDetailAdapter(app, Arrays.asList(contact), null).getView(0, null, new FrameLayout(app));
		row.findViewById(R.id.message_btn).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("ACTION_CREATE_MESSAGE_CHATE", sent.get(sent.size() - 1).getAction());
		// The intent names this app's package, which limits delivery of the broadcast to this app.
		assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
	}
}
