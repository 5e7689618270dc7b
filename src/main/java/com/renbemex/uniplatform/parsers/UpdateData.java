/*
 * Holds one file of an update as plain mutable state. Setters fill file, url and version, and the
 * fetched RemoteData is attached afterwards. isSQLFile tells database files apart by their suffix
 * alone.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.services.RemoteData;

/**
 * One file of an update: its logical name, where to fetch it, its version and, once fetched, its
 * data.
 */
public class UpdateData {

	private String file;
	private String url;
	private String version;
	private RemoteData remoteData;

	public String getFile() {
		return file;
	}

	public RemoteData getRemoteData() {
		return remoteData;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @return true for a SQL database file, zipped (".sql.gz") or not (".sql")
	 */
	public boolean isSQLFile() {
		// The suffix test is case-sensitive: "Data/list.sql.gz" and "list.sql" match, while
		// "LIST.SQL" and "list.db" do not, and null gives false.
		return file != null && (file.endsWith(".sql") || file.endsWith(".sql.gz"));
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setRemoteData(RemoteData remoteData) {
		this.remoteData = remoteData;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
