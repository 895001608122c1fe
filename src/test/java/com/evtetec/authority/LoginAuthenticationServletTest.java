/*
 * Drives the /login request through a WebApp with mock sessions and checks where each login ends:
 * the redirect or forward, the user, department and tenant put in the session, the failure message
 * set on the request, and the rows written to the login log. The helpers build the POST parameters
 * (login name, password field, verifyType 0 for password, 1 for certificate and 2 for single
 * sign-on, then tenant and model). They also create extra users in deptsystem with the
 * administrator role, and count log rows. The SSO test must call generateVerifyFlag on a session
 * before the login that sends the encrypted flag on that session.
 */
package com.evtetec.authority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class LoginAuthenticationServletTest {
	/**
	 * An instance field, so each test gets a new WebApp because JUnit makes a new test instance
	 * per test method.
	 */
	private final WebApp app = new WebApp();

	/**
	 * passwordKey names the password field, so the same helper can send either password or
	 * ssoPassword. The request is returned so that its attributes can be read after perform.
	 */
	private MockHttpServletRequest login(MockHttpSession session, String verifyType, String loginName,
			String passwordKey, String password) {
		MockHttpServletRequest request = app.request("POST", "/login", session, "loginName", loginName,
				passwordKey, password, "verifyType", verifyType, "loginTenant", "system,系统空间", "loginModel", "user");
		app.perform(request);
		return request;
	}

	/**
	 * The failure message that the login sets on the request.
	 */
	private static String message(MockHttpServletRequest request) {
		return (String) request.getAttribute("FailedUserLoginMsg");
	}

	/** A user in deptsystem holding SYSTEM_ADMINISTRATOR; returns its login name. */
	static String createUser(int active, String pwdUpdateTime) {
		String id = Access.getUUID();
		// A new login name per call, built from the first eight characters of a fresh id.
		String loginName = "u" + id.substring(0, 8);
		// The password is stored through PasswordEncryptWrap, so logging in with pw works. active
		// and pwdUpdateTime let tests make a stopped user or one whose password period is over.
		Access.executeUpdate("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE, PWD_UPDATE_TIME) VALUES (?,?,?,?,?,?)",
				Arrays.asList(id, loginName, loginName, PasswordEncryptWrap.getEncrypt("pw"), active, pwdUpdateTime), "system");
		Access.executeUpdate("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,?,1,1)",
				Arrays.asList(Access.getUUID(), id, "deptsystem"), "system");
		Access.executeUpdate("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, OBJECT_ID, OBJECT_TYPE, ROLE_ID, STATUS) VALUES (?,?,'U','rolesysadmin','1')",
				Arrays.asList(Access.getUUID(), id), "system");
		return loginName;
	}

	/**
	 * Counts the login log rows of admin with the given result, 1 for success and 0 for failure.
	 * Tests compare the counts before and after a login because earlier logins leave rows.
	 */
	private static int loginLogs(String result) {
		return Access.getRsCount("SELECT ID FROM TS_HORIZON_OPER_LOG WHERE LOG_TYPE='login' AND LOG_NAME='admin' AND OPER_RESULT=?",
				Arrays.asList(result), "system");
	}

	@Test
	public void passwordLoginInEachModelFillsTheSessionAndLogs() {
		// Each model logs in with a fresh session, and the log count is read again on each pass,
		// so each pass checks exactly one added success row.
		for (String model : new String[] { "user", "manager", "designer" }) {
			int logs = loginLogs("1");
			MockHttpSession session = new MockHttpSession(app.servletContext);
			MockHttpServletResponse response = app.post("/login", session, "loginName", "admin", "password", "admin",
					"verifyType", "0", "loginTenant", "system,系统空间", "loginModel", model);
			assertEquals("/index.jsp", response.getRedirectedUrl());
			assertEquals("useradmin", SessionUtil.getUserId(session));
			assertEquals("deptsystem", SessionUtil.getDeptId(session));
			// The tenant code is the part of loginTenant before the comma.
			assertEquals("system", ((Map) SessionUtil.getAttribute(session, "SAAS_MAP")).get("SAAS_TENANT_CODE"));
			assertEquals(logs + 1, loginLogs("1"));
		}
	}

	@Test
	public void loginRenewsTheSessionId() {
		MockHttpSession session = new MockHttpSession(app.servletContext);
		// Kept so that the test can check the session gets a new id while the user stays in it.
		String before = session.getId();
		login(session, "0", "admin", "password", "admin");
		assertFalse(before.equals(session.getId()));
		assertEquals("useradmin", SessionUtil.getUserId(session));
	}

	@Test
	public void loginWithoutRefererOrWithATenantOfOtherForm() {
		MockHttpServletRequest request = app.request("POST", "/login", new MockHttpSession(), "loginName", "admin",
				"password", "admin", "verifyType", "0", "loginTenant", "system,系统空间", "loginModel", "user");
		// Without a Referer header the login still redirects to the index page.
		request.removeHeader("Referer");
		assertEquals("/index.jsp", app.perform(request).getRedirectedUrl());
		// A tenant given alone, or with a tilde in place of the comma, still gives the system
		// tenant code.
		for (String tenant : new String[] { "system", "system~系统空间" }) {
			MockHttpSession session = new MockHttpSession();
			MockHttpServletResponse response = app.post("/login", session, "loginName", "admin", "password", "admin",
					"verifyType", "0", "loginTenant", tenant, "loginModel", "user");
			assertEquals("/index.jsp", response.getRedirectedUrl());
			assertEquals("system", ((Map) SessionUtil.getAttribute(session, "SAAS_MAP")).get("SAAS_TENANT_CODE"));
		}
	}

	@Test
	public void refusedLogins() throws Exception {
		int failedLogs = loginLogs("0");
		// A wrong password sets the common failure message, adds one failed log row and puts no
		// user in the session.
		MockHttpServletRequest request = login(new MockHttpSession(), "0", "admin", "password", "wrong");
		assertEquals(LanguageUtil.getInfo("horizon.login.ft.common.FailedToUserLogin"), message(request));
		assertEquals(failedLogs + 1, loginLogs("0"));
		assertNull(SessionUtil.getUserId(request.getSession()));

		request = login(new MockHttpSession(), "0", "", "password", "admin");
		assertEquals(LanguageUtil.getInfo("horizon.login.ft.NotGetLoginName"), message(request));

		// createUser(0, ...) makes an inactive user, which is refused with the stopped-status
		// message.
		request = login(new MockHttpSession(), "0", createUser(0, null), "password", "pw");
		assertEquals(LanguageUtil.getInfo("horizon.login.ft.UserStatus4Stop"), message(request));

		// user1 is refused with a redirect to the error page rather than with a message on the
		// request.
		MockHttpServletResponse response = app.post("/login", new MockHttpSession(), "loginName", "user1",
				"password", "user1", "verifyType", "0", "loginTenant", "system,系统空间", "loginModel", "user");
		assertEquals("/error.jsp?errorInfo=" + URLEncoder.encode("您没有登录权限！", "UTF-8"), response.getRedirectedUrl());

		// A GET to /login with no session or parameters is sent to the error page with disclose=1
		// and the message asking for the login page.
		response = app.perform(app.request("GET", "/login", null));
		assertEquals("/error.jsp?disclose=1&errorInfo=" + URLEncoder.encode(LanguageUtil.getInfo("horizon.login.ft.UseLoginPageToLogin"), "UTF-8"),
				response.getRedirectedUrl());
	}

	@Test
	public void certificateLogin() {
		MockHttpSession session = new MockHttpSession();
		// A certificate login of admin, with verifyType 1, puts the same user id in the session as
		// a password login.
		login(session, "1", "admin", "password", "admin");
		assertEquals("useradmin", SessionUtil.getUserId(session));
	}

	/**
	 * Encrypts text the way the SSO login expects it: Triple DES in ECB mode with PKCS5 padding
	 * under a fixed key, then Base64.
	 */
	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("SecurityModuleSsoKey2026".getBytes("UTF-8"), "DESede"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	@Test
	public void ssoLoginChecksTheVerifyFlag() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// generateVerifyFlag stores the flag in this session; the flag must come back encrypted as
		// ssoPassword on the same session.
		String flag = LoginAuthenticator.generateVerifyFlag(session);
		int logs = loginLogs("1");
		login(session, "2", encrypt("admin"), "ssoPassword", encrypt(flag));
		assertEquals("useradmin", SessionUtil.getUserId(session));
		// the log names the user, not the cipher text of the name
		assertEquals(logs + 1, loginLogs("1"));

		session = new MockHttpSession();
		LoginAuthenticator.generateVerifyFlag(session);
		// The new session gets its own flag, but the login sends other text, so it fails and no
		// user is set.
		MockHttpServletRequest request = login(session, "2", encrypt("admin"), "ssoPassword", encrypt("another flag"));
		assertEquals(LanguageUtil.getInfo("horizon.login.ft.sso.InvalidVerifyFlag"), message(request));
		assertNull(SessionUtil.getUserId(session));
	}

	@Test
	public void passwordPeriodForwardsToTheChangePage() {
		// A password update time far in the past makes the login forward to the change page
		// instead of redirecting.
		MockHttpServletResponse response = app.post("/login", new MockHttpSession(), "loginName", createUser(1, "2000-01-01 00:00:00"),
				"password", "pw", "verifyType", "0", "loginTenant", "system,系统空间", "loginModel", "user");
		assertEquals("/horizon/org/user/user.form.changePwdPeriod.jsp", response.getForwardedUrl());
	}

	@Test
	public void repeatLoginEndsTheEarlierSession() {
		// A WebApp with Allow_Repeat_Login set to false, so that a second login of the same user
		// invalidates the first session.
		WebApp single = new WebApp("Allow_Repeat_Login", "false");
		String loginName = createUser(1, null);
		MockHttpSession first = new MockHttpSession();
		single.post("/login", first, "loginName", loginName, "password", "pw", "verifyType", "0",
				"loginTenant", "system,系统空间", "loginModel", "user");
		assertFalse(first.isInvalid());
		MockHttpSession second = new MockHttpSession();
		single.post("/login", second, "loginName", loginName, "password", "pw", "verifyType", "0",
				"loginTenant", "system,系统空间", "loginModel", "user");
		assertTrue(first.isInvalid());
		assertFalse(second.isInvalid());
	}

	@Test
	public void loginWithTheCachesOfRunMode() {
		// With developRunMode false the new WebApp runs with its run-mode caches; the finally
		// block sets the value back to true for the tests that follow.
		System.setProperty("developRunMode", "false");
		try {
			WebApp cached = new WebApp();
			MockHttpSession session = cached.login("admin", "admin", "manager");
			assertEquals("useradmin", SessionUtil.getUserId(session));
		} finally {
			System.setProperty("developRunMode", "true");
		}
	}
}
