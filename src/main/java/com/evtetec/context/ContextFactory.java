package com.evtetec.context;

/**
 * Gives the Context of the current request thread.
 */
public class ContextFactory {

	public static Context getContext() {
		return ContextFactoryProxy.getCurrent();
	}
}
