/*
 * Dispatches each *.do request to an action created by reflection. The servlet path without .do is
 * looked up in ConfigActionsImpl, a new instance of the named class is made for every request, and
 * its no-argument method is invoked. The action hands back either a response body through the
 * thread's Context or a String result that selects a view. Request attribute names are recorded
 * before the call, so the default result page can list only the attributes the action added.
 */
package com.evtetec.config.action;

import com.evtetec.config.action.impl.ConfigActionsImpl;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The action dispatcher on *.do: runs the class#method that actions.properties names for the
 * URL, then writes the body the action set, or forwards to the view of its result (by default
 * /horizon/result.jsp, given the names of the attributes the action set as resultNames).
 */
public class ActionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public static final String RESULT_VIEW = "/horizon/result.jsp";

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String path = request.getServletPath();
		// For /user/list.do the lookup key is /user/list, the form the actions map uses.
		String key = path.substring(0, path.length() - ".do".length());
		String target = (String) ConfigActionsImpl.getInstance().getConfigActions().get(key);
		if (target == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}
		// This snapshot is taken before the action runs; removeAll later subtracts it, leaving
		// only the attribute names the action set.
		List<String> before = Collections.list(request.getAttributeNames());
		String result;
		try {
			int hash = target.indexOf('#');
			Object action = Class.forName(target.substring(0, hash)).newInstance();
			result = (String) action.getClass().getMethod(target.substring(hash + 1)).invoke(action);
		} catch (InvocationTargetException e) {
			// Unwraps the action's own exception, so the ServletException carries the real cause
			// instead of the reflection wrapper.
			throw new ServletException(key, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(key, e);
		}
		Context context = ContextFactory.getContext();
		Object content = context.getResponseContent();
		// A byte[] body is written raw with no content type set, while a String body is sent as
		// UTF-8 HTML.
		if (content instanceof byte[]) {
			response.getOutputStream().write((byte[]) content);
		} else if (content != null) {
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write((String) content);
		} else {
			// A view configured under key.result takes precedence; only when there is none does
			// the generic result page get resultNames and result.
			String view = ConfigActionsImpl.getInstance().getView(key, result);
			if (view == null) {
				List<String> names = new ArrayList<String>(Collections.list(request.getAttributeNames()));
				names.removeAll(before);
				request.setAttribute("resultNames", names);
				request.setAttribute("result", result);
				view = RESULT_VIEW;
			}
			request.getRequestDispatcher(view).forward(request, response);
		}
	}
}
