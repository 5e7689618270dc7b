/*
 * Interface through which engine components reach the running app's config, services, handlers and
 * device details. AndroidApplicationCore implements it for Android, and parsers such as BaseParser
 * reach the file system through it.
 */
package com.renbemex.uniplatform;

import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.config.IPwdManager;
import com.renbemex.uniplatform.navigation.IDisplayableForm;
import com.renbemex.uniplatform.navigation.OperationHandler;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.IUpdateService;

/**
 * Central access to the engine components of a running application.
 */
public interface IApplicationCore {

	AppConfigData getAppConfigData();

	ICompressService getCompressService();

	/**
	 * On Android the id comes from the secure settings and the type is "android".
	 */
	String getDeviceId();

	String getDeviceType();

	/**
	 * @return the operation that exits the application, as menu items and buttons carry it
	 */
	String getExitOperation();

	IFileSystemService getFileSystemService();

	OperationHandler getOperationHandler();

	IPwdManager getPwdManager();

	IRemoteDataService getRemoteDataService();

	ISQLLiteService getSQLLiteService();

	IDisplayableForm getStartupForm();

	IUpdateService getUpdateService();

	boolean isPasswordRequired();
}
