/*
 * Builds an AdSet from an XML file through the XmlToJavaMapper base. parseAdSet stores the file
 * name that getFileName reports and a fresh AdSet that handleEvents fills, then calls
 * createDataObject. Because both fields are replaced on each call, one parser can be reused, but
 * not by two threads at once.
 */
package com.renbemex.uniplatform.ads;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.MobileException;
import com.renbemex.uniplatform.parsers.XmlToJavaMapper;
import com.renbemex.uniplatform.services.IFileSystemService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an ad set file: an ad element with an id attribute per ad.
 */
public class AdSetParser extends XmlToJavaMapper {

	private static final ILog LOG = LogFactory.getLog("AdSetParser");
	private static final String NODE_AD = "ad";
	private static final String ATTR_ID = "id";

	private String fileName;
	private AdSet adSet;

	public AdSetParser(IFileSystemService fileSystemService) {
		super(fileSystemService);
	}

	@Override
	protected String getFileName() {
		return fileName;
	}

	/**
	 * @return the ad set of the main app's file, or null when it cannot be read
	 */
	public AdSet parseAdSet(String fileName) {
		this.fileName = fileName;
		adSet = new AdSet();
		try {
			createDataObject();
		} catch (MobileException e) {
			LOG.error("The ad set " + fileName + " could not be read", e);
			return null;
		}
		return adSet;
	}

	@Override
	protected void handleEvents() throws XmlPullParserException, IOException {
		for (int eventType = getXmlParser().getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = getXmlParser().next()) {
			// Only ad start tags count, at any depth. Other elements are skipped, and an ad
			// without an id attribute gets a null id.
			if (eventType == XmlPullParser.START_TAG && NODE_AD.equals(getXmlParser().getName())) {
				adSet.addAd(new Ad(getXmlParser().getAttributeValue(null, ATTR_ID)));
			}
		}
	}
}
