/*
 * Strategy for picking the current ad of an ad set.
 */
package com.renbemex.uniplatform.ads;

/**
 * Chooses which ad of the ad set to show.
 */
public interface IAdScheme {

	Ad getCurrentAd();

	void reset();
}
