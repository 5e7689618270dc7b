/*
 * Keeps the list of managed apps as AppDesc entries and saves it to appList.dat in the global
 * store. The singleton is built on the first getInstance call, which loads the saved list and
 * restarts downloads for entries still marked updating, so setFileSystemService must be called
 * before that. The manager also listens to update events: DONE saves the list, and FAIL drops the
 * app with that uuid and saves.
 */
package com.renbemex.uniplatform.container;

import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.UpdateService;
import com.renbemex.uniplatform.update.IUpdateEventListener;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.util.Enumeration;
import java.util.Vector;

/** Keeps an array of all the applications that need to be managed by the SDK.
 */
public class AppsMgr implements IUpdateEventListener{

	static final String APPMGR_FILE = "appList.dat";
	
	/**
	 * Each app is written as four fields (app id, uuid, updating flag and download url), each
	 * followed by this carriage return; app a1 with uuid u1, still updating from url U, becomes
	 * a1\ru1\rtrue\rU\r.
	 */
	static final String APP_DELIMITER = "\r";
	//this is used when the update callback returns without a uuid
	public static final String FINDING_APP_UUID = "finding app id";
	
	static  IFileSystemService fileSystemService = null;
	
	Vector	apps;
	
	private static AppsMgr instance = null;
	
	private AppsMgr(){
		apps = new Vector();
		
		// The list has to be loaded before checkToRestartDownloads, which walks it.
		deserialize();
		
		checkToRestartDownloads();
	}
	
	private void checkToRestartDownloads() {
		Vector apps = this.getApps();
		
		for(int i = 0 ; i < apps.size() ;  ++i)
		{
			AppDesc ai = (AppDesc)apps.elementAt(i);
			String url = ai.getDownloadUrl();
			
			// An update is started only for an entry still marked updating that has no task for
			// its url; the entry and this manager then both listen, so the entry can clear its
			// flag on DONE and the manager saves or drops it.
			if(ai.isUpdating() && UpdateService.INSTANCE.getUpdateTask(url) == null)
			{
				UpdateService.INSTANCE.attemptUpdate(url,ai.getUuid());
				UpdateService.INSTANCE.getUpdateTask(url).addUpdateEventListener(ai);
				UpdateService.INSTANCE.getUpdateTask(url).addUpdateEventListener(this);
			}
		}
	}

	public static IFileSystemService getFileSystemService() {
		return fileSystemService;
	}

	/** Gets the instance of the app manager
	 *
	 */

	public static AppsMgr getInstance(){
		if(instance==null){
			instance = new AppsMgr();
		}
		return instance;
	}
	
	public static void setFileSystemService(
			IFileSystemService fileSystemService) {
		AppsMgr.fileSystemService = fileSystemService;
	}
	
	
	/**
	 * Always returns true; the new entry is marked updating, has no download url, is not checked
	 * for duplicates and is not saved until serialize runs.
	 */
	public boolean addApp(String appId, String uuid) {
		AppDesc ai = new AppDesc();		
		ai.setAppId(appId);
		ai.setUuid(uuid);
				
		ai.setUpdating(true);
		
		apps.addElement(ai);
		
		return true;
	}

	public void deserialize()
	{
		byte[] contents = getFileSystemService().getFileBytes(APPMGR_FILE, IFileSystemService.GLOBAL_STORE_ID);
										
		if(contents != null)
		{
			String strContents = new String(contents);
			StringTokenizer st = new StringTokenizer(strContents, APP_DELIMITER);
			
			while(st.hasMoreTokens())
			{
				String token = st.nextToken();
				if(token != null)
				{
					AppDesc ai = new AppDesc();
					ai.setAppId(token);
					ai.setUuid(st.nextToken());
					// Only the exact text true marks an entry as updating.
					boolean updating = st.nextToken().equals("true");
					ai.setUpdating(updating);
					ai.setDownloadUrl(st.nextToken());
					apps.addElement(ai);
				}
			}
		}		
	}
	
	public int findApp(String appId)
	{
		int appInd = -1;
		
		// Stops at the first case-insensitive match and returns -1 when none is found.
		for(int i = 0 ; i < apps.size() && appInd < 0 ; ++i)
		{
			AppDesc ainfo = (AppDesc)apps.elementAt(i);
			
			if(appId.equalsIgnoreCase(ainfo.getAppId()))
				appInd = i;
		}
		
		return appInd;
	}
	
	public AppDesc getAppDescAtIndex(int index) {
	
		if(index < 0 || index >= apps.size())
			return null;
		
		return (AppDesc) apps.elementAt(index);
	}

				
	public Vector getApps() {
		return apps;
	}

	public Vector getAppsVector() {
		return apps;
	}
	
	@Override
	public void onUpdateEvent(String message, int progress, String uuid, int status) {
		
		// DONE saves the list; FAIL removes the app with this uuid and saves it again.
		switch(status)
		{
		case DONE:
			serialize();
			break;
		case FAIL:
			removeApp(uuid);
			serialize();
			break;			
		}		
	}
	
	/**
	 * removes the app entry 
	 * @param uuid the uuid of the app to remove
	 * @return true if an entry was removed
	 */
	public boolean removeApp(String uuid)
	{
		int appInd = -1;
		
		for(int i = 0 ; i < apps.size() && appInd < 0 ; ++i)
		{
			AppDesc ainfo = (AppDesc)apps.elementAt(i);
			
			// Matches the uuid case-insensitively; uuid must not be null.
			if(uuid.equalsIgnoreCase(ainfo.getUuid()))
				appInd = i;
		}
		
		boolean removed = false;
		if(appInd >= 0)
		{
			apps.removeElementAt(appInd);
			
			serialize();
			
			removed = true;
		}
		
		return removed;
	}
	
	public void saveAppsTable(){
	
	}
	
	public void serialize()
	{
		Enumeration e = apps.elements();
	
		StringBuffer strContents = new StringBuffer();
		
		while (e.hasMoreElements())
		{
			AppDesc ai = (AppDesc)e.nextElement();
			// Entries still waiting for a uuid (none yet, or FINDING_APP_UUID) are not written, so
			// they do not survive a restart.
			if(ai.getUuid() != null && !ai.getUuid().equals(FINDING_APP_UUID))
			{ 
				strContents.append(ai.getAppId());
				strContents.append(APP_DELIMITER);
				strContents.append(ai.getUuid());
				strContents.append(APP_DELIMITER);
				strContents.append(ai.isUpdating());
				strContents.append(APP_DELIMITER);
				strContents.append(ai.getDownloadUrl());
				strContents.append(APP_DELIMITER);
			}
		}
		// The whole filtered list is written in one call, so an empty list writes no bytes.
		getFileSystemService().saveFileImmediate(APPMGR_FILE, strContents.toString().getBytes(), IFileSystemService.GLOBAL_STORE_ID);							

	}

}
