/*
 * Receives each progress event that a RemoteData fires, together with its current success flag.
 */
package com.renbemex.uniplatform.services;

public interface IRemoteDataEventListener {

	void onRemoteDataEvent(int bytesRead, int totalBytes, int responseCode, boolean success);
}
