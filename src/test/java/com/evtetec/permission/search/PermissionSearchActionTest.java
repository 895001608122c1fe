/*
 * Checks the /horizon/search actions and search tree builders against one fixture made in start.
 * The fixture has a role and its sub role, plus a dept under deptsystem, a work group and a user
 * in that dept, each linked to the role. The role is granted VISIT and MANAGE on a new menu and
 * TEANANT_APP on tenantsystem. search performs the page request and hands the same request to
 * AuthSearchTreeUtil or AuthUserSearchTreeUtil, whose item markup tests match by substring. The
 * fixture is static and some tests add grants to the same role, so checks look for items, not
 * whole trees.
 */
package com.evtetec.permission.search;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.permission.tree.AuthSearchTreeUtil;
import com.evtetec.permission.tree.AuthUserSearchTreeUtil;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class PermissionSearchActionTest {
	private static WebApp app;
	private static MockHttpSession admin;
	/**
	 * Fresh UUIDs, set once in start and read by every test.
	 */
	private static String roleId, subRoleId, deptId, groupId, userId, menuId;

	/**
	 * Always sends checked true, so each call adds grants to the role.
	 */
	private static void grant(String roleId, String group, String bizIds) {
		app.post("/horizon/grant/grant.bizGrant.do", admin, "objectId", roleId, "resGroupCode", group, "checked", "true", "bizIds", bizIds);
	}

	/** A role with a sub role, held by a dept, a work group and a user of that dept, granted a menu and the tenant. */
	@BeforeClass
	public static void start() {
		app = new WebApp();
		admin = app.login("admin", "admin", "user");
		roleId = Access.getUUID();
		subRoleId = Access.getUUID();
		deptId = Access.getUUID();
		groupId = Access.getUUID();
		userId = Access.getUUID();
		menuId = Access.getUUID();
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_CLASS, ORDER_NO) VALUES (?,'查询角色',?,'business',9)", roleId, roleId);
		// The sub role points at roleId through PARENT_ID; the searches below show it with the
		// parent's grants.
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_CLASS, PARENT_ID, ORDER_NO) VALUES (?,'查询子角色',?,'business',?,9)", subRoleId, subRoleId, roleId);
		sql("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ORDER_NO, ACTIVE) VALUES (?,'deptsystem','查询部门',9,1)", deptId);
		sql("INSERT INTO TO_HORIZON_GROUP (ID, PARENT_ID, GROUP_NAME, ORDER_NO) VALUES (?,'root_node_id','查询群组',9)", groupId);
		// No password, because this user is only searched for and never logged in.
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, ACTIVE) VALUES (?,?,'查询用户',1)", userId, userId);
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,?,1,1)", userId, userId, deptId);
		// Each row pairs an object id with its OBJECT_TYPE letter: D for the dept, G for the
		// group, U for the user.
		for (String[] member : new String[][] { { deptId, "D" }, { groupId, "G" }, { userId, "U" } }) {
			sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,?,?,?,'1')", Access.getUUID(), roleId, member[0], member[1]);
		}
		sql("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, MENU_IDENTITY, PARENT_ID, MENU_CATEGORY, ORDER_NO) VALUES (?,'查询菜单','root_sys_menu','root_node_id','1',9)", menuId);
		grant(roleId, "USERMENUOPER", menuId + "~res_visit~rg_usermenuoper~VISIT~USERMENUOPER," + menuId + "~res_manage~rg_usermenuoper~MANAGE~USERMENUOPER");
		grant(roleId, "TENANTOPER", "tenantsystem~res_teanant_app~rg_tenantoper~TEANANT_APP~TENANTOPER");
	}

	private MockHttpServletRequest search(String... params) {
		// Keeps the forwarded URL as an attribute, so one returned request carries both the page
		// and the parameters the tree builders read.
		MockHttpServletRequest req = app.request("GET", "/horizon/search/search.gotoPermissionSearch.do", admin, params);
		req.setAttribute("forwardedUrl", app.perform(req).getForwardedUrl());
		return req;
	}

	@Test
	public void gotoPermissionSearchOpensTheSearchTreePageOfEachType() {
		// Each row holds the type sent and the expected treeFlag.
		String[][] types = { { "ORGOPER", "org" }, { "USERMENUOPER", "usermenu" }, { "ADMINMENUOPER", "adminmenu" },
				{ "FLOWOPER", "flow" }, { "MODULEOPER", "module" }, { "TENANTOPER", "tenant" } };
		for (String[] type : types) {
			MockHttpServletRequest req = search("type", type[0]);
			assertEquals("/horizon/search/search.tree.jsp", req.getAttribute("forwardedUrl"));
			assertEquals(type[1], req.getAttribute("treeFlag"));
		}
		MockHttpServletRequest req = search("type", "ORGOPER");
		String org = AuthSearchTreeUtil.getOrgAuthTree(req);
		assertTrue(org.contains("<item id=\"" + deptId + "\" text=\"查询部门\" isBiz='1'>"));
		assertTrue(org.contains("<item id=\"" + groupId + "\" text=\"查询群组\" isBiz='1'>"));
		assertTrue(org.contains("<item id=\"" + subRoleId + "\" text=\"查询子角色\" isBiz='1'>"));
		assertTrue(AuthSearchTreeUtil.getMenuAuthTree(req, "user").contains("<item id=\"" + menuId + "\" text=\"查询菜单\" isBiz='1'>"));
		assertTrue(AuthSearchTreeUtil.getTenantAuthTree(req).contains("<item id=\"tenantsystem\" text=\"system\" isBiz='1'>"));
	}

	@Test
	public void userSearchShowsWhatEachKindOfObjectMayDo() {
		// The prefix stops before the resource names, whose order can vary, so the check below
		// accepts both orders. Markup inside the text attribute is escaped, hence &lt; and &gt;.
		String menuItem = "<item id=\"" + menuId + "\" text=\"查询菜单&lt;span class='search_result'&gt;";
		String tenantItem = "<item id=\"tenantsystem\" text=\"系统空间&lt;span class='search_result'&gt;租户应用&lt;/span&gt;\" >";
		// The user, dept, group and sub role each see the role's menu and tenant grants; the sub
		// role gets them only through its parent.
		String[][] objects = { { "U", userId }, { "D", deptId }, { "G", groupId }, { "R", subRoleId } };
		for (String[] object : objects) {
			MockHttpServletRequest req = search("type", "USERMENUOPER", "searchFlag", "userSearch", "objType", object[0], "bizId", object[1]);
			assertEquals("/horizon/search/search.user.jsp", req.getAttribute("forwardedUrl"));
			assertEquals(object[0], req.getAttribute("objtype"));
			assertEquals(object[1], req.getAttribute("bizId"));
			String menus = AuthUserSearchTreeUtil.getMenuAuthTree(req, "user", object[1], object[0]);
			assertTrue(object[0], menus.contains(menuItem + "查看,管理&lt;") || menus.contains(menuItem + "管理,查看&lt;"));
			assertTrue(object[0], AuthUserSearchTreeUtil.getTenantAuthTree(req, object[1], object[0]).contains(tenantItem));
		}
		String noRole = Access.getUUID();
		// A random id searched as a role has no grants and yields an item with the fixed text
		// checked below instead of the menu.
		MockHttpServletRequest req = search("type", "USERMENUOPER", "searchFlag", "userSearch", "objType", "R", "bizId", noRole);
		assertTrue(AuthUserSearchTreeUtil.getMenuAuthTree(req, "user", noRole, "R").contains("text=\"无任何权限\""));
	}

	@Test
	public void userSearchShowsAGrantedDeptBelowAnUngrantedParent() {
		// Grants MANAGE on the new dept only; the grant stays on the shared role for the rest of
		// the run.
		grant(roleId, "ORGOPER", deptId + "~res_manage~rg_orgoper~MANAGE~ORGOPER");
		MockHttpServletRequest req = search("type", "ORGOPER", "searchFlag", "userSearch", "objType", "U", "bizId", userId);
		String org = AuthUserSearchTreeUtil.getOrgAuthTree(req, userId, "U");
		// The ungranted parent deptsystem appears with no result span, and the granted dept is
		// nested inside it.
		assertTrue(org, org.contains("<item id=\"deptsystem\" text=\"系统管理部\" ><item id=\"" + deptId
				+ "\" text=\"查询部门&lt;span class='search_result'&gt;管理&lt;/span&gt;\" >"));
	}

	@Test
	public void userSearchShowsAFlowNameEncodedOnce() {
		String flowId = Access.getUUID();
		// The flow name contains an ampersand.
		sql("INSERT INTO TW_HZ_FLOW_DEF (ID, FLOWID, FLOWNAME, VERSION, ACTIVE, TYPE, TYPENAME) VALUES (?,?,'查询&流程',1,1,'t','类型')", flowId, flowId);
		grant(roleId, "FLOWOPER", flowId + "~res_start~rg_flowoper~START~FLOWOPER");
		MockHttpServletRequest req = search("type", "FLOWOPER", "searchFlag", "userSearch", "objType", "R", "bizId", roleId);
		String flows = AuthUserSearchTreeUtil.getFlowAuthTree(req, roleId, "R");
		// Expected as &amp; exactly once; a name encoded twice would read &amp;amp; and fail this
		// check.
		assertTrue(flows, flows.contains("<item id=\"" + flowId + "\" text=\"查询&amp;流程&lt;span class='search_result'&gt;启动&lt;"));
	}

	@Test
	public void permissionSearchListsEachRoleWithItsResourcesAndSubRoles() {
		// Searching by the menu id fills a map from role id to the role name, a semicolon, then
		// the resource names.
		MockHttpServletRequest req = app.request("GET", "/horizon/search/search.permissionSearch.do", admin, "bizId", menuId);
		app.perform(req);
		Map result = (Map) req.getAttribute("searchResult");
		// Exactly two entries: the role, and the sub role, which has no direct grant yet the same
		// resource list.
		assertEquals(2, result.size());
		assertTrue(Arrays.asList("查询角色;查看,管理", "查询角色;管理,查看").contains(result.get(roleId)));
		assertEquals(((String) result.get(roleId)).replace("查询角色", "查询子角色"), result.get(subRoleId));
	}
}
