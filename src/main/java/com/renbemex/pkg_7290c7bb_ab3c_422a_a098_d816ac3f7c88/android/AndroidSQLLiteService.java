/*
 * Runs the engine's database requests on Android SQLite, and each call opens the database file,
 * does its work and closes it. A batch insert is the exception: startBatchInsert opens the
 * database, begins a transaction and parks the connection and target table under the database
 * name, insertValues reuses them, and stopBatchInsert commits and closes. insertValues is
 * therefore only valid between those two calls for the same name.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.ISQLLiteService;
import com.renbemex.uniplatform.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SQLite databases on android.database.sqlite. A database name is a file in the app's database
 * folder, or an absolute path. A batch insert is one transaction into the table that
 * startBatchInsert names.
 */
public class AndroidSQLLiteService implements ISQLLiteService {

	private static final ILog LOG = LogFactory.getLog("AndroidSQLLiteService");

	private Context context;
	/**
	 * Holds the table of the batch in progress, keyed by database name, and is filled and cleared
	 * together with openDatabases.
	 */
	private Hashtable batchTables = new Hashtable();
	/**
	 * Holds the connections kept open with a running transaction for batch inserts, keyed by
	 * database name.
	 */
	private Hashtable openDatabases = new Hashtable();

	public AndroidSQLLiteService(Context context) {
		this.context = context;
	}

	public boolean arePackagedSQLFilesZipped() {
		return false;
	}

	/**
	 * @return the name under which the other members reach the new database
	 */
	public String createDB(String absoluteDatabasePath) {
		// Opening creates the file and its parent folders when they are missing, and the
		// connection is closed right away.
		open(absoluteDatabasePath).close();
		return absoluteDatabasePath;
	}

	public void deleteDB(String dbName) {
		removeDB(dbName);
	}

	public void executeSQL(String dbName, String query) {
		SQLiteDatabase db = open(dbName);
		try {
			db.execSQL(query);
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts one row, the values in column order, into the table of the batch.
	 */
	public void insertValues(String dbName, Vector values) {
		SQLiteDatabase db = (SQLiteDatabase) openDatabases.get(dbName);
		// One placeholder is built per value, e.g. three values give INSERT INTO t VALUES (?, ?,
		// ?), so the values are bound rather than pasted into the text.
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(batchTables.get(dbName))
				.append(" VALUES (");
		for (int i = 0; i < values.size(); i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		db.execSQL(sql.append(')').toString(), values.toArray());
	}

	public boolean isSqlSupported() {
		return true;
	}

	/**
	 * Writes the stream as the database file named by outputPath.
	 */
	public boolean persistDB(InputStream inputStream, String outputPath, String targetDatabaseName) {
		if (inputStream == null) {
			return false;
		}
		// A relative name lands in the app's database folder, so a later open of the same name
		// finds the file.
		File file = getPath(outputPath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read signals the end of the stream.
				for (int n; (n = inputStream.read(buffer)) > 0;) {
					output.write(buffer, 0, n);
				}
			} finally {
				output.close();
			}
			return true;
		} catch (Exception e) {
			LOG.error("Could not persist " + targetDatabaseName + " as " + outputPath, e);
			// A partly written file is removed so it is not later opened as a database.
			file.delete();
			return false;
		}
	}

	/**
	 * @return the first matching row's columns by name, empty when no row matches
	 */
	public Hashtable readRow(String dbName, String tableName, String[] columns,
			String whereClause, String whereArgs, String sortOrder) {
		// Asks readRows for at most one row, starting at offset 0.
		Vector rows = readRows(dbName, tableName, columns, whereClause, whereArgs, sortOrder, 0, 1);
		return rows.isEmpty() ? new Hashtable() : (Hashtable) rows.firstElement();
	}

	public Vector readRows(String dbName, String tableName, String[] columns,
			String whereClause, String whereArgs, String sortOrder, int start, int num) {
		Vector rows = new Vector();
		SQLiteDatabase db = open(dbName);
		try {
			// The where arguments are a single value bound to the clause's placeholder. The limit
			// is passed as "start,num", e.g. 20,10 skips 20 rows and returns up to 10.
			Cursor cursor = db.query(tableName, columns, whereClause,
					whereArgs == null ? null : new String[] { whereArgs }, null, null, sortOrder,
					start + "," + num);
			while (cursor.moveToNext()) {
				Hashtable row = new Hashtable();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// NULL columns are left out of the row, so a caller sees them as missing keys.
					if (!cursor.isNull(i)) {
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.addElement(row);
			}
			cursor.close();
		} finally {
			db.close();
		}
		return rows;
	}

	public boolean removeDB(String dbName) {
		return SQLiteDatabase.deleteDatabase(getPath(dbName));
	}

	public void startBatchInsert(String dbName, String tableName) {
		SQLiteDatabase db = open(dbName);
		db.beginTransaction();
		openDatabases.put(dbName, db);
		batchTables.put(dbName, tableName);
	}

	public void stopBatchInsert(String dbName) {
		SQLiteDatabase db = (SQLiteDatabase) openDatabases.remove(dbName);
		batchTables.remove(dbName);
		try {
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			db.close();
		}
	}

	private File getPath(String dbName) {
		return dbName.startsWith(File.separator) ? new File(dbName) : context.getDatabasePath(dbName);
	}

	private SQLiteDatabase open(String dbName) {
		File file = getPath(dbName);
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}
}
