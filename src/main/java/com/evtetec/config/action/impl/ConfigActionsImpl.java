package com.evtetec.config.action.impl;

import com.evtetec.config.info.ConfigurationInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The actions of actions.properties: a key /url (reached at /url.do) names its target
 * class#method; a key /url.result names the view of that result.
 */
public class ConfigActionsImpl {
	private static final ConfigActionsImpl INSTANCE = new ConfigActionsImpl();
	private final Map<String, String> actions = new LinkedHashMap<String, String>();
	private final Map<String, String> views = new LinkedHashMap<String, String>();

	private ConfigActionsImpl() {
		Properties properties = ConfigurationInfo.loadProperties("/actions.properties");
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key).trim();
			(value.contains("#") ? actions : views).put(key, value);
		}
	}

	public static ConfigActionsImpl getInstance() {
		return INSTANCE;
	}

	/** The action targets, keyed by URL without .do. */
	public Map getConfigActions() {
		return actions;
	}

	/** The view of an action's result, or null. */
	public String getView(String url, String result) {
		return views.get(url + "." + result);
	}
}
