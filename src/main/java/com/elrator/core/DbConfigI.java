package com.elrator.core;

import android.content.Context;

/**
 * What Skull.create opens: the database name and version in a context, its script, and whether SQL
 * is logged. Apps extend it and fill it in their constructors.
 */
public class DbConfigI {

	private Context context;
	private String dbName;
	private int dbVersion;
	private boolean debug;
	private SqlScriptUtil sqlScriptUtil;

	public Context getContext() {
		return context;
	}

	/**
	 * Passed to SQLiteOpenHelper to locate the database file.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	/**
	 * Must be 1 or more, which SQLiteOpenHelper requires. Raising it runs the alter statements on
	 * the next open.
	 */
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public SqlScriptUtil getSqlScriptUtil() {
		return sqlScriptUtil;
	}

	/**
	 * Left null, the database is created and upgraded without running any statements.
	 */
	public void setSqlScriptUtil(SqlScriptUtil sqlScriptUtil) {
		this.sqlScriptUtil = sqlScriptUtil;
	}
}
