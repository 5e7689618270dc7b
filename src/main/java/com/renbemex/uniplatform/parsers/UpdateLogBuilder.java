/*
 * Turns an UpdateLog into the XML text saved at UPDATE_LOG_FILE: an updateLog root, then one
 * updateTime element holding the last-update milliseconds, then one fn element per file in list
 * order. UpdateLogParser reads this same layout back.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.services.UpdateLog;

import java.util.ArrayList;

/**
 * A class that can build a log of all the updates that have occurred for an
 * application.
 */
public class UpdateLogBuilder {
    private static final String UPDATE_LOG_TEMPLATE_PREFIX = "<?xml version='1.0' encoding='UTF-8'?><updateLog><updateTime>";
    private static final String UPDATE_LOG_TEMPLATE_SUFFIX = "</updateLog>";
    private static final String UPDATE_TIME_END = "</updateTime>";
    private static final String UPDATE_FILE_START = "<fn>";
    private static final String UPDATE_FILE_END = "</fn>";

    public static final String UPDATE_LOG_FILE = "DataSources/updateLog.xml";

    private UpdateLog lastUpdate;

    public UpdateLogBuilder(UpdateLog lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getUpdateLogText() {
        StringBuffer updateDescr = new StringBuffer();
        ArrayList files = lastUpdate.getFileList();
        String fileName;

        // For time 1000 and files a, b the result ends with
        // <updateTime>1000</updateTime><fn>a</fn><fn>b</fn></updateLog>. The values are appended
        // as they are, with no escaping.
        updateDescr.append(UPDATE_LOG_TEMPLATE_PREFIX).append(lastUpdate.getLastUpdate()).append(UPDATE_TIME_END);

        for (int i = 0; i < files.size(); i++) {
            fileName = (String) files.get(i);
            updateDescr.append(UPDATE_FILE_START);
            updateDescr.append(fileName);
            updateDescr.append(UPDATE_FILE_END);
        }
        updateDescr.append(UPDATE_LOG_TEMPLATE_SUFFIX);
        return updateDescr.toString();
    }
}
