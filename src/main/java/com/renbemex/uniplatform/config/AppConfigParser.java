/*
 * Reads the app configuration XML, by default from DataSources/appConfig.xml or else from a given
 * string, into one AppConfigData by walking pull-parser events. Text is remembered when read and
 * stored on the matching end tag according to the element name; unknown elements are skipped. Both
 * getters run the inherited createDataObject and return the same AppConfigData field, so a second
 * parse writes over the first only where elements repeat.
 */
package com.renbemex.uniplatform.config;

import com.renbemex.uniplatform.parsers.XmlToJavaMapper;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.utils.TimeUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *	Parses appConfig.xml file.
 */
public class AppConfigParser extends XmlToJavaMapper{

	/**
	 *	Node constants 
	 */
	private static final String NODE_APP_ID="appID";
	private static final String NODE_PWD="pwd";
	private static final String NODE_UPDATE_EXPIRATION="updateExpiration";
	private static final String NODE_AD_SCHEME="adScheme";
	private static final String NODE_AD_SET= "adSet";
	private static final String NODE_METRICREPORT_URL = "metricReportURL";
	
	private AppConfigData appConfigData=new AppConfigData();
	

	/**
	 * 
	 * Constructs a AppConfigParser instance with a given file system service.
	 * @param fileSystemService a file system service
	 */
	public AppConfigParser(IFileSystemService fileSystemService) {
		super(fileSystemService);
		
	}


	/**
	 * 
	 * Returns a AppConfigData instance
	 * @return AppConfigData
	 */
	public AppConfigData getAppConfigData() {
		createDataObject();
		return appConfigData;
	}


	/**
	 * 
	 * Returns a AppConfigData instance
	 * @return AppConfigData
	 */
	public AppConfigData getAppConfigData(String xmlData) {
		createDataObject(xmlData);
		return appConfigData;
	}


	@Override
	protected String getFileName() {
		return "DataSources/appConfig.xml";
	}


	@Override
	protected void handleEvents() throws XmlPullParserException, IOException {
		// Starts from whatever event the parser is already on and runs until END_DOCUMENT.
		int eventId=getXmlParser().getEventType();
		String currentNodeName;
		// Holds the latest text event, so an element with no text of its own is given the text
		// read just before it, such as whitespace between tags.
		String value="";
		
		while(eventId!=XmlPullParser.END_DOCUMENT){
			switch(eventId){
			case XmlPullParser.START_TAG:
				
				break;
			
			case XmlPullParser.TEXT:
				value=getXmlParser().getText();
				break;
			
			case XmlPullParser.END_TAG:
				currentNodeName=getXmlParser().getName();
				if(NODE_APP_ID.equals(currentNodeName)){
					appConfigData.setAppID(value);
				}	
				else if(NODE_PWD.equals(currentNodeName)){
					appConfigData.setPwd(value);
				}	
				else if(NODE_UPDATE_EXPIRATION.equals(currentNodeName)){
					// updateExpiration is turned into milliseconds with TimeUtils before it is
					// stored.
					appConfigData.setUpdateInterval(TimeUtils.toMilliseconds(value));
				} else if(NODE_AD_SCHEME.equals(currentNodeName)){
					appConfigData.setAdScheme(value);
				}else if(NODE_AD_SET.equals(currentNodeName)){
					appConfigData.setAdSet(value);
				} else if(NODE_METRICREPORT_URL.equals(currentNodeName)){
					appConfigData.setMetricReportURL(value);
				}
				break;
			}
			
			eventId=getXmlParser().next();
		}
		
	}
	
	

}
