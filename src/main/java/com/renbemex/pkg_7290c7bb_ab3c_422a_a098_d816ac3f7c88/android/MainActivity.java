/*
 * Android entry point. onCreate builds the core with this activity as its context, gives it every
 * platform service and launches it last. The operation handler is extended so that an exit first
 * saves the app state through the base handler and then closes the activity.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import android.app.Activity;
import android.os.Bundle;

import com.renbemex.uniplatform.navigation.OperationHandler;
import com.renbemex.uniplatform.parsers.SpecsFactory;
import com.renbemex.uniplatform.services.UpdateService;

/**
 * The start: creates the core and its services, and launches it.
 */
public class MainActivity extends Activity {

	private AndroidApplicationCore core;

	public AndroidApplicationCore getCore() {
		return core;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		core = new AndroidApplicationCore(this);
		core.setFileSystemService(new AndroidFileSystemService(getFilesDir()));
		core.setUpdateService(UpdateService.INSTANCE);
		core.setRemoteDataService(new HttpRemoteDataService());
		core.setSQLLiteService(new AndroidSQLLiteService(this));
		core.setCompressService(new GZipCompressService());
		core.setSpecsFactory(new SpecsFactory(core));
		core.setFormFactory(new AndroidFormFactory());
		core.setOperationHandler(new OperationHandler(core) {
			public void onExit() {
				super.onExit();
				finish();
			}
		});
		core.launch();
	}
}
