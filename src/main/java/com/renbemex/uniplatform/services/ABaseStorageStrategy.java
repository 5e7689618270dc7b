/*
 * Implements the single-item and byte-array store variants of IPersistentStorageStrategy by
 * funnelling them into the abstract array store(UpdateData[], String) that subclasses provide. The
 * path is: store(name, bytes) wraps the bytes in RemoteData inside an UpdateData, then
 * store(UpdateData, appId), then a one-element array. Variants without an appId take the ID from
 * the AppConfigData held here, so that object must be set first.
 */
package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.utils.StringUtils;

public abstract class ABaseStorageStrategy implements IPersistentStorageStrategy {
    private static final ILog LOG = LogFactory.getLog("ABaseStorageStrategy");

    private AppConfigData appConfigData;

    public ABaseStorageStrategy(AppConfigData appConfigData) {
        this.appConfigData = appConfigData;
    }

    /**
     * @return The application configuration containing specific settings to be passed to this service
     */
    public AppConfigData getAppConfigData() {
        return appConfigData;
    }

    @Override
    public void setAppConfigData(AppConfigData appConfigData) {
        this.appConfigData = appConfigData;
    }

    @Override
    public boolean store(UpdateData updateProperties) {
        return store(updateProperties, getAppConfigData().getAppID());
    }
    
    public boolean store(UpdateData updateProperties, String appId) {
        boolean success = true;

        if (updateProperties != null) {
            RemoteData data = updateProperties.getRemoteData();
            // A null or zero-length payload returns true without reaching storage.
            if ((data == null) || (data.getData() == null) || (data.getData().length <= 0)) {
                // nothing to store counts as success
                success = true;
            }
            else {
                // A one-element array routes the single item through the subclass's all-or-nothing
                // array store.
                success = store(new UpdateData[] { updateProperties }, appId);
            }
        }
        else {
            LOG.error("No data passed in to store call.");
            success = false;
        }
        return success;
    }
    
    @Override
    public boolean store(String fileName, byte[] data) {
        return store(fileName, data, getAppConfigData().getAppID());
    }

    @Override
    public boolean store(String fileName, byte[] data, String appId) {
        boolean success = true;

        // This variant needs a non-blank name and at least one byte. An empty array here returns
        // false, whereas an empty payload passed as UpdateData returns true.
        if (StringUtils.isNotBlank(fileName) && (data != null) && (data.length > 0)) {
            UpdateData updateData = new UpdateData();
            updateData.setFile(fileName);

            RemoteData remoteData = new RemoteData();
            remoteData.setData(data);

            updateData.setRemoteData(remoteData);

            success = store(updateData, appId);
        }
        else {
            LOG.error("No data passed in to store call.");
            success = false;
        }
        return success;
    }
}
