/*
 * Wraps the SQLite service for reads by id from one table. setContext stores the database and
 * table names. getRow then reads the row of that table whose id column equals the given value.
 * setContext must come before getRow, or both names are null.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.ISQLLiteService;

import java.util.Hashtable;

/**
 * Reads the rows of one table of a SQL data source, once setContext has named the database and
 * table.
 */
public class SQLDataSourceParser {

	/**
	 * The column that identifies a row.
	 */
	public static final String ID_COLUMN = "id";

	private ISQLLiteService sqlLiteService;
	private String dbName;
	private String tableName;

	public SQLDataSourceParser(ISQLLiteService sqlLiteService) {
		this.sqlLiteService = sqlLiteService;
	}

	/**
	 * @return the columns of the row with that id by name, empty when there is no such row
	 */
	public Hashtable getRow(String id) {
		// Builds the condition "id = ?" and passes the id alongside it as the value for the
		// placeholder.
		return sqlLiteService.readRow(dbName, tableName, null, ID_COLUMN + " = ?", id, null);
	}

	/**
	 * The two flags are taken as callers give them; the readers here do not use them.
	 */
	public void setContext(String dbName, String tableName, boolean flag1, boolean flag2) {
		this.dbName = dbName;
		this.tableName = tableName;
	}
}
