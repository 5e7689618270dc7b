/*
 * getCurrentAd takes an ad from the subclass's doGetCurrentAd and, if it is not null, records a
 * view of its id for this appId; reset passes straight to doReset.
 */
package com.renbemex.uniplatform.ads;

import com.renbemex.uniplatform.MetricCollector;

public abstract class BaseAdScheme implements IAdScheme {

	private AdSet adSet; 
	
	protected String appId;
	protected ISchemeDataStorage schemeDataStorage;
	
	public BaseAdScheme(String appId)
	{
		this.appId = appId;
	}
	
	/**Record the event in the metric collector*/
	@Override
	public Ad getCurrentAd()
	{
		Ad ad = doGetCurrentAd();
		if(ad!=null)
			MetricCollector.getInstance(appId).recordAdView(ad.getId());
		return ad;
	}
	
	abstract Ad doGetCurrentAd();
	/**Resets the state of the scheme*/
	
	@Override
	public void reset()
	{
		doReset();
	}
	
	abstract void doReset();
	abstract void loadState();
	abstract void saveState();

	protected AdSet getAdSet()
	{
		// Once a storage is set, the ad set is read from it under ADSET_STORAGE and the field set
		// by setAdSet is ignored.
		if(schemeDataStorage != null)
			return (AdSet)schemeDataStorage.getValue(AdSchemeFactory.ADSET_STORAGE);
		else
			return adSet;
	}
	
	public void setAdSet(AdSet adSet)
	{
		this.adSet = adSet;
	}

	void setSchemeDataStorage(ISchemeDataStorage storage)
	{
		schemeDataStorage = storage;
	}
	
}
