/*
 * Holds the time of the last update in milliseconds, 0 unless it is set, and the names of files
 * touched by that update. Names are kept in insertion order, and addFile keeps them free of
 * duplicates.
 */
package com.renbemex.uniplatform.services;

import java.util.ArrayList;

/**
 * A representation of the information held within an update log
 */
public class UpdateLog {
    private long lastUpdate;
    private ArrayList fileList;

    public UpdateLog() {
        fileList = new ArrayList();
    }

    public UpdateLog(long lastUpdate) {
        this();
        this.lastUpdate = lastUpdate;
    }

    public void addFile(String filename) {
        if (!fileList.contains(filename)) {
            fileList.add(filename);
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this log.
     */
    public ArrayList getFileList() {
        return fileList;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
