/*
 * Key-value store with untyped values, so callers cast what getValue returns.
 */
package com.renbemex.uniplatform.ads;

/**
 * Storage that a caller can hand to the ad scheme factory, to hold the ad set and scheme state in
 * place of the ad set file and the scheme's own fields.
 */
public interface ISchemeDataStorage {

	Object getValue(String key);

	void setValue(String key, Object value);
}
