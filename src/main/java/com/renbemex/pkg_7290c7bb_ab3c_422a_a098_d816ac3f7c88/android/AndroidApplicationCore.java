/*
 * Android side of the engine core: it answers the device queries from the Android context it is
 * built with. performLaunch reloads the state saved under the config's app id. MainActivity
 * creates it, sets its services and then launches it.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import android.content.Context;
import android.provider.Settings;

import com.renbemex.uniplatform.AppStateMgr;
import com.renbemex.uniplatform.BaseApplicationCore;

/**
 * The engine's core on Android.
 */
public class AndroidApplicationCore extends BaseApplicationCore {

	public static final String DEVICE_TYPE = "android";
	public static final String EXIT_OPERATION = "exit";

	private Context context;

	public AndroidApplicationCore(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		// The id is the ANDROID_ID entry of the secure settings, read through the context's
		// content resolver.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceType() {
		return DEVICE_TYPE;
	}

	public String getExitOperation() {
		return EXIT_OPERATION;
	}

	/**
	 * Restores the saved state of the app.
	 */
	protected void performLaunch() {
		AppStateMgr.loadState(getAppConfigData().getAppID());
	}
}
