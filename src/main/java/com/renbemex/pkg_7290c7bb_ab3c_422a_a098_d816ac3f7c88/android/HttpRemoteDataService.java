/*
 * Implements the engine's remote data service with HttpURLConnection, using a fresh connection per
 * request with 10-second connect and read timeouts. fetchRemoteData fills the given RemoteData and
 * then always fires its event, even after a failure. sendData posts a form and returns whether the
 * answer was 200.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.RemoteData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches and posts over HttpURLConnection.
 */
public class HttpRemoteDataService implements IRemoteDataService {

	private static final ILog LOG = LogFactory.getLog("HttpRemoteDataService");
	private static final int TIMEOUT = 10000;

	/**
	 * Only a 200 answer counts as success; on failure the data is null.
	 */
	public void fetchRemoteData(RemoteData remoteData, String url) {
		// These stay -1 when the request fails before a response arrives, and getContentLength
		// itself gives -1 when no length is sent.
		int responseCode = -1;
		int total = -1;
		// Reset first so that a reused RemoteData never keeps the bytes of an earlier fetch.
		remoteData.setData(null);
		remoteData.setSuccess(false);
		try {
			HttpURLConnection connection = open(url);
			responseCode = connection.getResponseCode();
			total = connection.getContentLength();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				remoteData.setData(AndroidStorageStrategy.read(connection.getInputStream()));
				remoteData.setSuccess(true);
			}
			connection.disconnect();
		} catch (Exception e) {
			LOG.error("Could not fetch " + url + ": " + e);
		}
		// Reports the bytes received, the announced total and the code, e.g. a 404 reports 0, its
		// length and 404.
		remoteData.fireRemoteDataEvent(remoteData.getData() == null ? 0
				: remoteData.getData().length, total, responseCode);
	}

	/**
	 * Posts the fields form-encoded; a 200 answer means the server took them.
	 */
	public boolean sendData(Hashtable data, String url) {
		try {
			StringBuffer body = new StringBuffer();
			// Keys and values are URL-encoded as UTF-8 and joined by '&', e.g. a=1&b=x%26y, in the
			// Hashtable's enumeration order.
			for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode((String) data.get(key), "UTF-8"));
			}
			HttpURLConnection connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream output = connection.getOutputStream();
			output.write(body.toString().getBytes("UTF-8"));
			output.close();
			boolean taken = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			connection.disconnect();
			return taken;
		} catch (Exception e) {
			LOG.error("Could not send to " + url + ": " + e);
			return false;
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}
}
