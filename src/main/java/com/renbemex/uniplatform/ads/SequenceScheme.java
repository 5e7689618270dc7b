package com.renbemex.uniplatform.ads;

import com.renbemex.uniplatform.utils.PropertyStorage;

/** Returns ads in the sequence they appear in the adSet. Each time getCurrentAd is called,
 * it gets the next ad in the ad set order. 
 */


public class SequenceScheme extends BaseAdScheme{
	
	private static final String STORAGEFILE = "DataSources/SeqScheme.dat"; 
	private static final String ADIDX = "nextAdIdx";
	private static final String SEQUENCE_SCHEME_IDX = "seqSchemeIdx";
	
	private int nextAdIdx = 0;
	
	public SequenceScheme(String appId) {
		super(appId);
	}

	@Override
	public Ad doGetCurrentAd() {
		
		int idx = 0;

		if(schemeDataStorage != null)
		{
			try{
				// A missing or non-numeric stored index falls back to 0, the first ad.
				idx = Integer.parseInt((String)schemeDataStorage.getValue(SEQUENCE_SCHEME_IDX));
			} catch(Exception e){}
		} else
			idx = nextAdIdx;
		
		Ad nextAd;
		AdSet adSet = getAdSet();
		if(adSet == null || adSet.getAdCount() == 0)
			return null;
		// A saved index past the end of a smaller ad set starts again at the first ad.
		if(idx >= adSet.getAdCount())
			idx = 0;
		
		nextAd= (Ad) adSet.getAds().elementAt(idx);
		
		idx++;
		// Wraps after the last ad; with 3 ads the indices go 0, 1, 2, 0.
		if(idx >= adSet.getAdCount())
		{
			idx = 0;
		}

		if(schemeDataStorage != null)
		{
			// Stored as a decimal string because it is read back with parseInt.
			schemeDataStorage.setValue(SEQUENCE_SCHEME_IDX, idx+"");
		}
		else
			nextAdIdx = idx;

		return nextAd;
	}

	@Override
	public void doReset()
	{
		nextAdIdx = 0;
		if(schemeDataStorage != null)
		{
			schemeDataStorage.setValue(SEQUENCE_SCHEME_IDX, nextAdIdx+"");
		}
	}
	
	@Override
	void loadState() {
		PropertyStorage ps = new PropertyStorage(STORAGEFILE, appId);
		
		ps.deserialize();
		String savedIdx = ps.getValue(ADIDX);
		
		try{
			if(schemeDataStorage != null)
			{
				// The saved string is copied unparsed; a bad value shows up later as index 0 in
				// doGetCurrentAd.
				schemeDataStorage.setValue(SEQUENCE_SCHEME_IDX, savedIdx);
				
			}
			else
			nextAdIdx = Integer.parseInt(savedIdx);
		}
		catch(Exception e)
		{
			// An absent or non-numeric saved index resets the in-memory index to 0.
			nextAdIdx = 0;
		}
	}

	@Override
	void saveState() {
		PropertyStorage ps = new PropertyStorage(STORAGEFILE, appId);
		
		if(schemeDataStorage != null)
		{
			ps.setValue(ADIDX, (String)schemeDataStorage.getValue(SEQUENCE_SCHEME_IDX));
		}
		else
			ps.setValue(ADIDX, nextAdIdx+"");
		
		ps.serialize();
		
	}

}
