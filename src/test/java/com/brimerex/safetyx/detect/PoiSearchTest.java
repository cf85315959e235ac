package com.brimerex.safetyx.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brimerex.safetyx.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab's nearby tiles: charging points, car parks and petrol stations around the phone. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest extends AppTest {

	@Test
	public void eachTileListsItsPlacesNearThePhoneAndAnEmptyAreaNone() {
		// A location in central Beijing, where each tile has places nearby.
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").location(39.9139, 116.4103);

		assertEquals(List.of("王府井国网充电站", "前门东大街充电站", "西单北大街充电站"), places("rlBatteryCharge", "充电桩"));
		assertEquals(List.of("王府井地下停车场", "前门大街停车场", "西单商场停车场"), places("rlPark", "停车场"));
		assertEquals(List.of("东单加油站", "建国门加油站"), places("rlGasStation", "加油站"));

		// Shanghai, where the server has no petrol station, so the list shows its empty text.
		device.location(31.2304, 121.4737).tap("rlGasStation");
		assertEquals("附近没有找到加油站", device.text("tvPoiEmpty"));
	}

	/** Taps the tile and gives the names listed, nearest first; each row also shows the address and distance. */
	private List<String> places(String tile, String key) {
		device.tap(tile);
		assertEquals(key, device.text("top_bar_title"));
		ListView list = (ListView) device.view("lvPoi");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			// info is the address, two spaces, then the distance in whole metres.
			assertTrue(row.get("info").toString().matches(".+  \\d+米"));
			names.add(row.get("name").toString());
		}
		device.back();
		return names;
	}
}
