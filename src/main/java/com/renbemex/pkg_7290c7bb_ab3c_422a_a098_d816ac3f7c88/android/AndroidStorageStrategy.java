package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.services.ABaseStorageStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps each app's files in a folder of its own, named by the app id, under a root folder. The
 * main app, the one of the config, reads the files shipped with the program where it has no
 * stored copy.
 */
public class AndroidStorageStrategy extends ABaseStorageStrategy {

	private static final String TEMP_SUFFIX = ".tmp";

	private File root;

	public AndroidStorageStrategy(File root) {
		super(null);
		this.root = root;
	}

	public byte[] get(String fileName) {
		return get(fileName, getMainAppId());
	}

	/**
	 * @return the stored file, else for the main app the shipped one, else null
	 */
	public byte[] get(String fileName, String appId) {
		try {
			File file = getFile(fileName, appId);
			if (file != null && file.isFile()) {
				return read(new FileInputStream(file));
			}
			// Only the main app has shipped copies, so another app's missing file gives null.
			if (appId == null || appId.equals(getMainAppId())) {
				InputStream shipped = getClass().getClassLoader().getResourceAsStream(fileName);
				return shipped == null ? null : read(shipped);
			}
		} catch (Exception e) {
			// unreadable counts as missing
		}
		return null;
	}

	/**
	 * @return the file of the app, or null when the app is not known
	 */
	public File getFile(String fileName, String appId) {
		// A null id falls back to the main app. Until the base class has a config both are null
		// and the result is null, e.g. ("a.xml", null) with main app "m" gives root/m/a.xml.
		String id = appId == null ? getMainAppId() : appId;
		return id == null ? null : new File(new File(root, id), fileName);
	}

	public int getUpdateFileSize(String fileName, String appId) {
		File file = getFile(fileName, appId);
		// An empty file and a missing one both give -1, so a size of 0 is never returned.
		return file != null && file.isFile() && file.length() > 0 ? (int) file.length() : -1;
	}

	public boolean remove(ArrayList fileNames, String appId) {
		boolean success = true;
		for (int i = 0; i < fileNames.size(); i++) {
			File file = getFile((String) fileNames.get(i), appId);
			// An already missing file counts as removed. The loop goes on after a failure so that
			// every file gets its attempt.
			success &= file != null && (!file.exists() || file.delete());
		}
		return success;
	}

	public boolean store(UpdateData[] updateProperties) {
		return store(updateProperties, getMainAppId());
	}

	/**
	 * Writes every file beside its target first and renames them all only when every write
	 * succeeded; otherwise the written ones are deleted and the stored files stay as they were.
	 */
	public boolean store(UpdateData[] updateProperties, String appId) {
		File[] temps = new File[updateProperties.length];
		boolean success = true;
		// The loop stops at the first failure, and later entries keep a null temp and are skipped
		// below.
		for (int i = 0; i < updateProperties.length && success; i++) {
			File file = getFile(updateProperties[i].getFile(), appId);
			success = file != null && updateProperties[i].getRemoteData() != null
					&& write(temps[i] = new File(file.getPath() + TEMP_SUFFIX),
							updateProperties[i].getRemoteData().getData());
		}
		for (int i = 0; i < updateProperties.length; i++) {
			if (temps[i] != null) {
				File file = getFile(updateProperties[i].getFile(), appId);
				if (success) {
					// The target is deleted first because File.renameTo need not replace an
					// existing file.
					file.delete();
					temps[i].renameTo(file);
				} else {
					temps[i].delete();
				}
			}
		}
		return success;
	}

	/**
	 * Writes one file of the app, empty data included.
	 */
	public boolean write(String fileName, byte[] data, String appId) {
		File file = getFile(fileName, appId);
		return file != null && write(file, data);
	}

	private String getMainAppId() {
		return getAppConfigData() == null ? null : getAppConfigData().getAppID();
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	static byte[] read(InputStream input) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			input.close();
		}
	}

	/**
	 * Null data fails, while empty data writes an empty file after the parent folders are created.
	 */
	private static boolean write(File file, byte[] data) {
		if (data == null) {
			return false;
		}
		file.getParentFile().mkdirs();
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				output.write(data);
			} finally {
				output.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
