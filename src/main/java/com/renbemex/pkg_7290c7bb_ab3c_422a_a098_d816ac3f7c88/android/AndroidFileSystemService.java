/*
 * Adapts the engine's file-system interface to one AndroidStorageStrategy rooted at the given
 * folder, and hands that same object out as the persistent storage. Every method forwards to it. A
 * null app id is passed on unchanged, and the storage maps it to the main app's id from the
 * config. Saves go straight to disk, so commitUpdates has nothing to do and staged updates are
 * reported as unsupported.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IPersistentStorageStrategy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The files of the apps under a root folder, the app's files directory, through an
 * {@link AndroidStorageStrategy}. The overloads without an app id act on the main app. Updates are
 * not staged: saved files are read at once.
 */
public class AndroidFileSystemService implements IFileSystemService {

	private AndroidStorageStrategy storage;

	public AndroidFileSystemService(File root) {
		storage = new AndroidStorageStrategy(root);
	}

	public void commitUpdates() {
	}

	public boolean deleteFiles(ArrayList filesToDelete, String appID) {
		return storage.remove(filesToDelete, appID);
	}

	/**
	 * This resolves a path without reading the file. It gives null when the app id is unknown or
	 * nothing is stored yet, so a file that only ships with the program gives null here even
	 * though getFile can read it.
	 */
	public String getContextPath(String fileName) {
		File file = storage.getFile(fileName, null);
		return file != null && file.exists() ? file.getAbsolutePath() : null;
	}

	public InputStream getFile(String fileName) {
		return getFile(fileName, null);
	}

	public InputStream getFile(String fileName, String appID) {
		// The whole file is read into memory first, and a missing file gives null rather than an
		// empty stream.
		byte[] bytes = getFileBytes(fileName, appID);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public byte[] getFileBytes(String fileName) {
		return getFileBytes(fileName, null);
	}

	public byte[] getFileBytes(String fileName, String appID) {
		return storage.get(fileName, appID);
	}

	public IPersistentStorageStrategy getPersistentStorage() {
		return storage;
	}

	public int getUpdateFileSize(String fileName) {
		return getUpdateFileSize(fileName, null);
	}

	public int getUpdateFileSize(String fileName, String appID) {
		return storage.getUpdateFileSize(fileName, appID);
	}

	public boolean isStagedUpdateSupported() {
		return false;
	}

	public boolean saveFile(String fileName, byte[] data) {
		return saveFileImmediate(fileName, data);
	}

	public boolean saveFile(String fileName, byte[] data, String appID) {
		return saveFileImmediate(fileName, data, appID);
	}

	public boolean saveFile(UpdateData updateProperties) {
		return storage.store(updateProperties);
	}

	public boolean saveFile(UpdateData[] allUpdates) {
		return storage.store(allUpdates);
	}

	public boolean saveFile(UpdateData[] allUpdates, String appID) {
		return storage.store(allUpdates, appID);
	}

	public boolean saveFileImmediate(String fileName, byte[] data) {
		return saveFileImmediate(fileName, data, null);
	}

	public boolean saveFileImmediate(String fileName, byte[] data, String appID) {
		return storage.write(fileName, data, appID);
	}
}
