/*
 * Keeps SQLite databases for data sources in step with three property stores per app. One store
 * maps each normalized source name to the database in use, one holds updated databases waiting to
 * take over plus a nextVersion counter, and one lists databases to delete.
 * manageUpdatedSQLDataSource persists an update as a new revision and records it as waiting.
 * completeUpdateRelatedChanges then swaps waiting entries into use, queues the replaced databases
 * for deletion and bumps the counter; the deletions happen when the next manager is constructed.
 * manageSQLDataSource persists a source the first time it is seen and sets a parser's context to
 * the database in use.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ISQLLiteService;
import com.renbemex.uniplatform.utils.IOUtils;
import com.renbemex.uniplatform.utils.PropertyStorage;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.InputStream;
import java.util.Enumeration;

public class SQLDBManager {

	private static final String ALTDBSTORAGE_FILE = "DataSources/ALTSQLDBStore.dat";
	private static final String DBSTORAGE_FILE = "DataSources/SQLDBStore.dat";
	private static final String DELDBSTORAGE_FILE = "DataSources/DELSQLDBStore.dat";
	private static final String NEXTVERSION = "nextVersion";

	private IApplicationCore applicationCore;

	public SQLDBManager(final IApplicationCore applicationCore, final String appID) {
		this.applicationCore = applicationCore;
		cleanUpOldDbs(appID);
	}

	private void cleanUpOldDbs(final String appID) {

		PropertyStorage delSt = new PropertyStorage(DELDBSTORAGE_FILE, appID);
		delSt.deserialize();

		Enumeration iter = delSt.getKeys();

		ISQLLiteService sqlLiteService = applicationCore.getSQLLiteService();

		// An entry is cleared only after its database is deleted, so a failed delete stays queued
		// and is retried by the next manager.
		while (iter.hasMoreElements()) {
			String key = (String) iter.nextElement();
			String val = delSt.getValue(key);
			try {
				sqlLiteService.deleteDB(val);
				delSt.setValue(key, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		delSt.serialize();
	}

	private void saveStorage(final PropertyStorage st) {
		// Only one thread can access a particular storage at a given instant
		synchronized (SQLDBManager.class) {
			st.serialize();
		}
	}

	private void updateStorage(final PropertyStorage st, final String key, final String val) {
		// Only one thread can access a particular storage at a given instant
		synchronized (SQLDBManager.class) {
			st.setValue(key, val);
		}
	}

	public void completeUpdateRelatedChanges(final String appID) {

		PropertyStorage altSt = new PropertyStorage(ALTDBSTORAGE_FILE, appID);
		altSt.deserialize();

		PropertyStorage st = new PropertyStorage(DBSTORAGE_FILE, appID);
		st.deserialize();

		PropertyStorage delSt = new PropertyStorage(DELDBSTORAGE_FILE, appID);
		delSt.deserialize();

		Enumeration iter = altSt.getKeys();

		while (iter.hasMoreElements()) {
			final String key = (String) iter.nextElement();

			// Ordinary keys are moved into use; the old database name is queued before the in-use
			// entry is overwritten, so it can still be found for deletion.
			if (!NEXTVERSION.equals(key)) {
				String val = altSt.getValue(key);
				String prevVal = st.getValue(key);
				if (!StringUtils.isBlank(prevVal)) {
					delSt.setValue(key, prevVal);
				}
				updateStorage(st, key, val);
				altSt.setValue(key, null);
			} else {
				String prevVer = altSt.getValue(NEXTVERSION);
				try {
					// A non-numeric counter throws here and is left unchanged; the stack trace is
					// printed.
					int prev = Integer.parseInt(prevVer);
					prev = prev + 1;
					altSt.setValue(NEXTVERSION, Integer.toString(prev));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		altSt.serialize();
		delSt.serialize();
		saveStorage(st);
	}

	public String getNormalizedDBName(final String dbName) {
		String normalized = dbName;
		if(dbName != null) {
			// Example: "Data/city-list.db" becomes "Data_city_list.db"; null is returned
			// unchanged.
			normalized = dbName.replace('/', '_').replace('-','_');
		}
		return normalized;
	}

	public boolean isUpdatedDBPresent(final String dbName, final String appID) {
		String dbNameNorm = getNormalizedDBName(dbName);

		PropertyStorage altSt = new PropertyStorage(ALTDBSTORAGE_FILE, appID);
		altSt.deserialize();
		String verStr = altSt.getValue(dbNameNorm);
		// True while an update has been persisted but completeUpdateRelatedChanges has not yet
		// moved it into use.
		return !StringUtils.isBlank(verStr);
	}

	/**
	 * Obtain the database from the package and update the context
	 * 
	 * 
	 * - IF the db is already stored, its stored name is used. - OTHERWISE the
	 * given stream (or, when packaged SQL files are zipped and no stream is
	 * given, the unzipped packaged file) is persisted as the db. - IF the db
	 * is available, the parser context is set to it.
	 * 
	 * 
	 * @param sqlParser
	 * @param dataSrcURL
	 * @param dataSrcSt
	 * @param appID
	 * @return true if the db is available
	 */
	public boolean manageSQLDataSource(final SQLDataSourceParser sqlParser, final String dataSrcURL, final InputStream dataSrcSt, final String appID) {

		boolean commitChange = false;

		String version = null;

		PropertyStorage st = new PropertyStorage(DBSTORAGE_FILE, appID);
		st.deserialize();

		String dbNameNorm = getNormalizedDBName(dataSrcURL);
		version = st.getValue(dbNameNorm);
		
		ISQLLiteService sqlLiteService = applicationCore.getSQLLiteService();
		
		InputStream resultSrcSt = null;
		
		// An existing entry, which may name a revision moved in by completeUpdateRelatedChanges,
		// is used as is without persisting anything.
		if (StringUtils.isBlank(version)) {

			// There is no already existing DB
			if (sqlLiteService.arePackagedSQLFilesZipped() && dataSrcSt == null) {
				String newFileName = dataSrcURL + ".gz";
				InputStream zippedSt = applicationCore.getFileSystemService().getFile(newFileName);
				resultSrcSt = applicationCore.getCompressService().GUnzip(zippedSt);
			}

			commitChange = sqlLiteService.persistDB(
					resultSrcSt == null ? dataSrcSt : resultSrcSt,
					dbNameNorm, dataSrcURL);
			// Closing the unzipped packaged file also closes the file under it.
			IOUtils.close(resultSrcSt);
			
			if (commitChange) {
				updateStorage(st, dbNameNorm, dbNameNorm);
				saveStorage(st);
				version = dbNameNorm;
			}

		} else {
			commitChange = true;
		}

		if (commitChange) {
			// Example: "DataSources/city-list.db" gives "city-list.db", then "city-list", then
			// table "city_list"; with no slash the whole name is used.
			String tableName = dataSrcURL.substring(dataSrcURL.indexOf("/") + 1);
			tableName = tableName.substring(0, tableName.indexOf(".")).replace('-','_');
			sqlParser.setContext(version, tableName, false, false);
		}
		
		return commitChange;
	}

	public boolean manageUpdatedSQLDataSource(final String dataSrcURL, final InputStream dataSrcSt, final String appID) {

		boolean commitChange = false;

		PropertyStorage altSt = new PropertyStorage(ALTDBSTORAGE_FILE, appID);
		altSt.deserialize();

		String version = altSt.getValue(NEXTVERSION);
		// The counter starts at 1 and is saved at once, so the first revision is named REV_1.
		if (StringUtils.isBlank(version)) {
			version = "1";
			altSt.setValue(NEXTVERSION, "1");
			altSt.serialize();
		}

		int verNum = -1;

		try {
			verNum = Integer.parseInt(version);
		} catch (Exception e) {
		}
		// A counter that does not parse leaves verNum at -1, and nothing is persisted or saved;
		// false is returned.
		if (verNum > 0) {
			int index = -1;
			InputStream gStream = null;
			String newURL = dataSrcURL;
			
			index = dataSrcURL.indexOf(".gz");

			if (index > 0) {
				gStream = applicationCore.getCompressService().GUnzip(dataSrcSt);
				newURL = dataSrcURL.substring(0, index);
			} else {
				gStream = dataSrcSt;
			}

			ISQLLiteService sqlLiteService = applicationCore.getSQLLiteService();

			if (sqlLiteService.isSqlSupported()) {
				String altDataSrc = getNormalizedDBName(newURL);
				// Example: "Data/a.db.gz" with counter 2 is unzipped and stored as
				// "Data_a.db.REV_2", recorded under "Data_a.db".
				altDataSrc = altDataSrc + ".REV_" + Integer.toString(verNum);
				commitChange = sqlLiteService.persistDB(gStream, altDataSrc, newURL);
				if (commitChange) {
					altSt.setValue(getNormalizedDBName(newURL), altDataSrc);
				}
			} else {
				// Without SQL support nothing is stored, but the call still reports success.
				commitChange = true;
			}

			altSt.serialize();

		}
		return commitChange;
	}
}
