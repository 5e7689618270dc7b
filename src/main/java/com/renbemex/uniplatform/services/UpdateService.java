package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.config.AppConfigParser;
import com.renbemex.uniplatform.parsers.UpdateLogBuilder;
import com.renbemex.uniplatform.parsers.UpdateLogParser;
import com.renbemex.uniplatform.parsers.UpdateURLParser;
import com.renbemex.uniplatform.update.UpdateTask;
import com.renbemex.uniplatform.utils.TimeUtils;

import java.util.Date;
import java.util.Hashtable;

/**
 * A singleton class that handles the updating of any MOS application
 *
 */
public class UpdateService implements IUpdateService{
    /**
     * The singleton instance of the update service
     */
    public static final UpdateService INSTANCE = new UpdateService();
    private static final ILog LOG = LogFactory.getLog("UpdateService");

    /**
     * Holds one task per description URL. A finished task stays here until a new attempt for the
     * same URL replaces it.
     */
    private Hashtable updateTasks = new Hashtable();
    private IApplicationCore applicationCore;
    
    private UpdateService() {}
    
    public UpdateTask attemptUpdate() {
        return attemptUpdate(getUpdateURL());
    }

    public UpdateTask attemptUpdate(String descrURL) {
        return attemptUpdate(descrURL, null);
    }
    
    /**
     * applicationCore must be set before this call. A running task for the URL is returned
     * unchanged. Otherwise a new task is registered first, because the following lines fetch it
     * back from the map, and it is then started on its own thread.
     */
    public UpdateTask attemptUpdate(String descrURL, String appID) {
        if (!isCurrentlyUpdating(descrURL)) {
            setUpdateTask(new UpdateTask(descrURL), descrURL);
            
            getUpdateTask(descrURL).setFileSystemService(getApplicationCore().getFileSystemService());
            getUpdateTask(descrURL).setRemoteDataService(getApplicationCore().getRemoteDataService());
            getUpdateTask(descrURL).setUpdateService(getApplicationCore().getUpdateService());
            
            // This is set before the thread starts, so the update-on-start condition of this
            // config no longer holds.
            getAppConfigData().setUpdatedSinceStarting(true);
            getUpdateTask(descrURL).setApplicationCore(getApplicationCore());
            getUpdateTask(descrURL).setAppId(appID);
    
            new Thread(getUpdateTask(descrURL)).start();
        }

        return getUpdateTask(descrURL);
    }
    
    public boolean isCurrentlyUpdating(String descrURL) {
        return getUpdateTask(descrURL) != null && getUpdateTask(descrURL).isUpdateRunning();
    }
    
    /**
     * Checks to see if the data has been updated
     * 
     * @return The updater task that was created.  If there is already a task that is running, that is simply returned.
     */
    public UpdateTask attemptUpdateIfNeeded() {
        UpdateTask updateTask;
        
        if (isAutomaticUpdateRequired()) {
            // we start a thread to do the actual update work
            updateTask = attemptUpdate();
        }
        else {
            // This task is neither registered nor started, so getUpdateTask will not return it.
            updateTask = new UpdateTask(getUpdateURL());
        }
        return updateTask;
    }
    
    public UpdateTask attemptUpdateIfNeeded(String appID) {
        UpdateTask updateTask;
        
        if (isAutomaticUpdateRequired(appID)) {
            // we start a thread to do the actual update work
            updateTask = attemptUpdate(getUpdateURL(appID), appID);
        }
        else {
            // As above, this task is neither registered nor started.
            updateTask = new UpdateTask(getUpdateURL(appID));
        }

        return updateTask;
    }
    
    /**
     * Gets the URL from which updates are to be downloaded
     * 
     * @return The update URL or an empty string if the description holds none
     */
    protected String getUpdateURL() {
        UpdateURLParser updateUrlParser = new UpdateURLParser();
        updateUrlParser.setFileSystemService(getFileSystemService());

        // Throws MobileException if the description file can't be read. Returns "" if the file has
        // no updateURL.
        return updateUrlParser.getUpdateURL();
    }
    
    protected String getUpdateURL(String appID) {
        UpdateURLParser updateUrlParser = new UpdateURLParser();
        updateUrlParser.setFileSystemService(getFileSystemService());
        
        return updateUrlParser.getUpdateURL(appID);
    }
    
