/*
 * Base exit handling: onExit saves the state under the config's app id. MainActivity subclasses it
 * to call super and then finish the activity, so the save comes before the screen closes.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.AppStateMgr;
import com.renbemex.uniplatform.IApplicationCore;

/**
 * Handles the application's operations. A platform extends it to close its own screens.
 */
public class OperationHandler {

	private IApplicationCore applicationCore;

	public OperationHandler(IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
	}

	/**
	 * Saves the application's state.
	 */
	public void onExit() {
		AppStateMgr.saveState(applicationCore.getAppConfigData().getAppID());
	}
}
