package com.elrator.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrator.core.annotation.sqlite.Id;
import com.elrator.core.annotation.sqlite.Property;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on one SQLite database: opens it as a DbConfigI describes (building or upgrading it from
 * its SqlScriptUtil), writes rows from ContentValues and reads query rows into beans whose fields are
 * named by @Id/@Property columns or by their own names. With the config's debug flag on, the SQL is logged.
 */
public class Skull {

	private static final String TAG = "Skull";

	private final SQLiteDatabase db;
	private final boolean debug;

	private Skull(DbConfigI config) {
		debug = config.isDebug();
		// Opens here on the calling thread, running the create or alter script as needed. debug is
		// set first, so those statements are logged too.
		db = new ScriptHelper(config).getWritableDatabase();
	}

	public static Skull create(DbConfigI config) {
		return new Skull(config);
	}

	/**
	 * Inserts the listed columns (comma-separated) of the values; returns the new row id, or -1 on failure.
	 */
	public long insert(String table, String columnList, ContentValues values) {
		// " id , name" becomes [id, name]. Listed columns absent from values are simply not
		// written.
		List<String> columns = Arrays.asList(columnList.trim().split("\\s*,\\s*"));
		// Unlisted keys are removed from this copy, leaving the caller's values unchanged.
		// Iterating the original while removing from the copy keeps the loop valid.
		ContentValues row = new ContentValues(values);
		for (String key : values.keySet()) {
			if (!columns.contains(key)) {
				row.remove(key);
			}
		}
		log("insert into " + table + " " + row);
		return db.insert(table, null, row);
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update(String table, ContentValues values, String where, String[] args) {
		// A null where updates every row.
		log("update " + table + " set " + values + " where " + where + " " + Arrays.toString(args));
		return db.update(table, values, where, args);
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int del(String table, String where, String[] args) {
		// A null where deletes every row.
		log("delete from " + table + " where " + where + " " + Arrays.toString(args));
		return db.delete(table, where, args);
	}

	/**
	 * Runs the query and makes one bean per row, filling each field whose column is in the result.
	 */
	public <T> List<T> findAllBySql(Class<T> clazz, String sql) {
		log(sql);
		Map<String, Field> fields = columnFields(clazz);
		List<T> list = new ArrayList<T>();
		// No bind arguments, so every value must already be in the SQL text.
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// An empty result gives an empty list, never null.
			while (cursor.moveToNext()) {
				T bean = newBean(clazz);
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Matching is by exact column name, so an alias in the SQL can target an
					// annotated field; unmatched columns are skipped.
					Field field = fields.get(cursor.getColumnName(i));
					// A NULL column leaves the new bean's field at its default: 0, false or null.
					if (field != null && !cursor.isNull(i)) {
						setField(bean, field, cursor, i);
					}
				}
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Column name to field: the @Id or @Property column, else the field's name. */
	private static Map<String, Field> columnFields(Class<?> clazz) {
		Map<String, Field> fields = new HashMap<String, Field>();
		// Only the class's own fields are mapped; inherited fields are never filled. Two fields
		// naming one column: the later one wins.
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			String column = field.getName();
			if (field.isAnnotationPresent(Id.class)) {
				// @Id takes precedence over @Property on the same field.
				column = field.getAnnotation(Id.class).column();
			} else if (field.isAnnotationPresent(Property.class)) {
				column = field.getAnnotation(Property.class).column();
			}
			field.setAccessible(true);
			fields.put(column, field);
		}
		return fields;
	}

	private static <T> T newBean(Class<T> clazz) {
		try {
			// Needs a no-argument constructor of any visibility. Otherwise each query fails with
			// IllegalArgumentException.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
	}

	/** Sets the field from column i, converted to the field's type; fields of other types are left alone. */
	private static void setField(Object bean, Field field, Cursor cursor, int i) {
		Class<?> type = field.getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(i);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(i);
		} else if (type == double.class || type == Double.class) {
			value = cursor.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			// Stored as an integer; any non-zero value is true.
			value = cursor.getInt(i) != 0;
		} else {
			// Other field types, such as byte[], are silently left alone.
			return;
		}
		try {
			field.set(bean, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** Builds the database from the script on create, alters it on upgrade. */
	private class ScriptHelper extends SQLiteOpenHelper {

		private final SqlScriptUtil script;

		ScriptHelper(DbConfigI config) {
			super(config.getContext(), config.getDbName(), null, config.getDbVersion());
			script = config.getSqlScriptUtil();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (script != null) {
				// Tables before views, so views can select from them.
				run(db, script.getCreateTable());
				run(db, script.getCreateView());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (script != null) {
				run(db, script.getAlterTable());
			}
		}

		private void run(SQLiteDatabase db, List<String> statements) {
			for (String sql : statements) {
				// Uses the outer Skull's debug flag, which is why this class is not static.
				log(sql);
				db.execSQL(sql);
			}
		}
	}
}
