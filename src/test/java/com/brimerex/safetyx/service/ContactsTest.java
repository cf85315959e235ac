package com.brimerex.safetyx.service;

import static org.junit.Assert.assertEquals;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.chat.Contact;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {
	@Test
	public void mainScreenLoadsTheContactsWithPinyinAndDigitKeys() {
		device.contact("张三", "138-0000 0001").contact("吕布A1", "13800000002");
		login(DEMO_MOBILE, PASSWORD);

		List<Contact> contacts = ((MyApplication) RuntimeEnvironment.getApplication()).getCachedItems();
		assertEquals(2, contacts.size());
		assertEquals("lvbuA1", contacts.get(0).getPinyin());
		assertEquals("5220", contacts.get(0).getFormattedNumber());
		assertEquals("张三", contacts.get(1).getDisplayName());
		assertEquals("13800000001", contacts.get(1).getPhoneNum());
		assertEquals("zhangsan", contacts.get(1).getPinyin());
		assertEquals("97", contacts.get(1).getFormattedNumber());
	}
}
