/*
 * Holds the alignments an image can take, one enum per axis, each offering centre only.
 */
package com.renbemex.uniplatform.utils;

/**
 * Alignment of an image in a view.
 */
public class Justification {

	public enum Horizontal {
		HCENTER
	}

	public enum Vertical {
		VCENTER
	}
}
