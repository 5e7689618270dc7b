/*
 * Ordered holder of the ads that AdSetParser fills. getAds returns the live vector, not a copy.
 */
package com.renbemex.uniplatform.ads;

import java.util.Vector;

/**
 * The ads of an ad set file, in file order.
 */
public class AdSet {

	private Vector ads = new Vector();

	public void addAd(Ad ad) {
		ads.addElement(ad);
	}

	public int getAdCount() {
		return ads.size();
	}

	public Vector getAds() {
		return ads;
	}
}
