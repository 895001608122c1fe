/*
 * Checks the URL permission filter by posting PROBE with a dir parameter as an ordinary user, as
 * the administrator or without a session. Each check reads whether the request is forwarded to the
 * action's result view or to the refusal page. setUp creates the user with a business role, a
 * tenant grant for that role and a work group membership, then logs both users in. Each test sets
 * up its own rule on a fresh dir value, either through the authconfig save and update URLs or as a
 * raw TP_HORIZON_URL row with a menu source, so the tests do not share a dir value.
 */
package com.evtetec.components.uri.authconfig.filter;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtetec.WebApp;
import com.evtetec.config.action.ActionServlet;
import com.evtetec.context.ContextFilter;
import com.evtetec.db.Access;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

import java.util.Arrays;

import javax.servlet.Filter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/**
 * The URL permission filter on the requests of a user with a business role and a work group, and
 * of the administrator. Each rule is a TP_HORIZON_url row on PROBE with its own dir value.
 */
public class AuthenticatorFilterTest {
	/**
	 * The action probed; each rule matches on its dir parameter.
	 */
	private static final String PROBE = "/horizon/authconfig/authconfig.getFileUrlList";
	private static final String DENIED = "/aut.error.jsp";
	/**
	 * Where a request that the filter lets through ends.
	 */
	private static final String PASSED = ActionServlet.RESULT_VIEW;
	private static WebApp app;
	private static MockHttpSession admin;
	private static MockHttpSession user;
	/**
	 * Fresh ids each time the class loads, so each run adds its own role and work group.
	 */
	private static String roleId = Access.getUUID();
	private static String groupId = Access.getUUID();

