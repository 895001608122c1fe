package com.evtetec.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds one Context to each request thread. Without a bound request the thread gets an empty
 * Context, whose tenant is the default database.
 */
public class ContextFactoryProxy {
	private static final ThreadLocal<Context> CURRENT = new ThreadLocal<Context>();

	public static ContextSetter getAbstractContext() {
		return getCurrent();
	}

	static Context getCurrent() {
		Context context = CURRENT.get();
		if (context == null) {
			context = new Context(null, null);
			CURRENT.set(context);
		}
		return context;
	}

	public static Context bind(HttpServletRequest request, HttpServletResponse response) {
		Context context = new Context(request, response);
		CURRENT.set(context);
		return context;
	}

	public static void unbind() {
		CURRENT.remove();
	}
}
