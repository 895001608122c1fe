/*
 * Base class for pluggable login checks. Static helpers create a fresh flag with FlagGenerator,
 * store it in the session under one of three keys and return it. The login-name and password keys
 * let a login page choose its own parameter names, which the servlet later reads and removes; the
 * SSO key holds a one-time token that getVerifyFlag reads back. Because each instance is shared
 * across requests, the current request and the authenticated user live in ThreadLocals: the caller
 * sets the request before login, subclasses read from it and report failures through it, and they
 * store the user with setUser.
 */
package com.evtetec.authority;

import com.evtetec.module.User;
import com.evtetec.util.FlagGenerator;
import com.evtetec.util.LanguageUtil;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public abstract class LoginAuthenticator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final static Logger LOGGER = Logger
			.getLogger(LoginAuthenticator.class);

	public static final String SESSION_LOGIN_NAME_KEY = "LoginNameKey";

	public static final String SESSION_LOGIN_PASSWORD_KEY = "LoginPasswordKey";

	public static final String FAILED_USERLOGIN_MSG = "FailedUserLoginMsg";

	private final static String SESSION_SSO_KEY = "codrp_sso_validity_flag";

	/**
	 * Set through the package-private setRequest before login. Every accessor below dereferences
	 * it, so calling them with no request set throws NullPointerException.
	 */
	private ThreadLocal threadLocal4Request = new ThreadLocal();

	private ThreadLocal threadLocal4User = new ThreadLocal();

	public static String generateVerifyFlag(HttpServletRequest request) {
		return generateKey(request, SESSION_SSO_KEY);
	}

	public static String generateVerifyFlag(HttpSession session) {
		return generateKey(session, SESSION_SSO_KEY);
	}

	public static String generateLoginKey(HttpServletRequest request) {
		return generateKey(request, SESSION_LOGIN_NAME_KEY);
	}

	public static String generateLoginKey(HttpSession session) {
		return generateKey(session, SESSION_LOGIN_NAME_KEY);
	}

	public static String generatePasswordKey(HttpServletRequest request) {
		return generateKey(request, SESSION_LOGIN_PASSWORD_KEY);
	}

	public static String generatePasswordKey(HttpSession session) {
		return generateKey(session, SESSION_LOGIN_PASSWORD_KEY);
	}

	/**
	 * A null request, or a null session in the overload below, yields null and stores nothing.
	 */
	private static String generateKey(HttpServletRequest request,
			String sessionAttributeKey) {
		if (request == null) {
			return null;
		}
		return generateKey(request.getSession(), sessionAttributeKey);

	}

	/**
	 * Generates a new flag and stores it in the session under the given key.
	 */
	private static String generateKey(HttpSession session,
			String sessionAttributeKey) {
		if (session == null) {
			return null;
		}
		String strVerifyFlag = FlagGenerator.getFlag();
		session.setAttribute(sessionAttributeKey, strVerifyFlag);
		return strVerifyFlag;
	}

	/**
	 * Reads and removes the SSO flag, so each generated flag can be matched at most once. Returns
	 * null when no flag was generated in this session or it was already consumed.
	 */
	protected String getVerifyFlag() {
		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession();
		String strVerifyFlag = (String) session
				.getAttribute(LoginAuthenticator.SESSION_SSO_KEY);
		session.removeAttribute(LoginAuthenticator.SESSION_SSO_KEY);
		return strVerifyFlag;
	}

	public abstract boolean login(String loginName, String loginPassword,
			String tenantCode);

	/**
	 * Resolves the message key against the current request, stores the text under
	 * FAILED_USERLOGIN_MSG and logs it. A blank key only logs a generic error and stores nothing.
	 */
	protected void setFailReason(String failReasonName) {
		if ((failReasonName == null)
				|| (failReasonName.trim().length() == 0)) {
			String msg = LanguageUtil
					.getInfo("horizon.login.bg.InvalidFailedReasonName");
			LOGGER.error(msg);
		} else {
			HttpServletRequest request = getRequest();
			String failReason = LanguageUtil.getInfo(failReasonName, request);
			request.setAttribute(LoginAuthenticator.FAILED_USERLOGIN_MSG,
					failReason);
			LOGGER.error(failReason);
		}
	}

	/**
	 * Returns the user of the current thread and clears it.
	 */
	public User getUser() {
		// A second call on the same thread returns null until setUser runs again.
		Object obj = this.threadLocal4User.get();
		this.threadLocal4User.set(null);
		return (User) obj;
	}

	protected void setUser(User user) {
		this.threadLocal4User.set(user);
	}

	protected String getParameter(String paraKey) {
		HttpServletRequest request = getRequest();
		return request.getParameter(paraKey);
	}

	protected String[] getParameterValues(String paraKey) {
		HttpServletRequest request = getRequest();
		return request.getParameterValues(paraKey);
	}

	protected Object getRequestAttribute(String key) {
		HttpServletRequest request = getRequest();
		return request.getAttribute(key);
	}

	protected Object getSessionAttribute(String key) {
		HttpServletRequest request = getRequest();
		return request.getSession().getAttribute(key);
	}

	void setRequest(HttpServletRequest request) {
		this.threadLocal4Request.set(request);
	}

	private HttpServletRequest getRequest() {
		return (HttpServletRequest) this.threadLocal4Request.get();
	}
}
