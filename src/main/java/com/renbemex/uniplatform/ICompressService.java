/*
 * Engine hook for gzip decompression, implemented on Android by GZipCompressService.
 */
package com.renbemex.uniplatform;

import java.io.InputStream;

public interface ICompressService {

	/**
	 * @return the unzipped stream, or null when the input cannot be unzipped
	 */
	InputStream GUnzip(InputStream inputStream);
}
