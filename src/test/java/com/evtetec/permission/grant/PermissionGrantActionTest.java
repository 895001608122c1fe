/*
 * Drives the /horizon/grant actions through a WebApp harness as the administrator and checks what
 * each leaves in the permission tables, grant trees, operation logs, cache and ResValidateImpl.
 * Helpers insert a fresh role, root menu or role-holding user under random UUIDs so tests do not
 * collide on shared rows. Grant strings are comma-separated entries of tilde-joined fields whose
 * first field is the biz id and second the resource id, as the BIZ_ID and RES_ID checks show.
 * System properties are JVM-wide, so every test that sets one restores it in a finally block.
 */
package com.evtetec.permission.grant;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.cache.CacheFactory;
import com.evtetec.db.Access;
import com.evtetec.permission.tree.AuthTreeUtil;
import com.evtetec.permission.tree.PermissionResource;
import com.evtetec.permission.validate.ResValidateImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class PermissionGrantActionTest {
	/**
	 * Shared by every test and built once in start, so rows written by one test stay visible to
	 * the others.
	 */
	private static WebApp app;
	/**
	 * Session of the administrator account; every grant, check and release below is posted under
	 * it, except grantInitAuth, which runs as a member.
	 */
	private static MockHttpSession admin;

	/**
	 * Runs once before all tests, so each request reuses the same harness and session.
	 */
	@BeforeClass
	public static void start() {
		app = new WebApp();
		admin = app.login("admin", "admin", "user");
	}

	/**
	 * Each call makes a distinct business role: the id is a new UUID and the code is CODE_
	 * followed by it, the form authInit.staticRole is later given.
	 */
	private static String role() {
		String id = Access.getUUID();
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_CLASS, ORDER_NO) VALUES (?,?,?,'business',9)",
				id, "role " + id, "CODE_" + id);
		return id;
	}

	/**
	 * Adds a root-level menu named after its fresh id; tests pass category 1 where user menus are
	 * granted and 2 for the admin menu grant log.
	 */
	private static String menu(String category) {
		String id = Access.getUUID();
		sql("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, MENU_IDENTITY, PARENT_ID, MENU_CATEGORY, ORDER_NO) VALUES (?,?,'root_sys_menu','root_node_id',?,9)",
				id, "menu " + id, category);
		return id;
	}

	/**
	 * Ordering by RES_ID makes the list comparable: rows for res_manage and res_visit come back in
	 * that order, so [0, 1] means the manage grant waits and the visit grant is active. With no
	 * rows the list is empty.
	 */
	private static List status(String roleId, String bizId) {
		return Access.getSingleList("SELECT STATUS FROM TP_HORIZON_ROLE WHERE OBJECT_ID=? AND BIZ_ID=? ORDER BY RES_ID",
				Arrays.asList(roleId, bizId), "system");
	}

	/**
	 * Posts to bizGrant as the administrator; checked is passed through as given, and the tenant
	 * test sends null.
	 */
	private MockHttpServletResponse grant(String roleId, String group, String checked, String bizIds) {
		return app.post("/horizon/grant/grant.bizGrant.do", admin, "objectId", roleId, "resGroupCode", group,
				"checked", checked, "bizIds", bizIds);
	}

	/** The old grants the grant log wrote beside the given new ones. */
	private static String oldGrants(String newGrants) {
		// Pairs the two SQL log rows written under one LOG_ID: the row under the new-grants marker
		// whose SQL_PARAMETER equals newGrants, and its partner under the old-grants marker, whose
		// parameter is returned.
		List old = Access.getSingleList("SELECT O.SQL_PARAMETER FROM TS_HORIZON_OPER_SQL_LOG N JOIN TS_HORIZON_OPER_SQL_LOG O"
				+ " ON O.LOG_ID=N.LOG_ID AND O.SQLLOG_SQL='原权限信息' WHERE N.SQLLOG_SQL='新权限信息' AND N.SQL_PARAMETER=?",
				Arrays.asList(newGrants), "system");
		// newGrants embeds a fresh role id, so exactly one log entry should match. The returned
		// value is null when the role held nothing before.
		assertEquals(1, old.size());
		return (String) old.get(0);
	}

	/** A user of deptsystem (password user1) who holds rolesysadmin and the role; its id. */
	private static String member(String roleId) {
		// The login name is the user's own id, which is what tests pass to app.login.
		String userId = Access.getUUID();
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,?,?,1)", userId, userId, "init",
				"0A041B9462CAA4A31BAC3567E0B6E6FD9100787DB2AB433D96F6D178CABFCE90");
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,'deptsystem',1,1)", userId, userId);
		// Both role links are active (STATUS 1), so the role's grants count for this user in the
		// validation checks.
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,'rolesysadmin',?,'U','1')", Access.getUUID(), userId);
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,?,?,'U','1')", Access.getUUID(), roleId, userId);
		return userId;
	}

	@Test
	public void gotoPermissionAuthOpensTheGrantTreePageOfEachType() {
		// Each row holds the type sent, the expected treeFlag and the expected resGroupCode.
		// ORGOPER expands to three group codes and MODULEOPER to six; the others map to
		// themselves.
		String[][] types = { { "ORGOPER", "org", "ORGOPER,WORKGROUPOPER,ROLEOPER" }, { "USERMENUOPER", "usermenu", "USERMENUOPER" },
				{ "ADMINMENUOPER", "adminmenu", "ADMINMENUOPER" }, { "FLOWOPER", "flow", "FLOWOPER" },
				{ "MODULEOPER", "module", "MODULEOPER,MODULEMENU,MODULETABLE,MODULEVIEW,FORMBUTTON,VIEWBUTTON" } };
		for (String[] type : types) {
			// r1 need not exist, since only its echo into the roleId attribute is checked.
			MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.gotoPermissionAuth.do", admin,
					"type", type[0], "roleId", "r1");
			assertEquals("/horizon/grant/grant.auth.jsp", app.perform(req).getForwardedUrl());
			assertEquals(type[1], req.getAttribute("treeFlag"));
			assertEquals(type[2], req.getAttribute("resGroupCode"));
			assertEquals("r1", req.getAttribute("roleId"));
		}
	}

	@Test
	public void bizGrantGrantsAndRevokesWhatTheGrantTreeShows() {
		String roleId = role();
		String menuId = menu("1");
		// Gives rolesysadmin the GRANT resource on the new menu before the tree for roleId is
		// built.
		grant("rolesysadmin", "USERMENUOPER", "true", menuId + "~res_grant~rg_usermenuoper~GRANT~USERMENUOPER");
		// Expected start of the menu's node for the MANAGE resource; each assertion varies only
		// the checked flag that follows it.
		String node = "{id:\"" + menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER\", name:\"menu " + menuId + "\", authnode:true,";
		MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.gotoPermissionAuth.do", admin, "type", "USERMENUOPER", "roleId", roleId);
		// req is performed once and reused for all three tree builds, so only the database changes
		// between them.
		app.perform(req);
		assertTrue(AuthTreeUtil.getMenuAuthTree(req, "user", roleId, "res_manage", "MANAGE").contains(node + "checked:false"));

		// Built with request and perform rather than grant, so the message attribute can be read
		// afterwards.
		MockHttpServletRequest grant = app.request("GET", "/horizon/grant/grant.bizGrant.do", admin, "objectId", roleId,
				"resGroupCode", "USERMENUOPER", "checked", "true", "bizIds", menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER");
		app.perform(grant);
		assertEquals("操作成功!", grant.getAttribute("message"));
		assertEquals(Arrays.asList("1"), status(roleId, menuId));
		assertTrue(AuthTreeUtil.getMenuAuthTree(req, "user", roleId, "res_manage", "MANAGE").contains(node + "checked:true"));

		// Unchecking deletes the row instead of setting another status, so status returns an empty
		// list.
		grant(roleId, "USERMENUOPER", "false", menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER");
		assertTrue(status(roleId, menuId).isEmpty());
		assertTrue(AuthTreeUtil.getMenuAuthTree(req, "user", roleId, "res_manage", "MANAGE").contains(node + "checked:false"));
	}

	@Test
	public void grantMarksShowOnlyWhatTheObjectHoldsOnTheResourceInTheGroup() {
		// res and res plus 2 are resource ids that share a prefix.
		String roleId = role(), adminMenuRole = role(), menuId = menu("1"), res = Access.getUUID(), group = Access.getUUID();
		sql("INSERT INTO TP_HORIZON_RESOURCE (ID, RES_NAME, RES_TYPE, RES_CODE) VALUES (?,'r',2,'R1'),(?,'r12',2,'R12')", res, res + "2");
		grant("rolesysadmin", "USERMENUOPER", "true", menuId + "~res_grant~rg_usermenuoper~GRANT~USERMENUOPER");
		// roleId holds only R12 (id res plus 2), so the R1 node below must stay unchecked. A grant
		// on a resource whose id merely starts with res does not mark R1.
		grant(roleId, "USERMENUOPER", "true", menuId + "~" + res + "2~rg_usermenuoper~R12~USERMENUOPER");
		// adminMenuRole holds VISIT in the admin menu group, yet its node in the user menu tree
		// stays unchecked, so a grant in another group does not mark it.
		grant(adminMenuRole, "ADMINMENUOPER", "true", menuId + "~res_visit~rg_adminmenuoper~VISIT~ADMINMENUOPER");
		MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.gotoPermissionAuth.do", admin, "type", "USERMENUOPER", "roleId", roleId);
		app.perform(req);
		String node = "{id:\"" + menuId + "~" + res + "~rg_usermenuoper~R1~USERMENUOPER\", name:\"menu " + menuId + "\", authnode:true,";
		assertTrue(AuthTreeUtil.getMenuAuthTree(req, "user", roleId, res, "R1").contains(node + "checked:false"));
		// Rewrites the R1 node id into the VISIT one for the same menu.
		node = node.replace(res + "~rg_usermenuoper~R1", "res_visit~rg_usermenuoper~VISIT");
		assertTrue(AuthTreeUtil.getMenuAuthTree(req, "user", adminMenuRole, "res_visit", "VISIT").contains(node + "checked:false"));
		// a group without resources yet has nothing to mark
		sql("INSERT INTO TP_HORIZON_RESOURCE_GROUP (ID, RES_GROUP_NAME, RES_GROUP_CODE) VALUES (?,'g',?)", group, "G" + group);
		// Gives rolesysadmin a res_grant row in the empty group, so the call below has an object
		// with a grant but no resources to list.
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,'rolesysadmin','res_grant',10,?,-1,?,?,'1')",
				Access.getUUID(), group, menuId, "G" + group);
		assertEquals("<span style='float:right'></span>", PermissionResource.genTenantResAuthStr("useradmin", "G" + group, menuId, "rolesysadmin", "system"));
	}

	@Test
	public void outsideDevelopModeBizGrantRefreshesTheRoleGrantCache() {
		String roleId = role();
		String menuId = menu("1");
		// Only the grant runs with developRunMode false. The finally block restores true even if
		// the post throws.
		System.setProperty("developRunMode", "false");
		try {
			grant(roleId, "USERMENUOPER", "true", menuId + "~res_visit~rg_usermenuoper~VISIT~USERMENUOPER");
		} finally {
			System.setProperty("developRunMode", "true");
		}
		boolean cached = false;
		// The cache entry holds role grant rows as maps keyed by lower-case column names. Because
		// of |=, cached becomes true as soon as any one row links this menu to this role.
		for (Object row : CacheFactory.getCache().get("RoleResList_system", List.class)) {
			cached |= menuId.equals(((Map) row).get("biz_id")) && roleId.equals(((Map) row).get("object_id"));
		}
		assertTrue(cached);
	}

	@Test
	public void outsideDevelopModeApprovedInitialAndReleasedGrantsTakeEffectAtOnce() {
		String roleId = role();
		// The member holds roleId, so each validateBizAuth call on userId reflects that role's
		// grants.
		String userId = member(roleId);
		String menuId = menu("1"), ungranted = menu("1"), bizId = Access.getUUID();
		ResValidateImpl check = new ResValidateImpl();
		// Logged in before the properties change, for the grantInitAuth step at the end.
		MockHttpSession session = app.login(userId, "user1", "user");
		System.setProperty("developRunMode", "false");
		try {
			// With authCheck set to 1 this grant is stored pending, so the user is refused MANAGE
			// until it is approved.
			System.setProperty("authInit.authCheck", "1");
			grant(roleId, "USERMENUOPER", "true", menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER");
			// Cleared at once so the later grants in this test take effect immediately; finally
			// clears it again in case an assertion fails first.
			System.clearProperty("authInit.authCheck");
			assertFalse(check.validateBizAuth(userId, menuId, "MANAGE", "system"));
			// The role is fresh and has only this one row, so get(0) is the pending grant.
			String pending = (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID=?", Arrays.asList(roleId), "system").get(0);
			app.post("/horizon/grant/grant.permissionCheck.do", admin, "idsList", pending, "flag", "1");
			assertTrue(check.validateBizAuth(userId, menuId, "MANAGE", "system"));

			// A GENERATOR_RES grant made with no auth check is effective at once, and bizRelease
			// takes it away again.
			grant(roleId, "GENERATOR_RES", "true", bizId + "~res_visit~HZ2881c13b44a39c013b4505e00c0104~VISIT~GENERATOR_RES");
			assertTrue(check.validateBizAuth(userId, bizId, "VISIT", "system"));
			app.post("/horizon/grant/grant.bizRelease.do", admin, "bizId", bizId, "bizType", "GENERATOR_RES", "resId", "res_visit", "objectId", roleId);
			assertFalse(check.validateBizAuth(userId, bizId, "VISIT", "system"));

			// The static role is the member's own role code, so grantInitAuth on the never-granted
			// menu gives that role MANAGE.
			System.setProperty("authInit.staticRole", "CODE_" + roleId);
			app.post("/horizon/grant/grant.grantInitAuth.do", session, "idsList", ungranted);
			assertTrue(check.validateBizAuth(userId, ungranted, "MANAGE", "system"));
		} finally {
			System.clearProperty("authInit.authCheck");
			System.clearProperty("authInit.staticRole");
			System.setProperty("developRunMode", "true");
		}
	}

	@Test
	public void theGrantLogHoldsTheGrantsBeforeTheUpdate() {
		String roleId = role();
		String menuId = menu("2");
		// Prefix of every log parameter for this role and menu; each granted resource appends
		// menuId~resId; to it.
		String log = "roleId=" + roleId + ",grantInfo=" + menuId;
		grant(roleId, "ADMINMENUOPER", "true", menuId + "~res_visit~rg_adminmenuoper~VISIT~ADMINMENUOPER");
		// The first grant has no earlier grants, so the old parameter is null.
		assertNull(oldGrants(log + "~res_visit;"));
		grant(roleId, "ADMINMENUOPER", "true", menuId + "~res_manage~rg_adminmenuoper~MANAGE~ADMINMENUOPER");
		// The second grant's old value is only the visit entry.
		assertEquals(log + "~res_visit;", oldGrants(log + "~res_manage;"));
		// The third grant's old value keeps both visit and manage, so grants in this group
		// accumulate rather than replace. Their order is not fixed, hence contains.
		grant(roleId, "ADMINMENUOPER", "true", menuId + "~res_grant~rg_adminmenuoper~GRANT~ADMINMENUOPER");
		String old = oldGrants(log + "~res_grant;");
		assertTrue(old, old.contains(menuId + "~res_visit;") && old.contains(menuId + "~res_manage;") && !old.contains("res_grant"));
	}

	@Test
	public void aTenantGrantReplacesTheRolesTenantGrants() {
		String roleId = role();
		// checked is null here, and both tenant resources are stored, giving two rows.
		grant(roleId, "TENANTOPER", null, "tenantsystem~res_teanant_app~rg_tenantoper~TEANANT_APP~TENANTOPER,"
				+ "tenantsystem~res_teanant_manage~rg_tenantoper~TEANANT_MANAGE~TENANTOPER");
		assertEquals(2, status(roleId, "tenantsystem").size());
		// Resending only TEANANT_APP leaves just that row, so for tenants the new set replaces the
		// old one.
		grant(roleId, "TENANTOPER", null, "tenantsystem~res_teanant_app~rg_tenantoper~TEANANT_APP~TENANTOPER");
		assertEquals(Arrays.asList("res_teanant_app"), Access.getSingleList("SELECT RES_ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID=?",
				Arrays.asList(roleId), "system"));
	}

	@Test
	public void withAuthCheckNewGrantsWaitForApprovalOrRejection() {
		String roleId = role();
		String menuId = menu("1");
		// Granted with no auth check, so the visit row is active (1) before the property is set.
		grant(roleId, "USERMENUOPER", "true", menuId + "~res_visit~rg_usermenuoper~VISIT~USERMENUOPER");
		System.setProperty("authInit.authCheck", "1");
		try {
			// Resubmits visit together with the new manage entry. Only the manage row is stored
			// pending and the existing visit row keeps status 1, giving [0, 1] when ordered by
			// RES_ID.
			grant(roleId, "USERMENUOPER", "true", menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER,"
					+ menuId + "~res_visit~rg_usermenuoper~VISIT~USERMENUOPER");
		} finally {
			System.clearProperty("authInit.authCheck");
		}
		assertEquals(Arrays.asList("0", "1"), status(roleId, menuId));
		String pending = (String) Access.getSingleList("SELECT ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID=? AND RES_ID='res_manage'",
				Arrays.asList(roleId), "system").get(0);

		// flag 1 approves the pending row.
		MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.permissionCheck.do", admin, "idsList", pending, "flag", "1");
		app.perform(req);
		assertEquals("操作已完成!", req.getAttribute("message"));
		assertEquals(Arrays.asList("1", "1"), status(roleId, menuId));
		// flag -1 on the same, already approved row sets it to -1, so a review can reverse an
		// approval.
		app.post("/horizon/grant/grant.permissionCheck.do", admin, "idsList", pending, "flag", "-1");
		assertEquals(Arrays.asList("-1", "1"), status(roleId, menuId));
		// Both review actions log the row id as a SQL parameter. Ordering by time and then by name
		// descending keeps the two names in a fixed order even when they share a timestamp.
		assertEquals(Arrays.asList("权限审核日志通过", "权限审核日志不通过"), Access.getSingleList(
				"SELECT L.LOG_NAME FROM TS_HORIZON_OPER_LOG L JOIN TS_HORIZON_OPER_SQL_LOG S ON S.LOG_ID=L.ID WHERE S.SQL_PARAMETER=? ORDER BY L.CREATE_TIME, L.LOG_NAME DESC",
				Arrays.asList(pending), "system"));
	}

	@Test
	public void bizReleaseRevokesAGeneratorGrant() throws Exception {
		String roleId = role();
		String bizId = Access.getUUID();
		grant(roleId, "GENERATOR_RES", "true", bizId + "~res_visit~HZ2881c13b44a39c013b4505e00c0104~VISIT~GENERATOR_RES");
		assertEquals(1, status(roleId, bizId).size());
		// The action answers with the plain body true and deletes the role's row for this biz id.
		MockHttpServletResponse r = app.post("/horizon/grant/grant.bizRelease.do", admin, "bizId", bizId,
				"bizType", "GENERATOR_RES", "resId", "res_visit", "objectId", roleId);
		assertEquals("true", r.getContentAsString());
		assertTrue(status(roleId, bizId).isEmpty());
	}

	@Test
	public void grantInitAuthGrantsAnUngrantedObjectToEachStaticRoleOfTheUser() {
		String roleId = role();
		String userId = member(roleId);
		String menuId = menu("1");
		// Runs as the member, so the static roles are matched against that user's roles.
		MockHttpSession session = app.login(userId, "user1", "user");
		// Semicolon-separated role codes; the fresh role's code is one of them.
		System.setProperty("authInit.staticRole", "SYSTEM_ADMINISTRATOR;CODE_" + roleId);
		try {
			MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.grantInitAuth.do", session, "idsList", menuId);
			app.perform(req);
			assertEquals("操作已完成!", req.getAttribute("message"));
		} finally {
			System.clearProperty("authInit.staticRole");
		}
		// The fresh role gets res_grant and res_manage on the menu in the USERMENUOPER group.
		assertEquals(Arrays.asList("res_grant", "res_manage"), Access.getSingleList(
				"SELECT RES_ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID=? AND BIZ_ID=? AND BIZ_TYPE='USERMENUOPER' ORDER BY RES_ID", Arrays.asList(roleId, menuId), "system"));
		// rolesysadmin, which the member also holds, gets the same two resources.
		assertEquals(Arrays.asList("res_grant", "res_manage"), Access.getSingleList(
				"SELECT RES_ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID='rolesysadmin' AND BIZ_ID=? ORDER BY RES_ID", Arrays.asList(menuId), "system"));

		// granted now, so no longer an object without grants
		MockHttpServletRequest again = app.request("GET", "/horizon/grant/grant.grantInitAuth.do", session, "idsList", menuId);
		app.perform(again);
		assertEquals("操作失败,请重试或联系管理员!", again.getAttribute("message"));
	}

	@Test
	public void permissionRoleMemberCheckSetsTheMembersStatusAndLogsIt() {
		String id = Access.getUUID();
		// A pending (0) role link for a random object id; the object need not exist for the status
		// change.
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,'rolesysadmin',?,'U','0')", id, Access.getUUID());
		MockHttpServletRequest req = app.request("GET", "/horizon/grant/grant.permissionRoleMemberCheck.do", admin, "idsList", id, "flag", "1");
		app.perform(req);
		assertEquals("操作已完成!", req.getAttribute("message"));
		// type is set to authcheck as well as the message.
		assertEquals("authcheck", req.getAttribute("type"));
		assertEquals(Arrays.asList("1"), Access.getSingleList("SELECT STATUS FROM TPR_HORIZON_OBJ_ROLE WHERE ID=?", Arrays.asList(id), "system"));
		// The approval log is tied to the link through its id as the SQL parameter.
		assertEquals(Arrays.asList("角色成员变更日志通过"), Access.getSingleList("SELECT L.LOG_NAME FROM TS_HORIZON_OPER_LOG L JOIN TS_HORIZON_OPER_SQL_LOG S ON S.LOG_ID=L.ID WHERE S.SQL_PARAMETER=?",
				Arrays.asList(id), "system"));
	}
}
