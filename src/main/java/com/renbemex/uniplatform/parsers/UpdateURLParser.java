/*
 * Reads Forms/UpdateDescr.xml through XmlToJavaMapper and keeps the text of the updateURL element.
 * Both getUpdateURL variants run the parse and then return the stored value. The value is "" when
 * no such element exists, and read or parse errors surface as MobileException.
 */
package com.renbemex.uniplatform.parsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateURLParser extends XmlToJavaMapper {
	private static final String UPDATE_URL_TAG = "updateURL";

	/**
	 * Stays "" unless an updateURL end tag is reached.
	 */
	private String updateURL = "";

	@Override
	protected String getFileName() {
		return "Forms/UpdateDescr.xml";
	}
	
	public String getUpdateURL(){
		createDataObject();
		return updateURL;
	}
	
	public String getUpdateURL(String appId){
		createDataObject(appId);
		return updateURL;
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
                text = getXmlParser().getText();
                break;
            case XmlPullParser.END_TAG:
                tagName = getXmlParser().getName();
               
                // If several updateURL elements appear, the last one overwrites the earlier ones.
                if (UPDATE_URL_TAG.equals(tagName)) {
                    setUpdateURL(text);
                }
                break;
            }
        }
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}
}
