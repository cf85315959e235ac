/*
 * Robolectric tests that drive Skull through DbManager.createSkull and Skull.create. They write
 * rows with ContentValues and read them back through findAllBySql into plain classes whose fields
 * are named like the selected columns. The helpers recordings, tableNames and columnsOfT each run
 * one query and collect what it returns. The upgrade test passes one CountingScript to three
 * Skull.create calls on the same file, so its counters add up across the calls and show which
 * statement lists each version ran.
 */
package com.elrator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.brimerex.safetyx.bean.RecordBean;
import com.brimerex.safetyx.database.DbManager;
import com.brimerex.safetyx.database.EsimSqlScript;
import com.brimerex.safetyx.database.SessionQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local database as the app uses it: safety.db from DbManager/EsimSqlScript, recordings written,
 * read back into RecordBean, changed and removed; beans mapped by field name; create versus upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class SkullTest {

	/**
	 * Used both as the insert column list and, with id put in front, as the select list in
	 * recordings, so writes and reads always cover the same columns.
	 */
	private static final String RECORD_COLUMNS = "uid,audio_url,record_time,record_long,call_type,avatar,caller,called,contact_name";

	private final Context context = RuntimeEnvironment.getApplication();

	/** A row of a name-only query; filled by field name. */
	static class Name {
		String name;
	}

	/** A row of the session list. */
	static class SessionRow {
		int imSessionId;
		String createtime;
	}

	/** travel_record's columns as plain fields, as detect.travelmap.PathRecord has them. */
	private static class Trip {
		private int id;
		private String stratpoint;
		private String endpoint;
		private String pathline;
		/**
		 * distance and duration are inserted as the strings "1520.5" and "600" and must come back
		 * as the double 1520.5 and the long 600.
		 */
		private double distance;
		private long duration;
		private String averagespeed;
		private String city;
		private String date;
		/**
		 * No selected column matches this field, so the test expects it to stay null.
		 */
		private String notAColumn;

		/**
		 * This private no-argument constructor is the only one, yet findAllBySql still has to
		 * build a Trip for each row.
		 */
		private Trip() {
		}
	}

	@Test
	public void safetyDbKeepsRecordings() {
		Skull skull = DbManager.createSkull(context);
		assertTrue(context.getDatabasePath("safety.db").exists());
		// The set must match exactly, so any extra or missing table fails; tableNames leaves out
		// SQLite's and Android's own tables.
		assertEquals(new HashSet<String>(Arrays.asList(new EsimSqlScript().getTableNames())), tableNames(skull));

		// The two recordings differ in caller, called and length (59 against 7), which lets later
		// steps tell them apart.
		assertTrue(skull.insert("esim_record_audio", RECORD_COLUMNS, recording("13800000001", "13800000002", 59)) > 0);
		assertTrue(skull.insert("esim_record_audio", RECORD_COLUMNS, recording("13800000005", "13800000006", 7)) > 0);
		List<RecordBean> rows = recordings(skull);
		assertEquals(2, rows.size());
		RecordBean first = rows.get(0);
		assertTrue(first.getId() > 0);
		assertEquals(718, first.getUid());
		assertEquals("/sdcard/rec/13800000002.amr", first.getAudio_url());
		assertEquals("2024-05-01 10:00:00", first.getRecord_time());
		assertEquals(59, first.getRecord_long());
		assertEquals(1, first.getCall_type());
		assertEquals("13800000001", first.getCaller());
		assertEquals("13800000002", first.getCalled());

		ContentValues cv = new ContentValues();
		cv.put("called", "13800000003");
		assertEquals(1, skull.update("esim_record_audio", cv, " caller = ?", new String[]{"13800000001"}));
		assertEquals("13800000003", recordings(skull).get(0).getCalled());
		assertEquals("13800000006", recordings(skull).get(1).getCalled());

		// This delete matches on the value written by the update, which proves the update was
		// stored.
		assertEquals(1, skull.del("esim_record_audio", "called = ?", new String[]{"13800000003"}));
		rows = recordings(skull);
		assertEquals(1, rows.size());
		assertEquals("13800000005", rows.get(0).getCaller());
		// The id goes in as a string bind argument, made by concatenating it with "".
		assertEquals(1, skull.del("esim_record_audio", "id = ?", new String[]{"" + rows.get(0).getId()}));
		assertEquals(0, recordings(skull).size());
	}

	@Test
	public void sessionListGivesEachSessionsLatestMessageNewestFirst() {
		Skull skull = DbManager.createSkull(context);
		// Session 7 has messages 1 and 3, and session 8 has message 2. Session 7's latest message
		// (05-03) is newer than session 8's (05-02), so 7 comes first with 05-03 and each session
		// appears once.
		String[][] messages = {{"1", "7", "2024-05-01 10:00:00"}, {"2", "8", "2024-05-02 09:00:00"}, {"3", "7", "2024-05-03 08:00:00"}};
		for (String[] m : messages) {
			ContentValues cv = new ContentValues();
			cv.put("messageId", m[0]);
			cv.put("imSessionId", m[1]);
			cv.put("createtime", m[2]);
			skull.insert("esim_message", "messageId,imSessionId,createtime", cv);
		}
		List<SessionRow> sessions = skull.findAllBySql(SessionRow.class, SessionQueries.SESSION_LIST_SQL);
		assertEquals(2, sessions.size());
		assertEquals(7, sessions.get(0).imSessionId);
		assertEquals("2024-05-03 08:00:00", sessions.get(0).createtime);
		assertEquals(8, sessions.get(1).imSessionId);
	}

	@Test
	public void fieldsWithoutAnnotationsAreFilledByName() {
		Skull skull = DbManager.createSkull(context);
		ContentValues cv = new ContentValues();
		// userid is written but never selected, and Trip has no field for it.
		cv.put("userid", 10001);
		cv.put("stratpoint", "39.9,116.3");
		cv.put("endpoint", "39.8,116.4");
		cv.put("pathline", "39.9,116.3;39.8,116.4");
		cv.put("distance", "1520.5");
		cv.put("duration", "600");
		cv.put("averagespeed", "2.5");
		cv.put("city", "北京");
		cv.put("date", "2024-05-01");
		skull.insert("travel_record", "userid,stratpoint,endpoint,pathline,distance,duration,averagespeed,city,date", cv);

		List<Trip> trips = skull.findAllBySql(Trip.class,
				"select id,stratpoint,endpoint,pathline,distance,duration,averagespeed,city,date from travel_record");
		assertEquals(1, trips.size());
		Trip trip = trips.get(0);
		// travel_record starts empty here, so its first row is expected to get id 1.
		assertEquals(1, trip.id);
		assertEquals("39.9,116.3", trip.stratpoint);
		assertEquals("39.8,116.4", trip.endpoint);
		assertEquals("39.9,116.3;39.8,116.4", trip.pathline);
		assertEquals(1520.5, trip.distance, 0.0);
		assertEquals(600L, trip.duration);
		assertEquals("2.5", trip.averagespeed);
		assertEquals("北京", trip.city);
		assertEquals("2024-05-01", trip.date);
		assertNull(trip.notAColumn);
	}

	@Test
	public void higherVersionRunsAlterNotCreate() {
		// One script object is shared across all three creates, so creates and alters count over
		// the whole upgrade sequence.
		CountingScript script = new CountingScript();
		Skull v1 = Skull.create(config(1, script));
		assertEquals(1, script.creates);
		assertEquals(0, script.alters);
		ContentValues cv = new ContentValues();
		cv.put("a", "kept");
		v1.insert("t", "a", cv);
		assertEquals(new HashSet<String>(Arrays.asList("a")), columnsOfT(v1));

		Skull v2 = Skull.create(config(2, script));
		assertEquals(1, script.creates);
		assertEquals(1, script.alters);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), columnsOfT(v2));
		assertEquals(1, v2.findAllBySql(Name.class, "select a as name from t").size());

		// Opening again at the version already stored asks for neither list.
		Skull.create(config(2, script));
		assertEquals(1, script.creates);
		assertEquals(1, script.alters);
	}

	/**
	 * Every config names upgrade.db, so each version applies to the same file.
	 */
	private DbConfigI config(int version, SqlScriptUtil script) {
		DbConfigI config = new DbConfigI();
		config.setContext(context);
		config.setDbName("upgrade.db");
		config.setDbVersion(version);
		config.setDebug(true);
		config.setSqlScriptUtil(script);
		return config;
	}

	/** Counts which statement lists Skull asks for. */
	private static class CountingScript implements SqlScriptUtil {
		int creates;
		int alters;

		@Override
		public List<String> getAlterTable() {
			alters++;
			return Arrays.asList("alter table t add column b text");
		}

		@Override
		public List<String> getCreateTable() {
			creates++;
			return Arrays.asList("create table t(a text)");
		}

		@Override
		public List<String> getCreateView() {
			return new ArrayList<String>();
		}

		@Override
		public String[] getTableNames() {
			return new String[]{"t"};
		}

		@Override
		public String[][] getTablesColumns() {
			return new String[][]{};
		}

		@Override
		public String[] getViewNames() {
			return new String[]{};
		}
	}

	/**
	 * audio_url is built from called, so "13800000002" gives "/sdcard/rec/13800000002.amr". uid
	 * 718, the time, call_type 1 and contact_name are the same for every recording.
	 */
	private static ContentValues recording(String caller, String called, int seconds) {
		ContentValues values = new ContentValues();
		values.put("uid", 718);
		values.put("audio_url", "/sdcard/rec/" + called + ".amr");
		values.put("record_time", "2024-05-01 10:00:00");
		values.put("record_long", seconds);
		values.put("call_type", 1);
		values.put("avatar", "");
		values.put("caller", caller);
		values.put("called", called);
		values.put("contact_name", "测试联系人");
		return values;
	}

	private static List<RecordBean> recordings(Skull skull) {
		// Ordering by id keeps the list in insertion order, so index 0 is the first recording
		// inserted.
		return skull.findAllBySql(RecordBean.class, "select id," + RECORD_COLUMNS + " from esim_record_audio order by id");
	}

	private static Set<String> tableNames(Skull skull) {
		Set<String> names = new HashSet<String>();
		for (Name row : skull.findAllBySql(Name.class, "select name from sqlite_master where type = 'table'"
				+ " and name not like 'sqlite_%' and name <> 'android_metadata'")) {
			names.add(row.name);
		}
		return names;
	}

	private static Set<String> columnsOfT(Skull skull) {
		Set<String> names = new HashSet<String>();
		for (Name row : skull.findAllBySql(Name.class, "select name from pragma_table_info('t')")) {
			names.add(row.name);
		}
		return names;
	}
}
