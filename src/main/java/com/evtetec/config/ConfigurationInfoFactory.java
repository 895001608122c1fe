package com.evtetec.config;

import com.evtetec.config.info.ConfigurationInfo;

/**
 * Hands out the configuration read from config.properties.
 */
public class ConfigurationInfoFactory {
	private static final ConfigurationInfo INFO = new ConfigurationInfo("/config.properties");

	public static ConfigurationInfo getConfigurationInfo() {
		return INFO;
	}
}
