/*
 * A singleton. initialize must be called before retrieveAndMatch, which needs the core to read the
 * file. The stored bytes are decoded with the platform charset and compared exactly with the
 * config's password.
 */
package com.renbemex.uniplatform.config;

import com.renbemex.uniplatform.IApplicationCore;

/**
 * Compares the password stored on the device, in the main app's PWD_FILE, with the config's.
 */
public class PwdManager implements IPwdManager {

	public static final String PWD_FILE = "DataSources/pwd.dat";

	private static final PwdManager INSTANCE = new PwdManager();

	private IApplicationCore applicationCore;
	private AppConfigData appConfigData;

	private PwdManager() {
	}

	public static PwdManager getInstance() {
		return INSTANCE;
	}

	public void initialize(IApplicationCore applicationCore, AppConfigData appConfigData) {
		this.applicationCore = applicationCore;
		this.appConfigData = appConfigData;
	}

	public boolean retrieveAndMatch() {
		byte[] stored = applicationCore.getFileSystemService().getFileBytes(PWD_FILE);
		// A missing stored file never matches, even when the config has no password.
		return stored != null && new String(stored).equals(appConfigData.getPwd());
	}
}
