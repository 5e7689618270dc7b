package com.renbemex.uniplatform.ads;

import com.renbemex.uniplatform.config.AppConfigData;
import com.renbemex.uniplatform.services.IFileSystemService;

/** Produces AdScheme objects */

public class AdSchemeFactory{
	/**
	 * Storage key under which a scheme data storage holds the AdSet.
	 */
	public static final String ADSET_STORAGE = "AdSet";
	
	private static AdSchemeFactory instance;
	private AppConfigData appConfigData;
	private IFileSystemService fileSystemService;
	private IAdScheme scheme;
	private ISchemeDataStorage storage;

	private AdSchemeFactory()
	{
		
	}

	public static AdSchemeFactory getInstance()
	{
		return instance;		
	}

	static
	{
		instance = new AdSchemeFactory ();
	}
	/**Initializes the factory
	 *@param appConfigData appConfigData object to get the scheme and the ads*/
	
	public static void initialize(AppConfigData appConfigData, IFileSystemService fileSystemService)
	{
		// Clearing the cached scheme makes the next getCurrentScheme build it again from the new
		// config.
		instance.scheme = null;		
		instance.appConfigData = appConfigData;			
		instance.fileSystemService = fileSystemService;
	}
	
	/**Gets the ad scheme
	 * @param appId the appID for which a scheme is being handled 
	 * */
	public IAdScheme getCurrentScheme(String appId)
	{
		// The scheme is built once and cached, so later calls return the same object until
		// initialize runs again.
		if(scheme == null)
		{
			String schemeName = appConfigData.getAdScheme();
			// Returns null when the config names no scheme, a scheme other than SEQ, or no ad set,
			// so callers must handle null.
			if(schemeName == null)
				return null;
			
			String adSetFile = appConfigData.getAdSet();
			if(adSetFile == null)
				return null;

			AdSet adSet = null;
				
			// With a storage set, the ad set is read from storage and the file is not parsed.
			if(storage == null)
			{
				AdSetParser adParser = new AdSetParser(fileSystemService);
				adSet = adParser.parseAdSet(adSetFile);
			}

			if(schemeName.equalsIgnoreCase("SEQ"))
			{
				scheme = new SequenceScheme(appId);
			}
			else
				return null;
			
			
			((BaseAdScheme)scheme).setSchemeDataStorage(storage);
			
			if(storage == null)
			{
				((BaseAdScheme)scheme).setAdSet(adSet);
			}
				
			((BaseAdScheme)scheme).loadState();
		}
		
		return scheme;
	}

	public void loadState(String appId)
	{
		// On the first call getCurrentScheme already loads state, so state is loaded twice then.
		getCurrentScheme(appId);
		if(scheme != null)
			((BaseAdScheme)scheme).loadState();
	}
	
	public void saveState(String appId)
	{
		getCurrentScheme(appId);
		if(scheme != null)
			((BaseAdScheme)scheme).saveState();
	}

	public void setSchemeDataStorage(ISchemeDataStorage storage)
	{
		this.storage = storage;
	}

}
