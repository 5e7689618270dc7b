/*
 * Declares the platform-neutral SQLite operations the engine relies on, addressed by database
 * name. They cover creating, persisting from a stream, removing, running SQL, reading one row or a
 * range of rows, and batch-inserting values. It also reports whether SQL is supported and whether
 * packaged SQL files are zipped.
 */
package com.renbemex.uniplatform;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public interface ISQLLiteService {

	boolean arePackagedSQLFilesZipped();

	String createDB(String absoluteDatabasePath);

	void deleteDB(String dbName);

	void executeSQL(String dbName, String query);

	void insertValues(String dbName, Vector values);

	boolean isSqlSupported();

	boolean persistDB(InputStream inputStream, String outputPath,
			String targetDatabaseName);

	Hashtable readRow(String dbName, String tableName, String[] columns,
			String whereClause, String whereArgs, String sortOrder);

	Vector readRows(String dbName, String tableName, String[] columns,
			String whereClause, String whereArgs, String sortOrder, int start,
			int num);

	boolean removeDB(String dbName);

	void startBatchInsert(String dbName, String tableName);

	void stopBatchInsert(String dbName);
}
