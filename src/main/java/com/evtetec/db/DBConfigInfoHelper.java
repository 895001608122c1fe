/*
 * Reads database settings from the db group of the configuration. The group is rebuilt on every
 * call, so system property overrides apply each time.
 */
package com.evtetec.db;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;

import java.util.Map;

/**
 * The configured databases: config.properties keys db.default, db.&lt;identifier&gt;.url, .user,
 * .password and .type.
 */
public class DBConfigInfoHelper {

	public static String getDefaultDatabaseIdentifier() {
		return getItems().get("default");
	}

	public static String getDatabaseType(String identifier) throws InvalidIdentifierException {
		return getItem(identifier, "type");
	}

	static String getItem(String identifier, String name) throws InvalidIdentifierException {
		Map<String, String> items = getItems();
		// An identifier counts as configured only if it has a .url entry. Other settings that are
		// missing come back as an empty string rather than null.
		if (identifier == null || !items.containsKey(identifier + ".url")) {
			throw new InvalidIdentifierException(identifier);
		}
		String value = items.get(identifier + "." + name);
		return value == null ? "" : value;
	}

	private static Map<String, String> getItems() {
		return ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("db");
	}
}
