package com.renbemex.uniplatform.container;

import com.renbemex.uniplatform.update.IUpdateEventListener;

/** Stores a wrapper class for the Application */

public class AppDesc implements IUpdateEventListener{

	String		appId;
	String		uuid;
	String      dlUrl;
	boolean		updating;
	
	public String getAppId() {
		return appId;
	}
	
	public String getDownloadUrl() {
		return dlUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Status PROGRESS is registration and status DONE is update finished; other statuses leave this
	 * descriptor unchanged.
	 */
	@Override
	public void onUpdateEvent(String message, int progress, String uuid, int status) {
		
		//application registration (status PROGRESS)
		if(status == PROGRESS)
		{
			//if the uuid is null (because in some cases it can be null even if there is an update),
			//we get it from the update callback and set it and persist it.
			if(this.uuid == null || !this.uuid.equalsIgnoreCase(uuid))
			{
				// The app list is persisted only when the uuid actually changes, compared ignoring
				// case.
				this.uuid = uuid;			
				AppsMgr.getInstance().serialize();
			}
		}
		//update finished (status DONE)
		if(status == DONE)
		{
			setUpdating(false);
		}
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setDownloadUrl(String url) {
		this.dlUrl = url;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
