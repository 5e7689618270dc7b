/*
 * Hashes the text once, in the constructor, and keeps the 16-byte digest; asHex renders it on
 * demand. A failure to obtain the digest becomes an unchecked MobileException.
 */
package com.renbemex.uniplatform.utils;

import com.renbemex.uniplatform.MobileException;

import java.security.MessageDigest;

/**
 * MD5 digest of a text's UTF-8 bytes.
 */
public class MD5 {

	private byte[] digest;

	public MD5(String text) {
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new MobileException(e);
		}
	}

	/**
	 * @return the digest as 32 lower case hex digits
	 */
	public String asHex() {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing in 0x100 forces three hex digits, and substring(1) drops the leading 1 so
			// that leading zeros stay: byte 0x0a gives "10a", then "0a".
			hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
