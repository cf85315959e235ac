/*
 * Checks the me tab's history screens against the fake server's demo data: phone bills by month
 * and their calls, the paged wallet bill, recordings with playback and deletion, insurance
 * policies, and empty lists for an account with no records. The helpers count and read rows
 * through each list's adapter, leaving out a refresh list's header and footer. They also tell
 * whether a refresh list is still loading and whether any dialog is still showing. The failure
 * tests stop the server, remove the account or serve error pages. They then check the toast, that
 * loading has ended, that no spinner is left and that rows already shown survive.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.server.State;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The history lists of the me tab: wallet, phone bills by month and call, recordings, policies. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

	/** Rows of a list, without a refresh list's header and footer. */
	private int rows(String list) {
		ListView lv = (ListView) device.view(list);
		// A refresh list counts its header and footer as items, so both are taken off. With 10
		// data rows, one header and one footer, getCount is 12 and this returns 10.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A text of row pos (counted from 0 over the list's own rows). */
	private String rowText(String list, int pos, String id) {
		ListView lv = (ListView) device.view(list);
		// The row is built straight from the adapter with no recycled view, so rows scrolled off
		// screen can be read as well. Adding the header count turns pos into the adapter's
		// position.
		android.view.View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + pos, null, lv);
		// The tests pass view ids by name, so the id is looked up in the app's own package.
		return ((TextView) row.findViewById(lv.getResources().getIdentifier(id, "id", lv.getContext().getPackageName())))
				.getText().toString();
	}

	/** Whether a refresh list still shows its refreshing header or its loading footer. */
	private boolean loading(String list) {
		return ((ReleaseRefreshListView) device.view(list)).getIsLoading();
	}

	/** Whether a loading dialog is still up. */
	private boolean spinnerShowing() {
		// The shadow keeps every dialog ever shown, so only one that is still showing counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void phoneBillShowsMonthsWithTotalsThenAMonthsCalls() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_phone_bill");
		// The demo calls fall in three months, giving three rows, with May first.
		assertEquals(3, rows("lvPhoneBill"));
		assertEquals("五月", rowText("lvPhoneBill", 0, "tvMonth"));
		assertEquals("1.35元", rowText("lvPhoneBill", 0, "tvMoney"));
		assertEquals("0.90元", rowText("lvPhoneBill", 2, "tvMoney"));

		// Tapping the first month row opens that month's call detail.
		device.tap("llPhoneBillItem");
		assertTrue(device.current() instanceof MyPhoneBillDetail);
		assertEquals(4, rows("lvBillDetail"));
		assertEquals("张三", rowText("lvBillDetail", 0, "tvUserName"));
		assertEquals("07:10", rowText("lvBillDetail", 0, "tvdurationTime"));
		assertEquals("1.20元", rowText("lvBillDetail", 0, "tvMoney"));
	}

	@Test
	public void walletBillPagesToTheLastPage() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_wallet_bill");
		assertEquals(10, rows("lvWalletBill"));
		assertEquals("流量充值200M 13800138000", rowText("lvWalletBill", 0, "tvChargeTxt"));
		assertEquals("-9.8", rowText("lvWalletBill", 0, "tvChargeNum"));

		// Dragging up 2000 pixels scrolls to the end, which loads the next page. The list grows
		// from 10 to 14 rows, so the second page holds 4 rows and is the last.
		device.drag("lvWalletBill", -2000);
		assertEquals(14, rows("lvWalletBill"));
		assertEquals("01-05", rowText("lvWalletBill", 13, "tvCallDate"));
		assertEquals("+200.0", rowText("lvWalletBill", 13, "tvChargeNum"));
		// The last page is in: scrolling on asks for nothing more.
		device.drag("lvWalletBill", -2000);
		assertEquals(14, rows("lvWalletBill"));

		// Dragging down pulls to refresh, which reloads only the first page, so the count falls
		// back to 10.
		device.drag("lvWalletBill", 3000);
		assertEquals(10, rows("lvWalletBill"));
	}

	@Test
	public void walletBillFailuresPutTheListBackAndSaySo() throws Exception {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_wallet_bill");
		// The server refuses the next page (the account is gone there).
		State.User demo = server.state().userById("10001");
		// With the demo user removed, the server answers with an error message instead of failing
		// to connect.
		server.state().users.remove(demo);
		device.drag("lvWalletBill", -2000);
		assertEquals("用户不存在", device.toast());
		assertFalse(loading("lvWalletBill"));
		// Back on the server, the next page is the one that failed.
		server.state().users.add(demo);
		device.drag("lvWalletBill", -2000);
		assertEquals(14, rows("lvWalletBill"));

		// The refresh meets an error page. The 14 rows already loaded must stay, and both the
		// loading state and the spinner must end.
		serveErrorPages();
		device.drag("lvWalletBill", 3000);
		assertEquals("返回结果异常", device.toast());
		assertFalse(loading("lvWalletBill"));
		assertFalse(spinnerShowing());
		assertEquals(14, rows("lvWalletBill"));
	}

	@Test
	public void phoneBillRefreshToAnEmptyListEnds() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_phone_bill");
		// With the server's calls cleared, the refresh comes back empty, and the list must still
		// leave its loading state.
		server.state().userById("10001").calls.clear();
		device.drag("lvPhoneBill", 3000);
		assertEquals(0, rows("lvPhoneBill"));
		assertFalse(loading("lvPhoneBill"));
	}

	@Test
	public void listsSayWhenTheServerCannotBeReached() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_phone_bill");
		server.stop();
		device.drag("lvPhoneBill", 3000);
		assertEquals("数据加载失败", device.toast());
		assertFalse(loading("lvPhoneBill"));
		assertEquals(3, rows("lvPhoneBill"));

		// The toast record is reset so the next check sees only a toast from the recordings
		// screen.
		ShadowToast.reset();
		device.back().tap("me_sound_recording");
		assertEquals("数据加载失败", device.toast());
		assertFalse(spinnerShowing());
	}

	@Test
	public void listsSayWhenAnErrorPageComesInsteadOfTheirData() throws Exception {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_phone_bill");
		serveErrorPages();
		device.tap("llPhoneBillItem");
		assertEquals("数据加载失败", device.toast());
		ShadowToast.reset();
		device.back().drag("lvPhoneBill", 3000);
		assertEquals("数据加载失败", device.toast());
		assertFalse(loading("lvPhoneBill"));

		for (String screen : new String[] {"me_sound_recording", "me_insurance_policy"}) {
			ShadowToast.reset();
			device.back().tap(screen);
			assertEquals(screen, "数据加载失败", device.toast());
			assertFalse(screen, spinnerShowing());
		}
	}

	@Test
	public void aRecordingPlaysTheServersAudio() {
		String url = server.baseUrl() + "/files/rec2.wav";
		// The audio takes 3 s to load; the first row's cannot be had.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 3000));
		ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "/files/rec3.wav"), new IOException("unreachable"));
		final List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// ASSERT makes any call made in a wrong player state fail the test instead of passing
			// unnoticed.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(player);
		});

		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_sound_recording");
		assertEquals(3, rows("lvSoundRecord"));
		assertEquals("02188886666", rowText("lvSoundRecord", 0, "tvUserName"));
		assertEquals("2024-05-10", rowText("lvSoundRecord", 0, "tvRecordDate"));

		device.tap("llrecordInfo").tap("ibPlay").tap("ibStop");
		assertFalse(players.get(players.size() - 1).isPlaying());

		long before = SystemClock.uptimeMillis();
		// The tap must return in less than the 3000 ms preparation delay, so preparing does not
		// hold up the tap. later(3) then lets preparation finish.
		device.item("lvSoundRecord", 1).tap("ibPlay");
		assertTrue(SystemClock.uptimeMillis() - before < 3000);
		device.later(3);
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// The counter (a timer in real time) runs on to the recording's 5 s.
		for (int i = 0; i < 60 && !"00:05".equals(device.text("tvPlayTime")); i++) {
			device.settle();
		}
		assertEquals("00:05", device.text("tvPlayTime"));
	}

	@Test
	public void deletingARecordingRemovesItFromTheListTheTableAndTheServer() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_sound_recording");
		// The long press opens the row's menu. Delete removes the first row, the recording from
		// 2024-05-10 12:02:45.
		device.longTap("llrecordInfo").tap("btn_MENU_DELETE");
		assertEquals("删除成功", device.toast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast the delete sent must be limited to the app's own package.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(sent.size() - 1).getPackage());
		assertEquals(2, rows("lvSoundRecord"));
		assertEquals(2, server.state().userById("10001").recordings.size());
		assertTrue(server.state().userById("10001").recordings.stream().noneMatch(r -> r.time.equals("2024-05-10 12:02:45")));

		// Reopened, the list comes from the phone's table, not from the server.
		server.state().userById("10001").recordings.clear();
		device.back().tap("me_sound_recording");
		assertEquals(2, rows("lvSoundRecord"));
		assertEquals("13700137000", rowText("lvSoundRecord", 0, "tvUserName"));
	}

	@Test
	public void insurancePoliciesFollowTheSamplePolicy() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_insurance_policy");
		assertEquals(3, rows("lvPolicy"));
		assertEquals("保单号：PDZA202401050001", rowText("lvPolicy", 1, "tvnumber"));
		assertEquals("车牌：浙A7B890", rowText("lvPolicy", 2, "tvcid"));
	}

	@Test
	public void anAccountWithNoRecordsSeesEmptyLists() {
		login(EMPTY_MOBILE, PASSWORD).tap("me_layout");
		String[][] screens = {{"me_wallet_bill", "lvWalletBill"}, {"me_phone_bill", "lvPhoneBill"},
				{"me_sound_recording", "lvSoundRecord"}, {"me_recharge_bill", "lvRechargeBill"}};
		for (String[] s : screens) {
			device.tap(s[0]);
			assertEquals(s[1], 0, rows(s[1]));
			// An empty account must get zero rows with no load-failure toast on each screen.
			assertNotEquals("数据加载失败", device.toast());
			device.back();
		}
		// The insurance list shows only the code's own sample policy.
		device.tap("me_insurance_policy");
		assertEquals(1, rows("lvPolicy"));
	}
}
