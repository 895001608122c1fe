/*
 * Wraps the current thread's request and response, reads user, dept and tenant values from the
 * session, and holds what the running action hands back. Session reads first use a map set through
 * ContextSetter, then the request's existing session, and never create one. Session writes always
 * go to the request's session. Parameter, header and address getters return null or an empty
 * iterator when the Context has no request. The class also builds the Pages of paged queries and
 * fills beans from request parameters.
 */
package com.evtetec.context;

import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.module.Pages;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.SessionUtil;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The request of the current thread, its session map and what an action hands back.
 */
public class Context implements ContextSetter {
	private static final int DEFAULT_PAGE_SIZE = 10;

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	/**
	 * When set, this map replaces the HTTP session as the source of session reads.
	 */
	private Map sessionAttributesMap;
	private OperatorLogContext operatorLogContext;
	private Object responseContent;

	Context(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * Clears only the session-map override and the operator log context; the response content
	 * stays.
	 */
	public void reset() {
		sessionAttributesMap = null;
		operatorLogContext = null;
	}

	public void setOperatorLogContext(OperatorLogContext operatorLogContext) {
		this.operatorLogContext = operatorLogContext;
	}

	public void setSessionAttributesMap(Map sessionAttributesMap) {
		this.sessionAttributesMap = sessionAttributesMap;
	}

	private Map getSessionMap() {
		if (sessionAttributesMap != null) {
			return sessionAttributesMap;
		}
		// getSession(false) avoids creating a session just to read from it, so a request without a
		// session yields a null map.
		HttpSession session = request == null ? null : request.getSession(false);
		return session == null ? null : SessionUtil.getSessionMap(session, false);
	}

	public Object getSessionAttribute(String key) {
		return SessionUtil.getValue(getSessionMap(), key);
	}

	public void setSessionAttribute(String key, Object value) {
		// Unlike reads, this uses getSession(), which creates a session when none exists, and it
		// ignores any map set through setSessionAttributesMap.
		SessionUtil.setAttribute(request.getSession(), key, value);
	}

	public String getUserId() {
		return (String) getSessionAttribute("HZ_SESSION_USER_ID");
	}

	public String getUserName() {
		return (String) getSessionAttribute("HZ_SESSION_USER_NAME");
	}

	public String getDeptId() {
		return (String) getSessionAttribute("HZ_SESSION_DEPT_ID");
	}

	public String getDeptName() {
		return (String) getSessionAttribute("HZ_SESSION_DEPT_NAME");
	}

	private String getSaasValue(String key) {
		Map saasMap = (Map) getSessionAttribute("SAAS_MAP");
		return saasMap == null ? null : (String) saasMap.get(key);
	}

	/** The logged-in user's tenant, or the default database when no one is logged in. */
	public String getTenantCode() {
		String tenantCode = getSaasValue("SAAS_TENANT_CODE");
		// With no SAAS_MAP, or no tenant code in it, the default database identifier is used, so
		// code running outside a login still reaches a database.
		return tenantCode == null ? DBConfigInfoHelper.getDefaultDatabaseIdentifier() : tenantCode;
	}

	public String getServerCode() {
		return getSaasValue("SAAS_SERVER_CODE");
	}

	public String getParameter(String name) {
		return request == null ? null : request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return request == null ? null : request.getParameterValues(name);
	}

	public Iterator getParameterNames() {
		if (request == null) {
			return Collections.emptyList().iterator();
		}
		return Collections.list(request.getParameterNames()).iterator();
	}

	public String getHeader(String name) {
		return request == null ? null : request.getHeader(name);
	}

	public String getIP() {
		return request == null ? null : request.getRemoteAddr();
	}

	public String getProjectPath() {
		return request.getServletContext().getRealPath("/");
	}

	public void setRequestAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void setMessage(String message) {
		setRequestAttribute("message", message);
	}

	public void setResponseContent(String content) {
		this.responseContent = content;
	}

	public void setResponseContent(byte[] content) {
		this.responseContent = content;
	}

	/** The body an action set instead of a view: a String, a byte[] or null. */
	public Object getResponseContent() {
		return responseContent;
	}

	public Pages getPages() {
		return getPages(0, DEFAULT_PAGE_SIZE);
	}

	public Pages getPages(int totalRecordNumber) {
		return getPages(totalRecordNumber, DEFAULT_PAGE_SIZE);
	}

	/** Builds the page the request parameter page asks for, and puts it in request attribute pages. */
	public Pages getPages(int totalRecordNumber, int pageSize) {
		int page = 1;
		String strPage = getParameter("page");
		// Only an all-digit value is used: page=abc or page=-2 leaves page 1, and page=0 is raised
		// to 1 by Pages. For page=3 and size 10, getFirstRow gives 20.
		if (strPage != null && strPage.trim().matches("\\d+")) {
			page = Integer.parseInt(strPage.trim());
		}
		Pages pages = new Pages(page, pageSize);
		pages.setTotalRecordNumber(totalRecordNumber);
		if (request != null) {
			// Exposes the same Pages to the view as request attribute pages.
			request.setAttribute("pages", pages);
		}
		return pages;
	}

	/** Creates the bean and sets each property whose name is a request parameter. */
	public <T> T getDataObject(Class<T> clazz) {
		try {
			T bean = clazz.newInstance();
			for (Method m : clazz.getMethods()) {
				String name = m.getName();
				// Skips every method that is not a one-argument setter; the length check rules out
				// a bare method named set.
				if (!name.startsWith("set") || name.length() < 4 || m.getParameterTypes().length != 1) {
					continue;
				}
				// Lower-cases the fourth character, so setRoleName reads request parameter
				// roleName.
				String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				String value = getParameter(property);
				if (value == null) {
					continue;
				}
				// setProperty finds the setter again by name, ignoring case, and converts the text
				// to String, int or long; a value it cannot convert leaves the property unset.
				Access.setProperty(bean, property, value);
			}
			return bean;
		} catch (Exception e) {
			// Any failure, including a class without an accessible no-argument constructor, is
			// wrapped in a HorizonException that names the class.
			throw new HorizonException("cannot fill " + clazz.getName(), e);
		}
	}
}
