package com.renbemex.uniplatform;

import com.renbemex.uniplatform.ads.AdSchemeFactory;
import com.renbemex.uniplatform.navigation.PageVariableCollection;

/**
 * Application data state manager.
 */
public class AppStateMgr {

	/**
	 * Restores page variables, ad scheme state and the metrics of the targetStore app; saveState
	 * writes the same three in the same order.
	 */
	public static void loadState(String targetStore) {
		PageVariableCollection.getInstance().deserialize();
		AdSchemeFactory.getInstance().loadState(targetStore);
		MetricCollector.getInstance(targetStore).loadState();
	}

	public static void saveState(String targetStore) {
		PageVariableCollection.getInstance().serialize();
		AdSchemeFactory.getInstance().saveState(targetStore);
		MetricCollector.getInstance(targetStore).saveState();
	}
}
