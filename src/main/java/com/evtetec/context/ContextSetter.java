package com.evtetec.context;

import com.evtetec.module.OperatorLogContext;

import java.util.Map;

/**
 * The writable side of the request's Context.
 */
public interface ContextSetter {

	void reset();

	void setOperatorLogContext(OperatorLogContext operatorLogContext);

	/** The session map of the user just logged in, read before the session is written. */
	void setSessionAttributesMap(Map sessionAttributesMap);
}
