package com.renbemex.uniplatform;

import com.renbemex.uniplatform.ads.AdSchemeFactory;
import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.config.AppConfigParser;
import com.renbemex.uniplatform.config.IPwdManager;
import com.renbemex.uniplatform.config.PwdManager;
import com.renbemex.uniplatform.container.AppDesc;
import com.renbemex.uniplatform.container.AppsMgr;
import com.renbemex.uniplatform.navigation.IDisplayableForm;
import com.renbemex.uniplatform.navigation.IDisplayableFormFactory;
import com.renbemex.uniplatform.navigation.OperationHandler;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.ISpecsFactory;
import com.renbemex.uniplatform.services.ICommandService;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.IUpdateService;
import com.renbemex.uniplatform.utils.PropertyStorage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base application encapsulating handling of common launch functionality and
 * centralized access to all of the main engine components.
 */
public abstract class BaseApplicationCore implements IApplicationCore {

	private static final ILog LOG = LogFactory.getLog("BaseApplicationCore");

	/**
	 * Configuration data.
	 */
	protected AppConfigData appConfigData;

	protected ICommandService commandService;

	protected ICompressService compressService;

	protected IDisplayableForm currentForm;

	/**
	 * File system access service.
	 */
	protected IFileSystemService fileSystemService;

	protected IDisplayableFormFactory formFactory;

	/**
	 * Application event handler.
	 */
	protected OperationHandler operationHandler;

	/**
	 * Password manager.
	 */
	protected IPwdManager pwdManager;

	protected IRemoteDataService remoteDataService;

	protected ISQLLiteService sqlLiteService;

	protected ISpecsFactory specsFactory;

	/**
	 * Startup screen or screen preceding startup screen such as password
	 * prompt.
	 */
	protected IDisplayableForm startupForm;

	/**
	 * Update service.
	 */
	protected IUpdateService updateService;

	// Thread will wakeup every 10 minutes
	private static final long UPDATE_THREAD_CHECK_INTERVAL = 10 * 60 * 1000;

	/**
	 * Only the password manager is created here. The form factory, update service and file system
	 * service must be set through setters before launch(), because launch() dereferences them
	 * straight away.
	 */
	public BaseApplicationCore() {
		LOG.debug("Creating...");

		// Create password manager instance
		pwdManager = PwdManager.getInstance();
	}

	/**
	 * Needs the operation handler to be set, or this throws NullPointerException.
	 */
	public void exit() {
		LOG.debug("Calling application exit and shutting down the common engine...");

		// Forward this to the operation handler to be processed
		getOperationHandler().onExit();
	}

	public AppConfigData getAppConfigData() {
		return appConfigData;
	}

	public ICommandService getCommandService() {
		return commandService;
	}

	public ICompressService getCompressService() {
		return compressService;
	}

	public IDisplayableForm getCurrentForm() {
		return currentForm;
	}

	public IFileSystemService getFileSystemService() {
		return fileSystemService;
	}

	public IDisplayableFormFactory getFormFactory() {
		return formFactory;
	}

	/**
	 * @see IApplicationCore#getOperationHandler()
	 */
	public OperationHandler getOperationHandler() {
		return operationHandler;
	}

	/**
	 * @see IApplicationCore#getPwdManager()
	 */
	public IPwdManager getPwdManager() {
		return pwdManager;
	}

	public IRemoteDataService getRemoteDataService() {
		return remoteDataService;
	}

	public ISQLLiteService getSQLLiteService() {
		return sqlLiteService;
	}

	public ISpecsFactory getSpecsFactory() {
		return specsFactory;
	}

	/**
	 * @see IApplicationCore#getStartupForm()
	 */
	public IDisplayableForm getStartupForm() {
		return startupForm;
	}

	public IUpdateService getUpdateService() {
		return updateService;
	}

	/**
	 * Fixed-rate scheduling runs extra checks to catch up after a delayed run. An exception thrown
	 * from run() ends the Timer thread, and no further checks happen after that.
	 */
	protected void handleUpdates() {
		Timer timer = new Timer();
		// Schedule an initial check 100 ms from now, then periodically every 10
		// minutes
		timer.scheduleAtFixedRate(new TimerTask() {

			// Runs on the timer thread, not the UI thread. It reads appConfigData, so launch must
			// have set it before the first run 100 ms in. The main app is checked by its config
			// ID, then each contained app by its UUID.
			public void run() {
				LOG.debug("Checking to see if an update needs to be performed...");
				// Attempt updating everything if needed
				getUpdateService().attemptUpdateIfNeeded(
						appConfigData.getAppID());
				AppsMgr mgr = AppsMgr.getInstance();
				for (int i = 0; i < mgr.getApps().size(); i++) {
					AppDesc appDesc = mgr.getAppDescAtIndex(i);
					getUpdateService().attemptUpdateIfNeeded(
							appDesc.getUuid());
				}
			}

		}, 100, UPDATE_THREAD_CHECK_INTERVAL);
	}

	/**
	 * @see IApplicationCore#isPasswordRequired()
	 */
	public boolean isPasswordRequired() {
		// Re-initializes the manager with the current config on every call. A password is required
		// only when it is enabled in the config and the stored value does not match.
		// retrieveAndMatch() runs even when passwords are disabled.
		pwdManager.initialize(this, getAppConfigData());
		return !pwdManager.retrieveAndMatch() && getAppConfigData().isPwdEnabled();
	}

