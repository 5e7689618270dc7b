/*
 * Fills an UpdateLog from the update log XML that UpdateLogBuilder writes. getUpdateLog calls
 * createDataObject, which opens UPDATE_LOG_FILE through the file system service set on the mapper
 * and then runs handleEvents. In handleEvents, the updateTime text becomes lastUpdate and each fn
 * text is added as a file. The no-argument getUpdateLog lets a MobileException escape, while the
 * appID variant falls back to an empty log.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.MobileException;
import com.renbemex.uniplatform.services.UpdateLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A mapper how to turn the update log XML file into a {@link UpdateLog} object.
 */
public class UpdateLogParser extends XmlToJavaMapper {
    private static final String UPDATE_TIME_TAG = "updateTime";
    public static final String FILE_TAG = "fn";

    /**
     * The log is a field, so repeated getUpdateLog calls on one parser keep adding into the same
     * object.
     */
    private UpdateLog updateLog = new UpdateLog();
    private ArrayList files = new ArrayList();

    @Override
    protected String getFileName() {
        return UpdateLogBuilder.UPDATE_LOG_FILE;
    }
    
    public UpdateLog getUpdateLog(){
        createDataObject();
        return updateLog;
    }
    
    public UpdateLog getUpdateLog(final String appID){
        try {
            createDataObject(appID);
        } catch (MobileException e) {
            // Any partly filled log is discarded; the empty replacement reports lastUpdate 0.
            updateLog = new UpdateLog();
        }
        return updateLog;
    }
    
    @Override
    protected void handleEvents() throws XmlPullParserException, IOException {
        String text = "";
        String tagName;

        for (int eventType = getXmlParser().getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = getXmlParser().next()) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                // nothing to be done
                break;
            case XmlPullParser.START_TAG:
                // nothing to be done
                break;
            case XmlPullParser.TEXT:
                // Only the latest TEXT event is kept; the END_TAG branch uses whatever it holds at
                // that moment.
                text = getXmlParser().getText();
                break;
            case XmlPullParser.END_TAG:
                tagName = getXmlParser().getName();
                
                if (UPDATE_TIME_TAG.equals(tagName)) {
                    // Blank or non-numeric text such as "abc" falls back to the current time,
                    // which makes the log look freshly updated.
                    updateLog.setLastUpdate(getLong(text, System.currentTimeMillis()));
                } else if (FILE_TAG.equals(tagName)) {
                    // addFile drops names already present.
                    updateLog.addFile(text);
                }
                break;
            }
        }
    }
}
