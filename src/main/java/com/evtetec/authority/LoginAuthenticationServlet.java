/*
 * Handles login form posts. It reads the verify type and the login name, picks one of three
 * LoginAuthenticator instances (common, certificate or SSO) by verify type, and hands it with the
 * request to a shared LoginAuthenticatorUtil that performs the login. Any failure stores a
 * localized reason as a request attribute and forwards to the configured failure page, keeping any
 * gotoUrl parameter. After a login, or when the name is already logged in, the login model selects
 * a tenant permission check; failing it redirects to error.jsp and invalidates the session,
 * otherwise a password-age check may forward to a change-password form before the final redirect
 * to the success page. init must run first, since it fills the parameter names, authenticators and
 * util from servlet init parameters.
 */
package com.evtetec.authority;

import com.evtetec.exception.HorizonException;
import com.evtetec.organization.user.UserPwdSafeAuth;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginAuthenticationServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger
			.getLogger(LoginAuthenticationServlet.class);
	private static final String SLASH = "/";
	private static final String QUESTION = "?";
	private static final String AND = "&";
	private static final String EQUAL = "=";
	private static final String GOTOURL_KEY = "gotoUrl";
	/**
	 * Request parameter names used when the session holds no override; init trims each configured
	 * value or falls back to loginName, password, verifyType and ssoPassword.
	 */
	private String loginNameKey;
	private String loginPasswordKey;
	private String verifyTypeKey;
	private String ssoPasswordKey;
	private String serverCode;
	/**
	 * Both addresses are required init parameters, and init throws HorizonException if either is
	 * missing or blank. The success address is appended to the context path for a redirect, while
	 * the failure address is used for a server-side forward.
	 */
	private String successPageAddress;
	private String failurePageAddress;
	/**
	 * One authenticator per verify type: 0 common, 1 certificate, 2 SSO. Each is created once in
	 * init and shared by all requests, so per-request data reaches it only through its
	 * thread-local state.
	 */
	private LoginAuthenticator loginAuthenticator4Common;
	private LoginAuthenticator loginAuthenticator4Certificate;
	private LoginAuthenticator loginAuthenticator4SSO;
	/**
	 * A single instance shared by every request; doPost sets its authenticator, request and verify
	 * type before each login call and clears the authenticator and request right after it returns.
	 */
	private LoginAuthenticatorUtil loginAuthenticatorUtil;

	/**
	 * Reads an optional class name from the init parameter, trims it and instantiates it
	 * reflectively through its no-argument constructor. It returns null when the parameter is
	 * absent or blank, so init can substitute the built-in implementation. A class that cannot be
	 * loaded, instantiated or cast is wrapped in a HorizonException, which aborts init.
	 */
	private LoginAuthenticator getLoginAuthenticatorByConfig(
			String configParameterKey) {
		String loginAuthenticatorName = getConfigParameter(
				configParameterKey, Boolean.FALSE);
		if (!isEmpty(loginAuthenticatorName)) {
			loginAuthenticatorName = loginAuthenticatorName.trim();
			try {
				return (LoginAuthenticator) Class
						.forName(loginAuthenticatorName).newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new HorizonException(ex.getMessage());
			}
		} else {
			return null;
		}
	}

	public void init() {
		this.successPageAddress = getConfigParameter("Success_Page_Address",
				Boolean.TRUE);
		this.failurePageAddress = getConfigParameter("Failure_Page_Address",
				Boolean.TRUE);
		this.loginNameKey = getInitParameter("Login_Name_Key");
		this.loginPasswordKey = getInitParameter("Login_Password_Key");
		this.verifyTypeKey = getInitParameter("Verify_Type_Key");
		this.ssoPasswordKey = getInitParameter("SSO_Password_Key");
		this.loginAuthenticator4Common = getLoginAuthenticatorByConfig("Login_Authenticator_Common");
		this.loginAuthenticator4Certificate = getLoginAuthenticatorByConfig("Login_Authenticator_Certificate");
		this.loginAuthenticator4SSO = getLoginAuthenticatorByConfig("Login_Authenticator_SSO");
		// Only false, no, off or 0 (any case, surrounding spaces ignored) turn repeat login off;
		// any other value, or no value at all, leaves it on.
		String allowRepeatLogin = getInitParameter("Allow_Repeat_Login");
		if (!isEmpty(this.loginNameKey)) {
			this.loginNameKey = this.loginNameKey.trim();
		} else {
			this.loginNameKey = "loginName";
		}
		if (!isEmpty(this.loginPasswordKey)) {
			this.loginPasswordKey = this.loginPasswordKey.trim();
		} else {
			this.loginPasswordKey = "password";
		}
		if (!isEmpty(this.verifyTypeKey)) {
			this.verifyTypeKey = this.verifyTypeKey.trim();
		} else {
			this.verifyTypeKey = "verifyType";
		}
		if (!isEmpty(this.ssoPasswordKey)) {
			this.ssoPasswordKey = this.ssoPasswordKey.trim();
		} else {
			this.ssoPasswordKey = "ssoPassword";
		}

		// A built-in implementation fills each verify type whose class name was not configured.
		if (this.loginAuthenticator4Common == null)
			this.loginAuthenticator4Common = new LoginAuthenticatorCommonImpl();
		if (this.loginAuthenticator4Certificate == null)
			this.loginAuthenticator4Certificate = new LoginAuthenticatorCertificateImpl();
		if (this.loginAuthenticator4SSO == null) {
			this.loginAuthenticator4SSO = new LoginAuthenticatorSSOImpl();
		}
		boolean isAllowRepeatLogin = true;
		if (allowRepeatLogin != null) {
			allowRepeatLogin = allowRepeatLogin.trim().toLowerCase();
			if (("false".equals(allowRepeatLogin))
					|| ("no".equals(allowRepeatLogin))
					|| ("off".equals(allowRepeatLogin))
					|| ("0".equals(allowRepeatLogin))) {
				isAllowRepeatLogin = false;
			}
		}
		this.loginAuthenticatorUtil = new LoginAuthenticatorUtil();
		this.loginAuthenticatorUtil.setAllowRepeatLogin(isAllowRepeatLogin);
	}

	/**
	 * Returns the raw, untrimmed init parameter. When isMustItem is true, a null or
	 * whitespace-only value throws HorizonException naming the key; otherwise null or blank is
	 * returned as is.
	 */
	private String getConfigParameter(String keyName, boolean isMustItem) {
		String param = getInitParameter(keyName);
		if ((isMustItem)
				&& ((param == null) || (param.trim().length() == 0))) {
			throw new HorizonException(
					"Invalid config value, parameter name : " + keyName);
		}
		return param;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// A context path of "/" is mapped to an empty string, so that ctx + "/error.jsp" does not
		// start with a double slash.
		String ctx = request.getContextPath();
		if(ctx.equals("/"))
			ctx = "";

		// The verify type selects both the failure messages and the authenticator. A missing or
		// blank value forwards straight to the failure page.
		String verifyType = request.getParameter(this.verifyTypeKey);
		serverCode = request.getParameter("serverCode");
		if (isEmpty(verifyType)) {
			String msg = getInfo("horizon.login.ft.NotGetVerifyType", request);
			setFailReason(request, msg);
			String failurePageAddress = getFullPageAddress(request,
					this.failurePageAddress);
			request.getRequestDispatcher(failurePageAddress).forward(request,
					response);
		} else {
			verifyType = verifyType.trim();
			HttpSession session = request.getSession();
			// The login-name parameter name may have been put in the session under
			// SESSION_LOGIN_NAME_KEY, for example by generateLoginKey. getParameterName removes
			// it, so a later post in the same session falls back to the configured name.
			String signonNameKey = getParameterName(session,
					LoginAuthenticator.SESSION_LOGIN_NAME_KEY,
					this.loginNameKey);
			String loginName = request.getParameter(signonNameKey);
			if ((loginName == null) || (loginName.trim().length() == 0)) {
				String msg;
				// An unrecognised verify type still gets a generic message here; it is rejected
				// later, when no authenticator matches it.
				if ("0".equals(verifyType))
					msg = getInfo("horizon.login.ft.NotGetLoginName", request);
				else if ("1".equals(verifyType))
					msg = getInfo("horizon.login.ft.NotGetCertificateName",
							request);
				else if ("2".equals(verifyType))
					msg = getInfo("horizon.login.ft.NotGetSsoLoginName",
							request);
				else {
					msg = getInfo("horizon.login.ft.NotGetUnknownLoginName",
							request);
				}
				setFailReason(request, msg);
				String failurePageAddress = getFullPageAddress(request,
						this.failurePageAddress);
				request.getRequestDispatcher(failurePageAddress).forward(
						request, response);
			} else {

				// 去掉 Referer 中的协议头和查询串
				String requestURL = StringUtil.null2Empty(request.getHeader("Referer"));
				requestURL = requestURL.replace("http://", "");
				requestURL = requestURL.replace("https://", "");
				if (requestURL.indexOf("?") > 0) {
					requestURL = requestURL.substring(0, requestURL
							.indexOf("?"));
				}
				String[] code = requestURL.split(LoginAuthenticationServlet.SLASH);

				// 租户参数与 LoginAuthenticatorUtil 一样以 "~" 或 "," 分隔；为空时按登录后会话中的租户访问数据库
				String loginTenant = request.getParameter("loginTenant");
				// For example, loginTenant "t01~x" and "t01,x" both yield t01. A value whose only
				// tilde is at index 0 is split on commas instead.
				String tenantCode = StringUtil.hasValue(loginTenant) ? loginTenant
						.split(loginTenant.indexOf("~") > 0 ? "~" : ",")[0] : null;

				// The full Referer, including protocol and query, is exposed as the requestURL
				// attribute for whichever page handles the request next.
				request.setAttribute("requestURL", request.getHeader("Referer"));

				// Authentication runs only when hasLogin reports no existing login for this name;
				// otherwise the flow goes straight to the login-model checks with the current
				// session.
				if (!this.loginAuthenticatorUtil.hasLogin(request, loginName)) {
					String loginPwd;
					// Types other than 2 read the password under a name that may come from the
					// session, which is removed as for the login name; SSO reads its token under
					// ssoPasswordKey. Only a missing parameter fails here, so an empty password is
					// still passed on to the authenticator.
					if (!"2".equals(verifyType)) {
						String pwdKey = getParameterName(session,
								LoginAuthenticator.SESSION_LOGIN_PASSWORD_KEY,
								this.loginPasswordKey);
						loginPwd = request.getParameter(pwdKey);
						if (loginPwd == null) {
							String msg = getInfo(
									"horizon.login.ft.NotGetPassword", request);
							setFailReason(request, msg);
							String failurePageAddress = getFullPageAddress(
									request, this.failurePageAddress);
							request.getRequestDispatcher(failurePageAddress)
									.forward(request, response);
							return;
						}
					} else {
						loginPwd = request.getParameter(this.ssoPasswordKey);
						if (loginPwd == null) {
							String msg = getInfo(
									"horizon.login.ft.NotGetSsoPassword",
									request);
							setFailReason(request, msg);
							String failurePageAddress = getFullPageAddress(
									request, this.failurePageAddress);
							request.getRequestDispatcher(failurePageAddress)
									.forward(request, response);
							return;
						}

					}

					LoginAuthenticator loginAuthenticator = getLoginAuthenticatorByVerifyType(verifyType);
					if (loginAuthenticator == null) {
						String msg = getInfo(
								"horizon.login.ft.UnknownVerifyType", request);
						// The request-supplied verify type is passed through StringUtil.encode
						// before it replaces the verifyType placeholder in the message.
						msg = LanguageUtil.replace(msg, "verifyType",
								StringUtil.encode(verifyType));
						setFailReason(request, msg);
						String failurePageAddress = getFullPageAddress(request,
								this.failurePageAddress);
						request.getRequestDispatcher(failurePageAddress)
								.forward(request, response);
						return;
					} else {
						// The shared util is configured with authenticator, request and verify
						// type in this order before login. Afterwards the util's authenticator and
						// request, and the authenticator's thread-local request, are cleared so
						// they do not outlive this call.
						this.loginAuthenticatorUtil
								.setLoginAuthenticator(loginAuthenticator);
						this.loginAuthenticatorUtil.setRequest(request);
						this.loginAuthenticatorUtil.setVerifyType(verifyType);
						boolean isOk = this.loginAuthenticatorUtil.login(
								loginName, loginPwd);
						// 登录结束，释放线程中保存的请求对象
						this.loginAuthenticatorUtil.setRequest(null);
						this.loginAuthenticatorUtil.setLoginAuthenticator(null);
						loginAuthenticator.setRequest(null);
						// The shown authenticators record their reason in the request attribute
						// before returning false, so only the forward is needed here.
						if (!isOk) {
							String failurePageAddress = getFullPageAddress(
									request, this.failurePageAddress);
							request.getRequestDispatcher(failurePageAddress)
									.forward(request, response);
							return;
						}
					}
				}
				String loginModel = request.getParameter("loginModel");
				String lang = request.getParameter("locate");

				// loginModel and locate are stored in the session as posted, before the permission
				// check.
				SessionUtil.setAttribute(session, "loginModel",
						loginModel);
				SessionUtil.setAttribute(session,
						"HZ_CHOOSE_LANGUAGE", lang);

				// Any loginModel other than user, manager or designer, including none, leaves auth
				// false and ends in the error redirect.
				boolean auth = false;
				if ("user".equals(loginModel)) {
					auth = ResValidateUtil.validateTenantApp(request);
				} else if ("manager".equals(loginModel)) {
					auth = ResValidateUtil.validateTenantManage(request);
				} else if ("designer".equals(loginModel)) {
					auth = ResValidateUtil.validateTenantDesigner(request);
				}
				if (auth == false) {
					response.sendRedirect(ctx
							+ "/error.jsp?errorInfo="
							+ URLEncoder.encode("您没有登录权限！",
									"UTF-8"));
					// The session is invalidated once the redirect has been sent, so no login
					// state survives a denied login model.
					session.invalidate();
					return;
				}
				// 密码修改周期性校验判断
				if(UserPwdSafeAuth.isNeedUpdatePwd(SessionUtil.getUserId(session),tenantCode)){
					request.getRequestDispatcher("/horizon/org/user/user.form.changePwdPeriod.jsp").forward(request, response);
					return;
				}
				response.sendRedirect(ctx + this.successPageAddress);
			}
		}
	}

	/**
	 * GET logins are refused. The localized message is logged and set as a request attribute, and
	 * the browser is then redirected to error.jsp with disclose=1 and the message URL-encoded as
	 * UTF-8.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String msg = getInfo("horizon.login.ft.UseLoginPageToLogin", request);
		setFailReason(request, msg);
		String failurePageAddress = getFullPageAddress(request,
				this.failurePageAddress);
		response.sendRedirect(request.getContextPath() + "/error.jsp?disclose=1"
				+ "&errorInfo=" + URLEncoder.encode(msg, "UTF-8"));
	}

	/**
	 * Returns the parameter name stored in the session under the given key and removes it, so the
	 * name is single-use. Without one, it returns the default and, at debug level, logs which name
	 * is used.
	 */
	private String getParameterName(HttpSession session,
			String sessionAttributeKey, String defaultName) {
		Object sessionLoginName = session.getAttribute(sessionAttributeKey);
		String signonNameKey;
		if (sessionLoginName != null) {
			signonNameKey = (String) sessionLoginName;
			session.removeAttribute(sessionAttributeKey);
		} else {
			signonNameKey = defaultName;
			if (LOGGER.isDebugEnabled()) {
				String msg = getInfo("horizon.login.bg.UseDefaultParameterName");
				msg = LanguageUtil.replace(msg, "parameterName", signonNameKey);
				LOGGER.debug(msg);
			}
		}
		return signonNameKey;
	}

	/**
	 * Maps "0", "1" and "2" to the common, certificate and SSO authenticators. Any other value
	 * yields null, which doPost reports as an unknown verify type.
	 */
	private LoginAuthenticator getLoginAuthenticatorByVerifyType(
			String verifyType) {
		LoginAuthenticator loginAuthenticator;
		if ("0".equals(verifyType)) {
			loginAuthenticator = this.loginAuthenticator4Common;
			if (LOGGER.isDebugEnabled()) {
				String msg = getInfo("horizon.login.bg.VerifyType4Common");
				LOGGER.debug(msg);
			}
		} else {
			if ("1".equals(verifyType)) {
				loginAuthenticator = this.loginAuthenticator4Certificate;
				if (LOGGER.isDebugEnabled()) {
					String msg = getInfo("horizon.login.bg.VerifyType4Certificate");
					LOGGER.debug(msg);
				}
			} else {
				if ("2".equals(verifyType)) {
					loginAuthenticator = this.loginAuthenticator4SSO;
					if (LOGGER.isDebugEnabled()) {
						String msg = getInfo("horizon.login.bg.VerifyType4SSO");
						LOGGER.debug(msg);
					}
				} else {
					loginAuthenticator = null;
				}
			}
		}
		return loginAuthenticator;
	}

	private boolean isEmpty(String str) {
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * Falls back to this servlet's own path when the configured address is blank, then appends the
	 * trimmed gotoUrl parameter. For example, "/login.jsp" with gotoUrl "/main" gives
	 * "/login.jsp?gotoUrl=/main", and "/login.jsp?a=1" gives "/login.jsp?a=1&gotoUrl=/main".
	 */
	private String getFullPageAddress(HttpServletRequest request,
			String pageAddress) {
		if ((pageAddress == null) || (pageAddress.trim().length() == 0)) {
			pageAddress = request.getServletPath();
		}

		StringBuffer sb = new StringBuffer(pageAddress);
		String gotoUrl = request.getParameter(GOTOURL_KEY);
		if (!isEmpty(gotoUrl)) {
			gotoUrl = gotoUrl.trim();
			if (pageAddress.lastIndexOf(QUESTION) > 0) {
				sb.append(AND);
			} else {
				sb.append(QUESTION);
			}
			sb.append(GOTOURL_KEY).append(EQUAL).append(gotoUrl);
		}

		return sb.toString();
	}

	/**
	 * Uses the same attribute key as the authenticators, so the failure page reads a single
	 * attribute whichever side failed. The reason is also logged at error level.
	 */
	private void setFailReason(HttpServletRequest request, String failReason) {
		request.setAttribute(LoginAuthenticator.FAILED_USERLOGIN_MSG,
				failReason);
		LOGGER.error(failReason);
	}

	/**
	 * Lookup without a request, used here only for debug messages; the two-argument form resolves
	 * the message through the request.
	 */
	private static String getInfo(String name) {
		return LanguageUtil.getInfo(name);
	}

	private static String getInfo(String name, HttpServletRequest request) {
		return LanguageUtil.getInfo(name, request);
	}
}
