/*
 * Abstracts network access: it fetches into a RemoteData that reports to its listeners, and it
 * posts tables of fields.
 */
package com.renbemex.uniplatform.services;

import java.util.Hashtable;

public interface IRemoteDataService {

	/**
	 * Fetches the URL into the remote data, sets its success flag and tells its listeners.
	 */
	void fetchRemoteData(RemoteData remoteData, String url);

	/**
	 * Posts the fields to the URL.
	 * 
	 * @return true when the server took them
	 */
	boolean sendData(Hashtable data, String url);
}
