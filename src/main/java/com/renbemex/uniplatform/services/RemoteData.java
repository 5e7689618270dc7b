/*
 * Carries the bytes and success flag of one fetch and fans progress events out to registered
 * listeners. Each event reports the success flag as it stands at firing time, so set it before
 * firing the final event.
 */
package com.renbemex.uniplatform.services;

import java.util.Vector;

/**
 * Data fetched from a remote URL.
 */
public class RemoteData {

	private byte[] data;
	private boolean success;
	/**
	 * Listeners are called in the order they were added, and a listener added twice is called
	 * twice.
	 */
	private Vector listeners = new Vector();

	public RemoteData() {
	}

	/**
	 * Copies the data and success flag, not the listeners.
	 */
	public RemoteData(RemoteData other) {
		// The array reference is shared, so later changes to its contents show in both objects;
		// the new object starts with no listeners.
		data = other.data;
		success = other.success;
	}

	public void addRemoteDataEventListener(IRemoteDataEventListener listener) {
		listeners.addElement(listener);
	}

	public void fireRemoteDataEvent(int bytesRead, int totalBytes, int responseCode) {
		// Reads success at the moment of firing, so listeners see whatever was set before this
		// call.
		for (int i = 0; i < listeners.size(); i++) {
			((IRemoteDataEventListener) listeners.elementAt(i)).onRemoteDataEvent(bytesRead,
					totalBytes, responseCode, success);
		}
	}

	public byte[] getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
