/*
 * Drives the add-device screen through the shared test device and fake server that AppTest
 * provides. Each test logs in as the demo account, opens the top bar's operator menu and picks the
 * car or bike entry. The first test writes a real PNG and uploads it as the photo. It then fills
 * every field and checks the record the server stored, along with the badge and list on the main
 * screen. The other tests check that a non-image photo, a stopped server and a missing IMEI are
 * each refused while the add screen stays open.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.MainActivity;
import com.brimerex.safetyx.server.State;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a tracked bike or car from the first tab's device manager, with its photo. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest extends AppTest {

	@Test
	public void aCarWithItsPhotoIsAddedAndShowsOnTheFirstTab() throws Exception {
		// Each run writes into its own new temporary folder. A solid blue 60x30 PNG lets the test
		// later check the pixel that is actually shown, not just that some image is there.
		File png = Files.createTempDirectory("pick").resolve("car.png").toFile();
		Bitmap blue = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		login(DEMO_MOBILE, PASSWORD);
		// The demo account starts with two devices on the server, so the badge reads 2 now and
		// must read 3 after the add.
		assertEquals("2", device.text("tv_top_msg_number"));
		device.tap("top_bar_operator_btn").tap("llTripCar");
		assertTrue(device.current() instanceof AddDeviceActivity);

		// pick queues the file as the chooser's result before the tap on the head image opens the
		// chooser.
		device.pick(png).tap("civHeadImg");
		assertEquals("设置成功", device.toast());
		Bitmap shown = ((BitmapDrawable) ((ImageView) device.view("civHeadImg")).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, shown.getPixel(1, 1));

		device.type("ename", "我的新车").type("eModul", "X5").type("eKind", "轿车").type("eNumber", "1064812345678")
				.type("eIMEI", "869000000000099").type("eICCID", "89860000000000000099");
		device.tap("add_device");
		assertEquals("添加成功", device.toast());

		// The new device is appended, so it is read from the end of the device list of user 10001.
		List<State.LocalDevice> devices = server.state().userById("10001").localDevices;
		State.LocalDevice car = devices.get(devices.size() - 1);
		assertEquals("car", car.deviceType);
		assertEquals("我的新车 X5 轿车 1064812345678 869000000000099 89860000000000000099",
				car.name + " " + car.modul + " " + car.kind + " " + car.number + " " + car.imei + " " + car.iccid);
		// Only the part after the last slash is compared, so the check does not depend on the
		// server's base address. upload1.png is the name the fake server gave this test's first
		// upload.
		assertEquals("upload1.png", car.avatar.substring(car.avatar.lastIndexOf('/') + 1));

		device.back();
		assertTrue(device.current() instanceof MainActivity);
		assertEquals("3", device.text("tv_top_msg_number"));
		device.tap("top_bar_title");
		assertTrue(device.screen(), device.screen().contains("我的新车"));
	}

	@Test
	public void aPhotoThatIsNoImageOrAnAddWithTheServerDownIsRefused() throws Exception {
		File text = Files.createTempDirectory("pick").resolve("note.png").toFile();
		Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
		login(DEMO_MOBILE, PASSWORD);
		device.tap("top_bar_operator_btn").tap("llTripBike");
		device.pick(text).tap("civHeadImg");
		assertEquals("上传失败", device.toast());

		device.type("ename", "单车").type("eIMEI", "869000000000099");
		// The fields are filled before the server stops, so only the add request meets the dead
		// server. The screen must stay open so nothing typed is lost.
		server.stop();
		device.tap("add_device");
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof AddDeviceActivity);
	}

	@Test
	public void aDeviceWithNoImeiIsRefused() {
		login(DEMO_MOBILE, PASSWORD);
		device.tap("top_bar_operator_btn").tap("llTripBike").type("ename", "单车").tap("add_device");
		assertEquals("请输入设备IMEI", device.toast());
		assertTrue(device.current() instanceof AddDeviceActivity);
		// Two is the starting count, so the refused add reached the server with nothing.
		assertEquals(2, server.state().userById("10001").localDevices.size());
	}
}
