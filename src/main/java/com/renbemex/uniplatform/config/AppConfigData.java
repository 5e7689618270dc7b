/*
 * Plain holder of the app's settings: id, password, update timing, ad scheme and set, and the
 * metric report address. A field that is never set stays null, 0 or false, so automatic updates
 * are off until the config supplies an interval.
 */
package com.renbemex.uniplatform.config;

import com.renbemex.uniplatform.utils.StringUtils;

/**
 * Settings read from appConfig.xml.
 */
public class AppConfigData {

	private String appID;
	private String pwd;
	/**
	 * Milliseconds between automatic updates; 0 disables them.
	 */
	private long updateInterval;
	private String adScheme;
	private String adSet;
	private String metricReportURL;
	/**
	 * No element of appConfig.xml sets this.
	 */
	private boolean updateOnStart;
	private boolean updatedSinceStarting;

	public String getAdScheme() {
		return adScheme;
	}

	public String getAdSet() {
		return adSet;
	}

	public String getAppID() {
		return appID;
	}

	public String getMetricReportURL() {
		return metricReportURL;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * For example, 3600000 means one hour between updates.
	 */
	public long getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * @return true when the config sets a password
	 */
	public boolean isPwdEnabled() {
		return StringUtils.isNotBlank(pwd);
	}

	public boolean isUpdatedSinceStarting() {
		return updatedSinceStarting;
	}

	public boolean isUpdateOnStart() {
		// Always false, since this class has no setter for it.
		return updateOnStart;
	}

	public void setAdScheme(String adScheme) {
		this.adScheme = adScheme;
	}

	public void setAdSet(String adSet) {
		this.adSet = adSet;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setMetricReportURL(String metricReportURL) {
		this.metricReportURL = metricReportURL;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setUpdatedSinceStarting(boolean updatedSinceStarting) {
		this.updatedSinceStarting = updatedSinceStarting;
	}

	public void setUpdateInterval(long updateInterval) {
		this.updateInterval = updateInterval;
	}
}
