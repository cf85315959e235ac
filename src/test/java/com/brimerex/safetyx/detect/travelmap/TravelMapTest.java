/*
 * Tests the fence around the demo account's first device, its day-by-day track and the phone's own
 * recorded trips, checking the device fields on the fake server and the path handed to
 * OrbitRecordShow. bike reads the device straight from server state, so each assertion sees what
 * the app saved. shownTrip reads the trip that the track screen received in its intent.
 */
package com.brimerex.safetyx.detect.travelmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.maps.model.LatLng;
import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.server.State;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The travel map: a device's fence, its track by day, my own trips. The map draws nothing here (no renderer), so the
 * track tests read what the screen hands the map: OrbitRecordShow's path, or the saved trip it was opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelMapTest extends AppTest {

	private State.LocalDevice bike() {
		return server.state().userByMobile(DEMO_MOBILE).localDevices.get(0);
	}

	@Test
	public void fenceIsSavedAroundTheBikeClearedAfterReopeningAndMovedWithTheMap() {
		login(DEMO_MOBILE, PASSWORD).tap("imgEnclosure");
		assertEquals("范围:500米", device.text("tvRd"));
		// The fence starts at 500 m, and the seek bar's progress is in metres.
		assertEquals(500, ((SeekBar) device.view("seekBar")).getProgress());

		device.seek("seekBar", 800).tap("top_bar_operator_btn");
		assertEquals("设置成功", device.toast());
		assertEquals(800, bike().rdlen);
		double lat = Double.parseDouble(bike().enclosure_lat);
		// The saved centre lies on the bike's position, within 0.005 degrees either way.
		assertEquals(30.274085, lat, 0.005);
		assertEquals(120.155070, Double.parseDouble(bike().enclosure_lng), 0.005);

		// back on the map, switching tabs reloads the devices: the fence is drawn again and can be cleared
		device.back().tap("detect_layout").tap("local_layout").tap("imgEnclosure");
		assertEquals("范围:800米", device.text("tvRd"));
		device.tap("imgClearEnclosure");
		assertEquals("设置成功", device.toast());
		// Clearing sets the radius to 0 on the server.
		assertEquals(0, bike().rdlen);

		// a finger pulling the map down moves the centre north
		device.drag("map", 200).seek("seekBar", 1500).tap("top_bar_operator_btn");
		assertEquals(1500, bike().rdlen);
		// Dragging the map by 200 moves the saved centre more than 0.01 degrees north of the first
		// one.
		assertTrue(Double.parseDouble(bike().enclosure_lat) > lat + 0.01);
	}

	@Test
	public void trackOfADayShowsItsSegmentsAndAnEmptyDayTheMessage() {
		login(DEMO_MOBILE, PASSWORD).tap("imgOrbit");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		assertEquals("行车轨迹[" + today + "]", device.text("top_bar_title"));
		// Today's track has 8 path points; on the fake server the day before has 5, and the day
		// six days back has none.
		assertEquals(8, ((OrbitRecordShow) device.current()).getPathline().size());

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDay(day);
		assertEquals(5, ((OrbitRecordShow) device.current()).getPathline().size());

		day.add(Calendar.DAY_OF_MONTH, -5);
		pickDay(day);
		assertEquals("暂无旅途记录", device.toast());
		assertEquals(0, ((OrbitRecordShow) device.current()).getPathline().size());
	}

	private void pickDay(Calendar day) {
		// Calendar months count from zero, so the picker is given MONTH + 1.
		device.tap("top_bar_operator_btn").date("datePicker", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH)).tap("button1");
		// The title for a picked day uses an unpadded month and day, unlike the yyyy-MM-dd title
		// for today.
		assertEquals("行车轨迹[" + day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
				+ day.get(Calendar.DAY_OF_MONTH) + "]", device.text("top_bar_title"));
	}

	@Test
	public void tripIsRecordedSavedListedAndOpened() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_orbit_show");
		// The first location comes before Begin and still starts the path; Over saves the trip and
		// opens it on the track screen.
		device.location(30.2741, 120.1551).tap("tglBegin");
		device.location(30.2760, 120.1570).location(30.2780, 120.1590).tap("llOver");
		List<LatLng> path = Arrays.asList(new LatLng(30.2741, 120.1551), new LatLng(30.2760, 120.1570),
				new LatLng(30.2780, 120.1590));
		assertTrue(device.current() instanceof OrbitRecordShow);
		assertTrue(device.text("top_bar_title").startsWith("旅途轨迹["));
		PathRecord saved = shownTrip();
		assertEquals(path, saved.getPathline());

		device.back().tap("me_orbit_show").tap("top_bar_operator_btn");
		assertEquals("旅途列表", device.text("top_bar_title"));
		// The list holds the single saved trip and shows its date and distance.
		assertEquals(1, ((ListView) device.view("recordlist")).getCount());
		assertTrue(device.screen().contains(saved.getDate()));
		assertTrue(device.screen().contains("距离:" + saved.getDistance() + "米"));
		device.item("recordlist", 0);
		assertEquals(path, shownTrip().getPathline());
	}

	@Test
	public void pauseLeavesOutTheLocationsUntilKeep() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_orbit_show");
		device.location(30.2741, 120.1551).tap("tglBegin").tap("llPause");
		device.location(30.3000, 120.2000).location(30.3100, 120.2100).tap("llKeep");
		device.location(30.2760, 120.1570).tap("llOver");
		assertEquals(Arrays.asList(new LatLng(30.2741, 120.1551), new LatLng(30.2760, 120.1570)),
				shownTrip().getPathline());
	}

	@Test
	public void fenceOfABikeWithoutAPositionWaitsForThePhonesFix() {
		State.LocalDevice bike = bike();
		// Zero coordinates for both the position and the fence leave the bike without a usable
		// place.
		bike.lat = bike.lng = bike.enclosure_lat = bike.enclosure_lng = "0";
		bike.rdlen = 0;
		login(DEMO_MOBILE, PASSWORD).tap("imgEnclosure");
		device.seek("seekBar", 800).drag("map", 200);
		assertEquals("范围:800米", device.text("tvRd"));

		// The phone's location gives the fence a centre; with the server stopped, saving fails
		// with 设置失败.
		device.location(30.2741, 120.1551);
		server.stop();
		device.tap("top_bar_operator_btn");
		assertEquals("设置失败", device.toast());
	}

	/** The saved trip the track screen was opened with. */
	private PathRecord shownTrip() {
		// The track screen receives the trip as a parcelable under recorditem.
		return device.current().getIntent().getParcelableExtra("recorditem");
	}
}
