/*
 * One ad, known only by the id attribute read from its ad set file.
 */
package com.renbemex.uniplatform.ads;

public class Ad {

	private String id;

	public Ad(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
