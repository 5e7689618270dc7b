/*
 * Password check used by the core. initialize must come before retrieveAndMatch, which reads the
 * stored password.
 */
package com.renbemex.uniplatform.config;

import com.renbemex.uniplatform.IApplicationCore;

public interface IPwdManager {

	void initialize(IApplicationCore applicationCore, AppConfigData appConfigData);

	/**
	 * @return true when the password stored on the device matches the config's
	 */
	boolean retrieveAndMatch();
}
