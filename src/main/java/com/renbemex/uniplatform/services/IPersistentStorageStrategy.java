package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.parsers.UpdateData;

import java.util.ArrayList;

/**
 * ABaseStorageStrategy supplies the single-file and byte-array stores and routes them to
 * store(UpdateData[], String). Only the array form therefore has to write data.
 */
public interface IPersistentStorageStrategy {

    /**
     * Stores an array of updated files. If all data is stored successfully this
     * will return true, otherwise false. Partial success is never allowed, only
     * all data stored or none at all.
     * 
     * @param updateProperties
     *            list of files and their contents to be stored
     * @return true/false for success of the operation
     */
    public boolean store(UpdateData[] updateProperties);
    /**
     * The same all-or-nothing rule as store(UpdateData[]), applied to the files of the given app.
     */
    public boolean store(UpdateData[] updateProperties, String appId);

    /**
     * Stores an updated file by logical file name with the specified byte data.
     * If all data is stored successfully this will true, otherwise false.
     * 
     * @param fileName
     *            The file name of the file to be stored on disk
     * @param data
     *            The data to be stored in the specified file name
     * @return <code>true</code> if the data was successfully stored to disk,
     *         <code>false</code> otherwise
     */
    public boolean store(String fileName, byte[] data);
    /**
     * In ABaseStorageStrategy, a blank name or null or empty data returns false without storing.
     */
    public boolean store(String fileName, byte[] data, String appId);

    /**
     * Stores an updated file. If all data is stored successfully this will
     * return true, otherwise false. Partial success is never allowed, only all
     * data stored or none at all.
     * 
     * @param updateProperties
     *            list of files and their contents to be stored
     * @return true/false for success of the operation
     */
    public boolean store(UpdateData updateProperties);

    /**
     * Gets a data update file in byte form.
     * 
     * @param fileName
     *            the name of the file being checked
     * @return The data of the specified file or null if the file doesn't exist
     */
    public byte[] get(String fileName);
    /**
     * Same as get(String), but for the given app. Returns null when the file doesn't exist.
     */
    public byte[] get(String fileName, String appId);

    /**
     * Removes the files with the given logical names
     * 
     * @param fileNames
     *            The list of files to remove
     * @return <code>true</code> if the files were successfully removed,
     *         <code>false</code> otherwise
     */
    public boolean remove(ArrayList fileNames, String appId);

    /**
     * Gets the size in bytes of the specified logical file name.
     * 
     * @param fileName
     *            logical filename
     * @return -1 if the file doesn't exist, any other value indicates it does
     */
    public int getUpdateFileSize(String fileName, String appId);

    /**
     * Sets the application specific settings associated with this storage
     * strategy
     * 
     * @param settings
     */
    public void setAppConfigData(AppConfigData settings);
}
