package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.parsers.UpdateData;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Overloads taking an appID act on the files of that app. Callers own the stream returned by
 * getFile and must close it. XmlToJavaMapper closes it in a finally block, and a null stream there
 * makes the read fail with MobileException. UpdateService writes the update log through
 * saveFileImmediate. When isStagedUpdateSupported returns true, saved updates reach the running
 * application only after commitUpdates.
 */
public interface IFileSystemService {
    public static final String GLOBAL_STORE_ID = "MOSGlobalStore";

    /**
     * Saves data to the file system in a file
     * 
     * @param fileName
     *            The name of the file to save the data in
     * @param data
     *            The data to save into the file
     * @return <code>true</code> if the file was successfully created,
     *         <code>false</code> otherwise
     */
    boolean saveFileImmediate(String fileName, byte[] data);
    
    /**
     * Saves data to the file system in a file
     * 
     * @param fileName
     *            The name of the file to save the data in
     * @param data
     *            The data to save into the file
     * @param appID
     * @return <code>true</code> if the file was successfully created,
     *         <code>false</code> otherwise
     */
    boolean saveFileImmediate(String fileName, byte[] data, String appID);

    /**
     * Saves downloaded data to the file system.
     * 
     * @param fileName
     *            The name of the file to save the data in
     * @param data
     *            The data to save into the file
     * @return <code>true</code> if the file was successfully created,
     *         <code>false</code> otherwise
     */
    boolean saveFile(String fileName, byte[] data);
    /**
     * Same as saveFile(String, byte[]), but the file is stored for the given app.
     */
    boolean saveFile(String fileName, byte[] data, String appID);    

    /**
     * Saves downloaded data to the file system.
     * 
     * @param updateProperties
     *            The data to save into the file
     * @return <code>true</code> if the file was successfully created,
     *         <code>false</code> otherwise
     */
    boolean saveFile(UpdateData updateProperties);

    /**
     * Saves downloaded data to the file sytem.
     * 
     * @param allUpdates
     *            The data of all of the files to save into the file system
     * @return <code>true</code> if the file was successfully created,
     *         <code>false</code> otherwise
     */
    boolean saveFile(UpdateData[] allUpdates);
    /**
     * Same as saveFile(UpdateData[]), but the files are stored for the given app.
     */
    boolean saveFile(UpdateData[] allUpdates, String appID);
    
    /**
     * Retrieves a file from the file system
     * 
     * @param fileName
     *            The name of the file to get
     * @return The file if it exists, or null
     */
    InputStream getFile(String fileName);
    
    /**
     * Retrieves a file from the file system
     * 
     * @param fileName
     *            The name of the file to get
     * @param appID 
     *            The ID of the app for which to get the file
     * @return The file if it exists, or null
     */
    InputStream getFile(String fileName, String appID);

    /**
     * Gets a file as a byte[] instead of an inputstream
     * 
     * @param fileName
     *            The name of the file to get
     * @return The raw bytes of the file, or null if the file doesn't exist
     */
    byte[] getFileBytes(String fileName);
    
    /**
     * Gets a file as a byte[] instead of an inputstream
     * 
     * @param fileName
     *            The name of the file to get
     * @param appID 
     *            The ID of the app for which to get the file
     * @return The raw bytes of the file, or null if the file doesn't exist
     */
    byte[] getFileBytes(String fileName, String appID);

    /**
     * Gets the size of an update file that has been downloaded to disk
     * 
     * @param fileName
     *            The logical name of the update file whose size is queried
     * @param appID 
     *            The ID of the app for which to get the file info
     * @return The size of the update or -1 if it could not be determined (or it
     *         is a zero byte file)
     */
    int getUpdateFileSize(String fileName, String appID);
    
    /**
     * Gets the size of an update file that has been downloaded to disk
     * 
     * @param fileName
     *            The logical name of the update file whose size is queried
     * @return The size of the update or -1 if it could not be determined (or it
     *         is a zero byte file)
     */
    int getUpdateFileSize(String fileName);

    /**
     * Gets the current persistent storage strategy for this service
     * 
     * @return The persistent storage strategy currently being used to store updates
     */
    IPersistentStorageStrategy getPersistentStorage();

    /**
     * Deletes files that have been updated
     * 
     * @param filesToDelete
     *            The list of files to delete
     * @return <code>true</code> if the files were successfully deleted,
     *         <code>false</code> otherwise
     */
    boolean deleteFiles(ArrayList filesToDelete, String appID);

    /**
     * Gets the context path of a file to be found on disk
     * 
     * @param fileName
     *            The name of the file to resolve from a logical name to a
     *            context path
     * @return The context path for the file or null if a context path is cannot
     *         be found
     */
    String getContextPath(String fileName);

    /**
     * Commits the updates performed by this file system service.  This is necessary for staged update systems
     */
    void commitUpdates();

    /**
     * Determines if this file system service supports staged updates
     * 
     * @return true if this file system service requires one to call {@link #commitUpdates()} in order for them to show up
     *         in the running application
     */
    boolean isStagedUpdateSupported();
}
