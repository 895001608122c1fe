/*
 * Keeps one application-wide cache backed by a ConcurrentHashMap. Every caller of getCache gets
 * the same instance, so entries written by one thread are seen by all others.
 */
package com.evtetec.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the in-memory cache shared by the application.
 */
public class CacheFactory {
	private static final ICache CACHE = new ICache() {
		private final Map<String, Object> map = new ConcurrentHashMap<String, Object>();

		// type.cast returns null for a missing key and throws ClassCastException when the stored
		// value is not of the requested type.
		public <T> T get(String key, Class<T> type) {
			return type.cast(map.get(key));
		}

		public void put(String key, Object value) {
			// A ConcurrentHashMap cannot hold null values, so putting null removes the key
			// instead, and a later get returns null.
			if (value == null) {
				map.remove(key);
			} else {
				map.put(key, value);
			}
		}

		public void remove(String key) {
			map.remove(key);
		}
	};

	public static ICache getCache() {
		return CACHE;
	}
}
