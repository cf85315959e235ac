package com.elrator.core;

import java.util.List;

/**
 * The SQL a database is built from: Skull runs the create statements when the database is created
 * and the alter statements when its version is raised.
 */
public interface SqlScriptUtil {

	/**
	 * Runs in full on every version raise.
	 */
	List<String> getAlterTable();

	/**
	 * Runs on creation before getCreateView.
	 */
	List<String> getCreateTable();

	List<String> getCreateView();

	String[] getTableNames();

	String[][] getTablesColumns();

	String[] getViewNames();
}
