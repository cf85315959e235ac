/*
 * Checks the recharge bill list: the first page of paid top-ups with their type and amount texts,
 * then a load-more that adds the last order once and nothing after that.
 */
package com.brimerex.safetyx.detect;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.brimerex.safetyx.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history of the user's paid top-up orders. */
@RunWith(RobolectricTestRunner.class)
public class RechargeBillTest extends AppTest {

	private String rowText(int pos, String id) {
		ListView lv = (ListView) device.view("lvRechargeBill");
		// The adapter position is offset by one, so pos 0 is the first order row; getIdentifier
		// turns the id name into a resource id at run time.
		android.view.View row = lv.getAdapter().getView(1 + pos, null, lv);
		return ((TextView) row.findViewById(lv.getResources().getIdentifier(id, "id", lv.getContext().getPackageName())))
				.getText().toString();
	}

	@Test
	public void rechargeBillListsPaidOrdersPageByPage() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_recharge_bill");
		ListView lv = (ListView) device.view("lvRechargeBill");
		assertEquals(12, lv.getCount());
		assertEquals("流量", rowText(0, "tvChargeType"));
		assertEquals("+9.8", rowText(0, "tvChargeNum"));
		assertEquals("话费", rowText(2, "tvChargeType"));

		device.drag("lvRechargeBill", -2000);
		assertEquals(13, lv.getCount());
		assertEquals("话费充值30元 13800138000", rowText(10, "tvChargeTxt"));
		assertEquals("01-12", rowText(10, "tvCallDate"));
		// A second load-more finds no further orders, so the count stays at 13.
		device.drag("lvRechargeBill", -2000);
		assertEquals(13, lv.getCount());
	}
}
