/*
 * Exercises the settings screen as the demo account: worn-state switches stored on the server,
 * clearing the HTTP cache folder, the update check with its repeat guard and install intent, the
 * about page's links, changing the password, and logging out. Results are read from server state,
 * the toast, the dialog's message text or the activity intents recorded by the application's
 * shadow. Server state that the app later reads is changed while holding a lock on the state
 * object.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.LoginActivity;
import com.brimerex.safetyx.MainActivity;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.util.FileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen reached from the me tab: worn toggles, cache, update check, about, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
	/**
	 * The hash the server must store once the password has been changed to 654321.
	 */
	private static final String MD5_OF_654321 = "c33367701511b4f6020ec61ded352059";

	private final Application app = RuntimeEnvironment.getApplication();

	private void openSettings() {
		login(DEMO_MOBILE, PASSWORD);
		device.tap("me_layout").tap("me_settings");
		assertTrue(device.current() instanceof UserSetMainActivity);
	}

	private boolean checked(String id) {
		return ((CompoundButton) device.view(id)).isChecked();
	}

	private String dialogMessage() {
		// Alert dialogs show their text in the view with Android's message id, which is read here
		// by name.
		return device.text("message");
	}

	@Test
	public void wornTogglesShowTheServersValuesAndChangeThem() {
		openSettings();
		assertTrue(checked("swVibrate"));
		assertTrue(checked("swEnclosure"));
		assertFalse(checked("swLose"));

		device.tap("swLose");
		assertEquals("设置成功", device.toast());
		// Worn flags are stored as ints, 1 for on and 0 for off.
		assertEquals(1, server.state().userById("10001").worn.worn_theft);
		device.tap("swVibrate");
		assertEquals(0, server.state().userById("10001").worn.worn_vibrate);

		device.back().tap("me_settings");
		assertFalse(checked("swVibrate"));
		assertTrue(checked("swLose"));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		openSettings();
		File cache = new File(FileManager.getModuleDirPath("OkHttpCache"));
		// 1536 zero bytes give the folder a known non-zero size. The expected text is computed
		// with the same FileManager methods the app uses.
		Files.write(new File(cache, "journal").toPath(), new byte[1536]);
		String size = FileManager.formatFileSize(FileManager.getFolderSize(cache));

		device.tap("llClearCache");
		assertEquals("缓存大小是:" + size + "，确定要清空吗？", dialogMessage());
		device.tap("button1");
		assertEquals("清除成功", device.toast());
		assertFalse(new File(cache, "journal").exists());

		device.tap("llClearCache");
		// An empty cache folder is formatted as ".00B".
		assertEquals("缓存大小是:.00B，确定要清空吗？", dialogMessage());
	}

	@Test
	public void savingNoPictureLeavesNoFile() {
		File file = new File(FileManager.getStoragePath(), "nothing.jpg");
		// The file is deleted first so one left from an earlier run cannot fail the check.
		file.delete();
		FileManager.saveBitmap(null, "nothing.jpg");
		assertFalse(file.exists());
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewVersion() throws Exception {
		openSettings();
		device.tap("client_check_update");
		assertEquals("您的APP已是最新版本", device.toast());
		// A second tap right after the first is turned away by the button's repeat guard.
		device.tap("client_check_update");
		assertEquals("正在检查更新，主人别急嘛！", device.toast());

		synchronized (server.state()) {
			server.state().version.versionNo = "1.1";
			server.state().uploads.put("safetyx.apk", "new app".getBytes(StandardCharsets.UTF_8));
		}
		// The version is raised to 1.1 and an apk is served, so the next check finds an update
		// once the guard's time has passed.
		Thread.sleep(2100); // the button's own rule counts the wall clock
		device.tap("client_check_update");
		assertEquals("发现新内容，是否要升级！", dialogMessage());
		device.tap("button1");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes must be what the server
		// served.
		assertEquals("new app", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void leavingBeforeTheUpdateAnswerShowsNoDialog() {
		openSettings();
		synchronized (server.state()) {
			server.state().version.versionNo = "1.1";
		}
		Dialog before = ShadowDialog.getLatestDialog();
		// The click is made directly and back is pressed at once, so the screen closes before the
		// update answer arrives. No new dialog may appear afterwards.
		device.view("client_check_update").performClick();
		device.back();
		assertTrue(device.current() instanceof MainActivity);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheSiteAndMail() {
		openSettings();
		device.tap("llAboutUs");
		assertTrue(device.current() instanceof SettingAboutUs);
		assertTrue(device.text("tvVersion").endsWith("1.0"));

		device.tap("tvWeb");
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(device.text("tvWeb"), web.getData().toString());
		assertTrue(web.getData().getScheme().startsWith("http"));

		device.tap("tvAuthorityMail");
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + device.text("tvAuthorityMail"), mail.getData().toString());
		assertTrue(device.text("tvAuthorityMail").matches("[^@\\s]+@[^@\\s]+\\.[a-z]+"));
	}

	@Test
	public void passwordIsChangedAndTheNewOneLogsIn() {
		openSettings();
		device.tap("set_user_passwd_view");
		device.type("oldPwd_EditText", PASSWORD).type("newPwd_EditText", "654321").type("twoNewPwd_EditText", "654321");
		device.tap("ok_button");
		assertEquals("密码修改成功!", device.toast());
		assertTrue(device.current() instanceof UserSetMainActivity);
		// The server now stores the hash of the new password.
		assertEquals(MD5_OF_654321, server.state().userById("10001").password);

		device.tap("exit_system_btn");
		login(DEMO_MOBILE, "654321");
		assertTrue(device.current() instanceof MainActivity);
	}

	@Test
	public void passwordChangeRefusals() {
		openSettings();
		device.tap("set_user_passwd_view");
		// With only the old password typed, the empty fields are refused.
		device.type("oldPwd_EditText", PASSWORD).tap("ok_button");
		assertEquals("输入框不能为空", device.toast());
		// A 5-character password is refused as too short, while the 6-character one in the next
		// step passes this check.
		device.type("newPwd_EditText", "12345").type("twoNewPwd_EditText", "12345").tap("ok_button");
		assertEquals("新密码长度不够", device.toast());
		device.type("newPwd_EditText", "654321").type("twoNewPwd_EditText", "654322").tap("ok_button");
		assertEquals("新密码2次输入不一致", device.toast());
		device.type("oldPwd_EditText", "111111").type("twoNewPwd_EditText", "654321").tap("ok_button");
		assertEquals("原密码错误", device.toast());
		assertTrue(device.current() instanceof EditPasswdActivity);
		// The stored hash must still equal the fixed value expected here, so none of the four
		// refused attempts changed the password on the server.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", server.state().userById("10001").password);
	}

	@Test
	public void passwordChangeWithTheServerDownSaysSo() {
		openSettings();
		device.tap("set_user_passwd_view");
		device.type("oldPwd_EditText", PASSWORD).type("newPwd_EditText", "654321").type("twoNewPwd_EditText", "654321");
		server.stop();
		device.tap("ok_button");
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof EditPasswdActivity);
	}

	@Test
	public void logOutGoesBackToLoginAndClearsTheSession() {
		openSettings();
		// The main activity is taken before logout so it can be checked as destroyed afterwards.
		MainActivity main = (MainActivity) ((MyApplication) app).currentActivity;
		device.tap("exit_system_btn");
		assertTrue(device.current() instanceof LoginActivity);
		assertTrue(main.isDestroyed());
		SharedPreferences prefs = app.getSharedPreferences("safetyx", Context.MODE_PRIVATE);
		// Logout sets loginFlag to "no" and empties the token, so the next launch is not logged
		// in.
		assertEquals("no", prefs.getString("loginFlag", null));
		assertEquals("", prefs.getString("token", null));
		device.back();
		// Back from the login screen leaves no activity, so login is the only screen left.
		assertEquals(null, device.current());
	}
}
