/*
 * Update operations for the application core. They decide whether an update is due, start or look
 * up update tasks identified by a description URL, and write the update log.
 */
package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.IApplicationCoreAware;
import com.renbemex.uniplatform.update.UpdateTask;

public interface IUpdateService extends IApplicationCoreAware {
    public boolean isAutomaticUpdateRequired();
    public boolean isCurrentlyUpdating(String descrURL);
    public UpdateTask attemptUpdate(String updateURL, String appID);
    public UpdateTask attemptUpdate();
    public UpdateTask attemptUpdate(String updateURL);
    public UpdateTask attemptUpdateIfNeeded();
    public UpdateTask attemptUpdateIfNeeded(String appID);
    
    public UpdateTask getUpdateTask(String descrURL);
    public void saveUpdateLog();
    public void saveUpdateLog(UpdateLog updateLog);
    public void saveUpdateLog(UpdateLog updateLog, String appID);
}