	@BeforeClass
	public static void setUp() {
		app = new WebApp();
		String userId = Access.getUUID();
		String login = "f" + userId.substring(0, 8);
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,?,?,1)", userId, login,
				login, PasswordEncryptWrap.getEncrypt("pw"));
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,'deptsystem',1,1)",
				Access.getUUID(), userId);
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, ROLE_CLASS) VALUES (?,?,?,'business','business')",
				roleId, login, login);
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,?,?,'U','1')",
				Access.getUUID(), roleId, userId);
		grant(roleId, "res_teanant_app", "rg_tenantoper", "tenantsystem", "TENANTOPER");
		sql("INSERT INTO TO_HORIZON_GROUP (ID, PARENT_ID, GROUP_NAME) VALUES (?,'root_node_id',?)", groupId, login);
		sql("INSERT INTO TOR_HORIZON_USER_GROUP (ID, USER_ID, WORKGROUP_ID) VALUES (?,?,?)", Access.getUUID(), userId,
				groupId);
		admin = app.login("admin", "admin", "user");
		user = app.login(login, "pw", "user");
	}

	@Test
	public void commonUrlGoesByTheAreasOfConfigActionUpdate() {
		String dir = Access.getUUID();
		// Only the work group holds the rule, so the user passes. admin is not in the group and is
		// refused, with a message and a log row naming the rule id, useradmin and PROBE.
		String id = configure(dir, "G_" + groupId);
		assertEquals(PASSED, probe(user, dir).getForwardedUrl());
		MockHttpServletRequest request = app.request("POST", PROBE + ".do", admin, "dir", dir);
		assertEquals(DENIED, app.perform(request).getForwardedUrl());
		assertEquals("您没有足够的执行权限", request.getAttribute("message"));
		assertEquals(1, Access.getRsCount("SELECT ID FROM TS_HORIZON_OPER_LOG WHERE LOG_TYPE='authuri' AND LOGDEF_ID=?"
				+ " AND USER_ID='useradmin' AND HTTP_REQUEST=?", Arrays.asList(id, PROBE)));

		// Updating the same rule to hold useradmin reverses both answers.
		configure(id, dir, "U_useradmin");
		assertEquals(PASSED, probe(admin, dir).getForwardedUrl());
		assertEquals(DENIED, probe(user, dir).getForwardedUrl());
	}

	@Test
	public void uncheckedRequestsGoThrough() throws Exception {
		String dir = Access.getUUID();
		String id = configure(dir, "U_useradmin");
		assertEquals(DENIED, probe(user, dir).getForwardedUrl());
		// A different dir value matches no rule, so the user passes.
		assertEquals(PASSED, probe(user, "other" + dir).getForwardedUrl());
		// Without a session the filter lets the request through.
		assertEquals(PASSED, probe(null, dir).getForwardedUrl());
		// A filter whose Exceptive_URL lists PROBE.do lets the user through, and so does a filter
		// switched off.
		assertEquals(PASSED, throughOwnFilter("on", PROBE + ".do", dir).getForwardedUrl());
		assertEquals(PASSED, throughOwnFilter("off", "", dir).getForwardedUrl());
		// Once the rule is made inactive it stops refusing the user.
		app.post("/horizon/authconfig/authconfig.inActive.do", admin, "id", id, "active", "0");
		assertEquals(PASSED, probe(user, dir).getForwardedUrl());
	}

	@Test
	public void aRuleValueIsTakenFromItsOwnParameter() {
		String dir = Access.getUUID();
		configure(dir, "U_useradmin");
		// dir carries a value no rule has, and the rule's value sent under rootDir is not matched,
		// so the request passes.
		MockHttpServletRequest request = app.request("POST", PROBE + ".do", user, "dir", "other" + dir, "rootDir", dir);
		assertEquals(PASSED, app.perform(request).getForwardedUrl());
		assertEquals(DENIED, probe(user, dir).getForwardedUrl());
	}

	@Test
	public void menuViewAndGrantRowsNeedTheVisitRightOfTheMenu() {
		String viewDir = Access.getUUID();
		String grantDir = Access.getUUID();
		String viewMenu = Access.getUUID();
		// A row with source SM on a menu needs the visit right of that menu. The role gets this
		// right for viewMenu only, while the menu of the MG row has no grant.
		row(viewDir, "SM", viewMenu);
		row(grantDir, "MG", Access.getUUID());
		grant(roleId, "res_visit", "rg_adminmenuoper", viewMenu, "ADMINMENUOPER");
		assertEquals(PASSED, probe(user, viewDir).getForwardedUrl());
		assertEquals(DENIED, probe(user, grantDir).getForwardedUrl());
	}

	@Test
	public void moduleMenuRowsNeedTheModuleViewRight() {
		String root = Access.getUUID();
		String granted = Access.getUUID();
		String other = Access.getUUID();
		// Links a module design of type TS_HORIZON_MENU to root; the loop below puts granted and
		// other under root.
		sql("INSERT INTO TSR_HORIZON_MODULE_DESIGN (ID, APPID, TYPEID, APP_TYPE) VALUES (?,?,?,'TS_HORIZON_MENU')",
				Access.getUUID(), Access.getUUID(), root);
		for (String menu : new String[] { root, granted, other }) {
			sql("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, PARENT_ID, URLTYPE, ACTIVE) VALUES (?,?,?,'url',1)", menu,
					menu, menu.equals(root) ? "root_node_id" : root);
		}
		// The user's role holds the view right of granted, while other is held only by
		// rolesysadmin, which admin has.
		grant(roleId, "res_view", "rg_moduleoperres", granted, "MODULEOPERRES");
		grant("rolesysadmin", "res_view", "rg_moduleoperres", other, "MODULEOPERRES");
		String grantedDir = Access.getUUID();
		String otherDir = Access.getUUID();
		row(grantedDir, "MM", granted);
		row(otherDir, "MM", other);
		assertEquals(PASSED, probe(user, grantedDir).getForwardedUrl());
		assertEquals(DENIED, probe(user, otherDir).getForwardedUrl());
		assertEquals(PASSED, probe(admin, otherDir).getForwardedUrl());
	}

	/** Saves PROBE as the administrator would, then sets its dir value and areas. */
	private static String configure(String dir, String areas) {
		// The save must come first so that the row exists. The row is then found as the PROBE row
		// whose PARAM_NAMES is still empty, which update fills.
		app.post("/horizon/authconfig/authconfig.save.do", admin, "id", PROBE, "type", "do");
		String id = (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_URL WHERE URL=? AND PARAM_NAMES=''",
				Arrays.asList(PROBE)).get(0);
		configure(id, dir, areas);
		return id;
	}

	private static void configure(String id, String dir, String areas) {
		// authObjectId holds the areas as TYPE_ID entries separated by semicolons; the rule
		// matches on the dir parameter with the given value.
		app.post("/horizon/authconfig/authconfig.update.do", admin, "id", id, "url", PROBE, "authTitle", "probe",
				"paramNames", "dir", "paramValues", dir, "authObjectId", areas);
	}

	private static void row(String dir, String sourceType, String sourceId) {
		// Writes a rule straight into the table, active but with FORM_ACTIVE 0, tied to a source
		// menu by SOURCE_ID and SOURCE_TYPE.
		sql("INSERT INTO TP_HORIZON_URL (ID, AUTH_TITLE, URL, PARAM_NAMES, PARAM_VALUES, SOURCE_ID, SOURCE_TYPE, AUTH_TYPE,"
				+ " FORM_ACTIVE, ACTIVE) VALUES (?,'menu',?,'dir',?,?,?,'do',0,1)", Access.getUUID(), PROBE, dir, sourceId,
				sourceType);
	}

	private static MockHttpServletResponse probe(MockHttpSession session, String dir) {
		// Posts PROBE with only the dir value, under the given session.
		return app.post(PROBE + ".do", session, "dir", dir);
	}

	/** PROBE through a filter of its own settings, after the context filter. */
	private static MockHttpServletResponse throughOwnFilter(String switchKey, String exceptive, String dir)
			throws Exception {
		MockFilterConfig config = new MockFilterConfig(app.servletContext);
		// The filter reads switch and Exceptive_URL from its init parameters.
		config.addInitParameter("switch", switchKey);
		config.addInitParameter("Exceptive_URL", exceptive);
		AuthenticatorFilter filter = new AuthenticatorFilter();
		filter.init(config);
		ActionServlet servlet = new ActionServlet();
		servlet.init(new MockServletConfig(app.servletContext));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// ContextFilter runs before the permission filter, and the servlet ends the chain.
		new MockFilterChain(servlet, new Filter[] { new ContextFilter(), filter })
				.doFilter(app.request("POST", PROBE + ".do", user, "dir", dir), response);
		// An error message would mean the chain failed rather than forwarding.
		assertNull(response.getErrorMessage());
		return response;
	}

	private static void grant(String role, String resId, String groupId, String bizId, String bizType) {
		// Grants a resource to a role with RES_TYPE 10, VERIFY_TYPE -1 and STATUS 1.
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE,"
				+ " STATUS) VALUES (?,?,?,10,?,-1,?,?,'1')", Access.getUUID(), role, resId, groupId, bizId, bizType);
	}

}
