/*
 * Wraps a stream in a GZIPInputStream. Since that constructor reads the gzip header, a stream that
 * is not gzip or cannot be read gives null.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.ICompressService;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unzips gzip streams with java.util.zip.
 */
public class GZipCompressService implements ICompressService {

	public InputStream GUnzip(InputStream inputStream) {
		try {
			return new GZIPInputStream(inputStream);
		} catch (Exception e) {
			return null;
		}
	}
}
