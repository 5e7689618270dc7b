package com.renbemex.uniplatform;

import com.renbemex.uniplatform.ads.AdSchemeFactory;
import com.renbemex.uniplatform.navigation.PageVariableCollection;

/**
 * Application data state manager.
 */
public class AppStateMgr {

	/**
	 * Restores page variables, ad scheme state and global metrics; saveState writes the same three
	 * in the same order.
	 */
	public static void loadState(String targetStore) {
		PageVariableCollection.getInstance().deserialize();
		AdSchemeFactory.getInstance().loadState(targetStore);
		MetricCollector.getInstance("global").loadState();
	}

	public static void saveState(String targetStore) {
		PageVariableCollection.getInstance().serialize();
		AdSchemeFactory.getInstance().saveState(targetStore);
		MetricCollector.getInstance("global").saveState();
	}
}
