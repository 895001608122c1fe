/*
 * Tests the secret-level endpoints and SecretLevelAction methods through a WebApp harness, reading
 * the results back from TP_USER_SECRETLEVEL and TS_HORIZON_OPER_LOG. One app and one admin session
 * are built in @BeforeClass and shared by every test. Because of that, the @After hook clears the
 * two system properties some tests switch on, so review mode and the level-check switch do not
 * leak into later tests. Endpoints are posted as admin. The action's own methods run through
 * call(), which executes them inside a request the app's filters have processed.
 */
package com.evtetec.permission.secretlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.PermissionData;
import com.evtetec.WebApp;
import com.evtetec.db.Access;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class SecretLevelActionTest {
	private static final String SET = "/horizon/secretlevel/secretlevel.setUserSecretLevel.do";
	private static final String EXAMINE = "/horizon/secretlevel/secretlevel.examineUserSecretLevel.do";
	/**
	 * Static and created once, so rows written by one test stay in the database for the tests
	 * after it; each test therefore works on users it creates itself.
	 */
	private static WebApp app;
	private static MockHttpSession admin;

	@BeforeClass
	public static void start() {
		app = new WebApp();
		admin = app.login("admin", "admin", "user");
	}

	@After
	public void restore() {
		// Review mode ("1") and the level-check switch ("off") are set by single tests; clearing
		// both here returns every other test to immediate setting with the check on.
		System.clearProperty("authInit.authCheck");
		System.clearProperty("secretlevelsafe.secretlevelstart");
	}

	/**
	 * Creates a new user in the given dept through PermissionData; the returned string is what the
	 * tests pass as the user id in idsList and to level().
	 */
	private static String user(String deptId) {
		return PermissionData.user(deptId, null);
	}

	private static void update(String sql, Object... params) {
		PermissionData.update(sql, params);
	}

	/**
	 * Returns the user's secret-level row, or null when it has none; the tests read its columns by
	 * lower-case key and compare the values as strings.
	 */
	private static Map level(String userId) {
		return Access.getSingleMap("SELECT SECRETLEVEL, STATUS FROM TP_USER_SECRETLEVEL WHERE USERID=?", Arrays.asList(userId));
	}

	/**
	 * Counts operation-log rows of one log type written for useradmin. COALESCE turns a null
	 * HTTP_REQUEST into '', so passing "" counts exactly the rows stored without request text.
	 */
	private static int logs(String logdefId, String request) {
		return Access.getRsCount("SELECT ID FROM TS_HORIZON_OPER_LOG WHERE LOGDEF_ID=? AND USER_ID='useradmin' AND COALESCE(HTTP_REQUEST,'')=?",
				Arrays.asList(logdefId, request));
	}

	/** Runs the call in a request of the session, with the Context the filters bind. */
	private static Object[] call(MockHttpSession session, final Call call, String... params) {
		// A one-element array, because the anonymous servlet cannot assign a local variable of
		// this method but can fill an array slot.
		final Object[] result = new Object[1];
		MockHttpServletRequest request = app.request("GET", "/secretlevel.test", session, params);
		app.perform(request, new HttpServlet() {
			private static final long serialVersionUID = 1L;

			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				// The action is created and run inside service, so it exists only while perform
				// has the request's Context bound.
				result[0] = call.run(new SecretLevelAction());
			}
		});
		return result;
	}

	interface Call {
		Object run(SecretLevelAction action);
	}

	@Test
	public void setUserSecretLevelAtOnceWithoutReview() {
		// With review off, one post sets both users at once: level 3, status "100", and one SET
		// log row per user. idsList separates user ids with "|".
		String a = user("deptsystem"), b = user("deptsystem");
		int before = logs("HZ_SYSTEM_SECRETLEVELSET_LOG", "");
		MockHttpServletRequest req = app.request("POST", SET, admin, "idsList", a + "|" + b, "miji", "3");
		MockHttpServletResponse r = app.perform(req);
		assertEquals("/horizon/result.jsp", r.getForwardedUrl());
		assertEquals("操作成功!", req.getAttribute("message"));
		assertEquals("3", level(a).get("secretlevel"));
		assertEquals("100", level(b).get("status"));
		assertEquals(before + 2, logs("HZ_SYSTEM_SECRETLEVELSET_LOG", ""));
		// a second setting changes the level in place
		app.post(SET, admin, "idsList", a, "miji", "1");
		assertEquals("1", level(a).get("secretlevel"));
		assertEquals(1, Access.getRsCount("SELECT ID FROM TP_USER_SECRETLEVEL WHERE USERID=?", Arrays.asList(a)));
	}

	@Test
	public void setUserSecretLevelWaitsForReviewThenExamineApprovesOrRejects() {
		// With authCheck "1", setting only stages the change: secretlevel stays null and status
		// reads "4" until an examine call decides.
		System.setProperty("authInit.authCheck", "1");
		String a = user("deptsystem"), b = user("deptsystem"), c = user("deptsystem");
		app.post(SET, admin, "idsList", a + "|" + b + "|" + c, "miji", "4");
		assertNull(level(a).get("secretlevel"));
		assertEquals("4", level(a).get("status"));
		int before = logs("HZ_SYSTEM_SECRETLEVELEXAMINE_LOG", "");
		// flag "1" approves a and b. Their staged 4 becomes the level, status becomes "100", and
		// one EXAMINE log row is written per user. c is left staged.
		MockHttpServletRequest req = app.request("POST", EXAMINE, admin, "idsList", a + "|" + b, "flag", "1");
		app.perform(req);
		assertEquals("操作成功!", req.getAttribute("message"));
		assertEquals("4", level(a).get("secretlevel"));
		assertEquals("100", level(b).get("status"));
		assertEquals(before + 2, logs("HZ_SYSTEM_SECRETLEVELEXAMINE_LOG", ""));
		// a staged change of an approved level, rejected: the status says so, the level stays
		app.post(SET, admin, "idsList", a + "|" + c, "miji", "2");
		assertEquals("4", level(a).get("secretlevel"));
		app.post(EXAMINE, admin, "idsList", a + "|" + c, "flag", "0");
		assertEquals("900", level(a).get("status"));
		assertEquals("4", level(a).get("secretlevel"));
		assertNull(level(c).get("secretlevel"));
	}

	@Test
	public void approvingAUserWithNothingStagedKeepsItsLevel() {
		String approved = user("deptsystem"), rejected = user("deptsystem");
		// Review is off here, because @After cleared it, so both users get level 3 at once.
		// rejected is then rejected and afterwards included in an approval. It keeps status "900",
		// while approved stays at 3 with status "100".
		app.post(SET, admin, "idsList", approved + "|" + rejected, "miji", "3");
		app.post(EXAMINE, admin, "idsList", rejected, "flag", "0");
		app.post(EXAMINE, admin, "idsList", approved + "|" + rejected, "flag", "1");
		assertEquals(Arrays.asList("3", "100"), Arrays.asList(level(approved).get("secretlevel"), level(approved).get("status")));
		assertEquals(Arrays.asList("3", "900"), Arrays.asList(level(rejected).get("secretlevel"), level(rejected).get("status")));
	}

	@Test
	public void withoutUsersNothingIsWritten() {
		// Without idsList nothing is written: the result only sets type "secretlevel" and an empty
		// message.
		MockHttpServletRequest req = app.request("POST", SET, admin, "miji", "3");
		app.perform(req);
		assertEquals("secretlevel", req.getAttribute("type"));
		assertEquals("", req.getAttribute("message"));
	}

	@Test
	public void getUserSecretLevelIsTheLoggedInUsersLevel() {
		String a = user("deptsystem");
		// The session belongs to the new user, so getUserSecretLevel reads that user's row. Before
		// any setting the result is null; after admin sets level 2, it is a map whose secretlevel
		// is "2".
		MockHttpSession session = app.login(a, "pw", "user");
		assertNull(call(session, new Call() {
			public Object run(SecretLevelAction action) {
				return action.getUserSecretLevel();
			}
		})[0]);
		app.post(SET, admin, "idsList", a, "miji", "2");
		Map level = (Map) call(session, new Call() {
			public Object run(SecretLevelAction action) {
				return action.getUserSecretLevel();
			}
		})[0];
		assertEquals("2", level.get("secretlevel"));
	}

	@Test
	public void maxSecretLevelIsTheHighestOfTheRequestsForms() {
		Call max = new Call() {
			public Object run(SecretLevelAction action) {
				return action.getMaxSecretLevel();
			}
		};
		// The request lists forms f1, f2 and f3, but only f1 (2) and f2 (4) carry a
		// <formid>_HORIZON_SECRETLEVEL value, so the maximum is 4. A request with no FORMID gives
		// -1.
		assertEquals(4, call(admin, max, "FORMID", "f1", "FORMID", "f2", "FORMID", "f3",
				"f1_HORIZON_SECRETLEVEL", "2", "f2_HORIZON_SECRETLEVEL", "4")[0]);
		assertEquals(-1, call(admin, max)[0]);
	}

	@Test
	public void isSecretLevelNeedsEveryUserOfTheOrganisationsAtTheLevel() {
		final String dept = Access.getUUID();
		// A fresh dept under deptsystem holding high (level 3) and low (level 1); none sits in
		// deptsystem and never gets a level.
		update("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ACTIVE) VALUES (?, 'deptsystem', 'secret', 1)", dept);
		final String high = user(dept), low = user(dept), none = user("deptsystem");
		app.post(SET, admin, "idsList", high, "miji", "3");
		app.post(SET, admin, "idsList", low, "miji", "1");
		// Traced results. At 1, "D_"+dept is true because both members reach 1. At 2 it is false
		// because low is only 1. At 3, high is true. high+","+none at 1 is false because none has
		// no level. none at 0 is true, and an empty id list at 2 is true.
		assertEquals(Arrays.asList(true, false, true, false, true, true), call(admin, new Call() {
			public Object run(SecretLevelAction action) {
				return Arrays.asList(action.isSecretLevel(1, "D_" + dept), action.isSecretLevel(2, "D_" + dept),
						action.isSecretLevel(3, high), action.isSecretLevel(1, high + "," + none),
						action.isSecretLevel(0, none), action.isSecretLevel(2, ""));
			}
		})[0]);
		// forms of the request give the level
		assertEquals(false, call(admin, new Call() {
			public Object run(SecretLevelAction action) {
				return action.isSecretLevel("D_" + dept);
			}
		}, "FORMID", "f", "f_HORIZON_SECRETLEVEL", "2")[0]);
		// With secretlevelsafe.secretlevelstart "off", even level 3 for the whole dept passes.
		System.setProperty("secretlevelsafe.secretlevelstart", "off");
		assertEquals(true, call(admin, new Call() {
			public Object run(SecretLevelAction action) {
				return action.isSecretLevel(3, "D_" + dept);
			}
		})[0]);
	}

	@Test
	public void accessChecksAreLogged() {
		// Counts are taken before the calls, so the checks only need one new row of each kind. The
		// flow log's request text uses a full-width colon and two spaces, exactly as written.
		int form = logs("HZ_SYSTEM_SECRETLEVELCHECK_LOG", "form.template.default.jsp?formid=f9&dataid=d9");
		int flow = logs("HZ_SYSTEM_SECRETLEVELFLOW_LOG", "WORKID：w9  TRACKID：t9");
		call(admin, new Call() {
			public Object run(SecretLevelAction action) {
				// Both log methods are static but run inside call(), so they see the bound request
				// Context; "useradmin" matches the USER_ID filter in logs().
				SecretLevelAction.checkUserSecretLevelLog("system", "useradmin", "f9", "d9");
				SecretLevelAction.checkWorkFlowUserSecretLevelLog("useradmin", "admin", "dept", "w9", "t9", "n", "a");
				return null;
			}
		});
		assertEquals(form + 1, logs("HZ_SYSTEM_SECRETLEVELCHECK_LOG", "form.template.default.jsp?formid=f9&dataid=d9"));
		assertEquals(flow + 1, logs("HZ_SYSTEM_SECRETLEVELFLOW_LOG", "WORKID：w9  TRACKID：t9"));
		// Every CHECK log row must carry a user name: the admin's display name is present and no
		// row has null.
		List names = Access.getSingleList("SELECT USER_NAME FROM TS_HORIZON_OPER_LOG WHERE LOGDEF_ID='HZ_SYSTEM_SECRETLEVELCHECK_LOG'", null);
		assertTrue(names.contains("系统管理员"));
		assertFalse(names.contains(null));
	}
}