    /**
     * Gets the last time at which the application and its data were updated
     * 
     * @return All the information stored in the update log
     */
    protected UpdateLog getUpdateLog() {
        UpdateLogParser parser = new UpdateLogParser();
        parser.setFileSystemService(getFileSystemService());
        UpdateLog updateLog = new UpdateLog();

        try {
            // The no-argument parser call throws on a missing or bad log, so the empty log with
            // lastUpdate 0 is kept instead.
            updateLog = parser.getUpdateLog();
        } catch (Exception e) {
            LOG.error("The update log could not be parsed, assuming an update is needed...", e);
        }
        return updateLog;
    }

    protected UpdateLog getUpdateLog(final String appID) {
        UpdateLogParser parser = new UpdateLogParser();
        parser.setFileSystemService(getFileSystemService());
        UpdateLog updateLog = new UpdateLog();
        
        try {
            updateLog = parser.getUpdateLog(appID);
        } catch (Exception e) {
            LOG.error("The update log could not be parsed, assuming an update is needed...", e);
        }
        return updateLog;
    }
    
    /**
     * Checks to see if the data needs to be updated given the timings of the update
     * 
     * @return true iff it needs to be updated, false otherwise
     */
    public boolean isAutomaticUpdateRequired() {
    	// Uses the app id from the core's config data.
    	return isAutomaticUpdateRequired(getAppConfigData().getAppID());
    }
    
    public boolean isAutomaticUpdateRequired(String appID) {
        long now = System.currentTimeMillis();
        long lastUpdate;
        long updateInterval;
        boolean startupUpdate;
        boolean needToUpdate;

        IFileSystemService fileService = getApplicationCore().getFileSystemService();
        // The app's config is read fresh from its file, not taken from the core.
        AppConfigData appConfigData = new AppConfigParser(fileService).getAppConfigData(appID);

        updateInterval = appConfigData.getUpdateInterval();
        
        lastUpdate = getUpdateLog(appConfigData.getAppID()).getLastUpdate();

        startupUpdate = appConfigData.isUpdateOnStart() && !appConfigData.isUpdatedSinceStarting();

        // An interval of 0 disables time-based updates. For example, lastUpdate 1000 with interval
        // 600000 and now 700000 gives 601000 <= 700000, so an update is due. A startup update is
        // due regardless of timing.
        needToUpdate = (lastUpdate + updateInterval <= now && (updateInterval != 0)) || startupUpdate;
        LOG.debug("Last update: " + lastUpdate + " (" + new Date(lastUpdate) + "), update Interval: " + TimeUtils.getTimeInterval(updateInterval) + " (" + updateInterval + "), time elapsed since last update: " + TimeUtils.getTimeInterval(lastUpdate, now) + " (" + (now-lastUpdate)
                + "), update required? " + needToUpdate + ", always update on boot? " + startupUpdate);
        
        return needToUpdate;
    }

    /**
     * Saves the update log using the app config data configured in this update
     * service
     */
    public void saveUpdateLog() {
        UpdateLog updateLog;
        // The new log records only the time, with an empty file list.
        updateLog = new UpdateLog(System.currentTimeMillis());

        saveUpdateLog(updateLog);
    }

    public void saveUpdateLog(UpdateLog updateLog) {
        saveUpdateLog(updateLog, getAppConfigData().getAppID());
    }

    /**
     * Saves the update log given a specified app id rather than the
     * one set on this update service
     * 
     * @param updateLog
     *            The update log to be saved out
     * @param appID
     *            The app id associated with the location of the update
     *            log
     */ 
    public void saveUpdateLog(UpdateLog updateLog, String appID) {
        LOG.debug("Saving update log with the following timestamp: " + updateLog.getLastUpdate() + ", (" + new Date(updateLog.getLastUpdate()) + ")");
        
        UpdateLogBuilder updateLogBuilder = new UpdateLogBuilder(updateLog);

        // Writes the app's log file at once via saveFileImmediate.
        getFileSystemService().saveFileImmediate(UpdateLogBuilder.UPDATE_LOG_FILE, updateLogBuilder.getUpdateLogText().getBytes(), appID);
    }
    
    protected AppConfigData getAppConfigData() {
        return getApplicationCore().getAppConfigData();
    }
    
    public IApplicationCore getApplicationCore() {
        return applicationCore;
    }

    protected IFileSystemService getFileSystemService() {
        return getApplicationCore().getFileSystemService();
    }

    public UpdateTask getUpdateTask(String descrURL) {
        return (UpdateTask) updateTasks.get(descrURL);
    }

    protected void setUpdateTask(UpdateTask updateTask, String descrURL) {
        updateTasks.put(descrURL, updateTask);
    }
    
    public void setApplicationCore(IApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
    }
}
