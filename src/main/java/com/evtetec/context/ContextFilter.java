/*
 * Binds a new Context for each request before the rest of the filter chain runs and removes it
 * afterwards, so code calling ContextFactory downstream sees this request.
 */
package com.evtetec.context;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The first filter: binds the request and response to the thread's Context for the chain.
 */
public class ContextFilter implements Filter {

	public void init(FilterConfig filterConfig) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Set before any parameter is read, so request parameters decode as UTF-8.
		request.setCharacterEncoding("UTF-8");
		ContextFactoryProxy.bind((HttpServletRequest) request, (HttpServletResponse) response);
		try {
			chain.doFilter(request, response);
		} finally {
			// This runs even when the chain throws, so a pooled thread never keeps the previous
			// request's Context.
			ContextFactoryProxy.unbind();
		}
	}

	public void destroy() {
	}
}
