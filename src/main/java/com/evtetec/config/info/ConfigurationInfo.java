package com.evtetec.config.info;

import com.evtetec.exception.HorizonException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The project's configuration: a properties file whose keys are grouped by the part before the
 * first dot. A system property of the same key overrides the file.
 */
public class ConfigurationInfo {
	private final Properties properties = new Properties();

	public ConfigurationInfo(String resource) {
		properties.putAll(loadProperties(resource));
	}

	/** A UTF-8 properties file of the class path. */
	public static Properties loadProperties(String resource) {
		Properties properties = new Properties();
		try {
			InputStream in = ConfigurationInfo.class.getResourceAsStream(resource);
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			throw new HorizonException("cannot read " + resource, e);
		}
		return properties;
	}

	public boolean isDevelopRunMode() {
		return Boolean.parseBoolean(get("developRunMode"));
	}

	/** The items of one group, keyed by the rest of their names. */
	public Map<String, String> getProjectConfigItems(String group) {
		Map<String, String> items = new HashMap<String, String>();
		String prefix = group + ".";
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				items.put(key.substring(prefix.length()), get(key));
			}
		}
		return items;
	}

	private String get(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
}