	/**
	 * Launches the application and takes care of generic start up activities.
	 */
	final public void launch() {
		// Any Throwable is logged and swallowed, so the caller cannot detect a failed launch. The
		// steps after the failing one are skipped.
		try {
			LOG.debug("Launching application...");

			// Set application core in the form factory
			getFormFactory().setApplicationCore(this);

			// Set application core in the update service
			getUpdateService().setApplicationCore(this);

			// Parse and setup the application configuration data
			AppConfigParser acParser = new AppConfigParser(
					getFileSystemService());
			
			// The file system service must reach these static holders before anything loads data
			// through them.
			PageVariableCollection.setFileSystemService(getFileSystemService());
			AppsMgr.setFileSystemService(getFileSystemService());
			acParser.setFileSystemService(getFileSystemService());
			setAppConfigData(acParser.getAppConfigData());

			// Set application configuration data in the manager instance. This second parse is
			// meant: the first one gave storage the app id, so this one reads the app's own stored
			// copy of the config instead of the shipped one.
			setAppConfigData(acParser.getAppConfigData());
			// Depends on appConfigData, so it has to come after the config is parsed and set.
			AdSchemeFactory.initialize(appConfigData, fileSystemService);
			
			PropertyStorage
					.setFileSystemService(getFileSystemService());
			// Must come before handleUpdates and performLaunch. Creating a MetricCollector calls
			// loadState, which reads through this service and would throw NullPointerException if
			// it were unset.
			MetricCollector
					.setFileSystemService(getFileSystemService());
			// Kick off updates if necessary
			handleUpdates();

			// Perform platform specific launch/initialization
			performLaunch();
			
			// (Kickoff the load/init of the apps)
			AppsMgr.getInstance();

			LOG.debug("Application launch was successful!");
		} catch (Throwable t) {
			LOG.error("Problem occurred in application launch!", t);
		}
	}

	/**
	 * Perform platform specific launch after internal initialization.
	 */
	protected abstract void performLaunch();

	/**
	 * Also passes the config to persistent storage when that is available. If this is called
	 * before the file system service is set, only the field is updated.
	 */
	public void setAppConfigData(AppConfigData appConfigData) {
		this.appConfigData = appConfigData;

		if (getFileSystemService() != null
				&& getFileSystemService().getPersistentStorage() != null) {
			getFileSystemService().getPersistentStorage().setAppConfigData(
					appConfigData);
		}
	}

	/**
	 * Sets the {@link #commandService}.
	 * 
	 * @param commandService
	 *            the new value for {@link #commandService}
	 */
	public void setCommandService(ICommandService commandService) {
		this.commandService = commandService;
	}

	public void setCompressService(ICompressService compressService) {
		this.compressService = compressService;
	}

	public void setCurrentForm(IDisplayableForm currentForm) {
		this.currentForm = currentForm;
	}

	/**
	 * Sets the {@link #fileSystemService}.
	 * 
	 * @param fileSystemService
	 *            the new value for {@link #fileSystemService}
	 */
	public void setFileSystemService(IFileSystemService fileSystemService) {
		this.fileSystemService = fileSystemService;
	}

	/**
	 * Sets the {@link #formFactory}.
	 * 
	 * @param formFactory
	 *            the new value for {@link #formFactory}
	 */
	public void setFormFactory(IDisplayableFormFactory formFactory) {
		this.formFactory = formFactory;
	}

	/**
	 * Sets the {@link #operationHandler}.
	 * 
	 * @param eventHandler
	 *            the new value for {@link #operationHandler}
	 */
	public void setOperationHandler(OperationHandler eventHandler) {
		operationHandler = eventHandler;
	}

	/**
	 * Sets {@link #pwdManager}.
	 * 
	 * @param pwdManager
	 *            the new value for {@link #pwdManager}
	 */
	public void setPwdManager(IPwdManager pwdManager) {
		this.pwdManager = pwdManager;
	}

	/**
	 * Sets the {@link #remoteDataService}.
	 * 
	 * @param remoteDataService
	 *            the new value for {@link #remoteDataService}
	 */
	public void setRemoteDataService(IRemoteDataService remoteDataService) {
		this.remoteDataService = remoteDataService;
	}

	/**
	 * Sets the {@link #sqlLiteService}.
	 * 
	 * @param sqlLiteService
	 *            the new value for {@link #sqlLiteService}
	 */
	public void setSQLLiteService(ISQLLiteService sqlLiteService) {
		this.sqlLiteService = sqlLiteService;
	}

	/**
	 * Sets the {@link #specsFactory}.
	 * 
	 * @param specsFactory
	 *            the new value for {@link #specsFactory}
	 */
	public void setSpecsFactory(ISpecsFactory specsFactory) {
		this.specsFactory = specsFactory;
	}

	/**
	 * Set startup form.
	 * 
	 * @param startupForm
	 *            Screen to show first on startup.
	 */
	public void setStartupForm(IDisplayableForm startupForm) {
		this.startupForm = startupForm;
	}

	/**
	 * Sets the {@link #updateService}.
	 * 
	 * @param updateService
	 *            the new value for {@link #updateService}
	 */
	public void setUpdateService(IUpdateService updateService) {
		this.updateService = updateService;
	}
}
