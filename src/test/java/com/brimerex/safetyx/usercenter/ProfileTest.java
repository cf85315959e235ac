/*
 * Edits each field of the profile screen as the demo account and checks the toast, the demo user's
 * record on the fake server, and the screen shown after reopening. The avatar tests pick a written
 * PNG or a text file. They then check the upload, the stored URL and the colour drawn on both the
 * profile and the me tab. Nickname and signature are saved when their screens are left, so the
 * last tests check that a refused or failed save keeps the user on that screen.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.server.State;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile screen reached from the me tab: sex, birthday, avatar, nickname and signature. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/**
	 * Looks up user 10001 afresh on each call, so it sees changes the app made and cannot return a
	 * user a test has removed.
	 */
	private State.User demo() {
		return server.state().userById("10001");
	}

	/** Logs in as the demo account and opens the profile from the me tab. */
	private void openProfile() {
		login(DEMO_MOBILE, PASSWORD);
		device.tap("me_layout").tap("me_user_info");
		assertTrue(device.current() instanceof UserInfoActivity);
	}

	/**
	 * Going back and opening the profile again reloads its fields, so what is shown is what was
	 * saved.
	 */
	private void reopen() {
		device.back().tap("me_user_info");
	}

	@Test
	public void sexIsChosenInItsPopup() {
		openProfile();
		assertEquals("男", device.text("tv_sex"));
		device.tap("llSetSex").tap("rbSexGirl").tap("btnComfirm");
		assertEquals("性别修改成功", device.toast());
		// The server stores sex as a code, and the girl button stores "2".
		assertEquals("2", demo().sex);
		reopen();
		assertEquals("女", device.text("tv_sex"));
	}

	@Test
	public void birthdayIsSetWithTheDatePicker() {
		openProfile();
		// date sets the picker's year, month and day. The stored birthday has no leading zeros, as
		// in 1995-3-5.
		device.tap("llSetBirthday").date("dpBirthday", 1995, 3, 5).tap("btnComfirm");
		assertEquals("生日修改成功", device.toast());
		assertEquals("1995-3-5", demo().birthday);
		reopen();
		assertEquals("1995-3-5", device.text("tv_birthday"));
	}

	@Test
	public void avatarIsPickedUploadedAndShownHereAndOnTheMeTab() throws Exception {
		File png = Files.createTempDirectory("pick").resolve("face.png").toFile();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openProfile();
		device.pick(png).tap("user_info_manager");
		assertEquals("头像设置成功", device.toast());
		String avatar = demo().avatar;
		// The fake server names the first upload upload1.png and serves it under /files/.
		assertTrue(avatar, avatar.endsWith("/files/upload1.png"));
		assertNotNull(server.state().uploads.get("upload1.png"));

		reopen();
		assertEquals(Color.RED, centreOf("civHeadImg"));
		device.back();
		// The me tab's avatar must also show the new image, not only the profile screen.
		assertEquals(Color.RED, centreOf("me_avatar"));
	}

	/** The centre pixel the image view shows once Universal Image Loader (own threads) has set the avatar. */
	private int centreOf(String id) {
		int colour = 0;
		// Up to 50 settles are tried. If the image never turns red the last colour read is
		// returned, so the assertion fails instead of hanging.
		for (int i = 0; i < 50 && colour != Color.RED; i++) {
			Drawable d = ((ImageView) device.settle().view(id)).getDrawable();
			// Before the loader sets a bitmap, the drawable may be a placeholder of another type,
			// which counts as colour 0.
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			colour = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
		return colour;
	}

	@Test
	public void nicknameIsSavedOnLeavingItsScreen() {
		openProfile();
		// Leaving by the top bar's back button is what sends the nickname to the server.
		device.tap("ll_nick_set").type("tvSetNickname", "小明").tap("top_bar_backBtn");
		assertEquals("昵称修改成功", device.toast());
		assertEquals("小明", demo().username);
		assertEquals("小明", device.text("tvNickname"));
		device.back();
		assertEquals("小明", device.text("me_nickname"));
		device.tap("me_user_info").tap("ll_nick_set");
		assertEquals("小明", device.text("tvSetNickname"));
	}

	@Test
	public void aFileThatIsNoImageIsNotUploaded() throws Exception {
		File text = Files.createTempDirectory("pick").resolve("note.png").toFile();
		Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
		openProfile();
		String avatar = demo().avatar;
		device.pick(text).tap("user_info_manager");
		assertEquals("头像上传失败", device.toast());
		// The server's avatar URL is unchanged after the refused file.
		assertEquals(avatar, demo().avatar);
	}

	@Test
	public void aRefusedSaveOnTheBackKeyStaysToBeCorrected() {
		openProfile();
		// A blank nickname reaches the server and is refused with the server's own message, and
		// the screen stays open so it can be corrected.
		device.tap("ll_nick_set").type("tvSetNickname", " ").back();
		assertEquals("缺少参数nickname", device.toast());
		assertTrue(device.current() instanceof SetNickName);
		device.type("tvSetNickname", "小明").back();
		assertEquals("小明", demo().username);
		assertTrue(device.current() instanceof UserInfoActivity);

		device.tap("llSetSign").type("tvSetSign", "每天出发");
		// With the user removed, the signature save fails on the server and the signature screen
		// must stay open.
		server.state().users.remove(demo());
		device.back();
		assertEquals("用户不存在", device.toast());
		assertTrue(device.current() instanceof SetUserSign);
	}

	@Test
	public void changesWithTheServerDownSaySo() {
		openProfile();
		server.stop();
		device.tap("ll_nick_set").type("tvSetNickname", "小明").back();
		assertEquals("返回结果异常", device.toast());
		device.tap("llSetSign").type("tvSetSign", "每天出发").back();
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof UserInfoActivity);
		device.tap("llSetSex").tap("rbSexGirl").tap("btnComfirm");
		assertEquals("返回结果异常", device.toast());
		device.tap("me_user_info").tap("llSetBirthday").tap("btnComfirm");
		assertEquals("返回结果异常", device.toast());
	}

	@Test
	public void signatureIsSavedOnTheBackKey() {
		openProfile();
		device.tap("llSetSign").type("tvSetSign", "骑行让生活更美好，每天都出发").back();
		assertEquals("签名修改成功", device.toast());
		assertEquals("骑行让生活更美好，每天都出发", demo().signature);
		assertTrue(device.current() instanceof UserInfoActivity);
		// The profile row shows only the first 12 characters of the signature.
		assertEquals("骑行让生活更美好，每天都出发".substring(0, 12), device.text("tv_sign"));
		reopen();
		device.tap("llSetSign");
		assertEquals("骑行让生活更美好，每天都出发", device.text("tvSetSign"));
	}
}
