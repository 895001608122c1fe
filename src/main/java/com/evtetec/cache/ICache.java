/*
 * Declares the typed get, put and remove that the shared cache offers.
 */
package com.evtetec.cache;

/**
 * A keyed cache.
 */
public interface ICache {

	<T> T get(String key, Class<T> type);

	void put(String key, Object value);

	void remove(String key);
}
