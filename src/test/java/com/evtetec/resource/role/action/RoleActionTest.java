/*
 * Exercises the role actions through the web dispatcher, once as the built-in admin and once each
 * as a department org admin and a plain user. A single WebApp and an admin session are made once
 * before all tests and shared by every test. Helpers insert users, departments and a login-right
 * role straight into the tables. They also create roles through saveRole, so each test gets rows
 * under fresh UUIDs that do not clash with those of other tests. Each test then calls actions
 * through run and checks the request attributes the action set, the response body, or the table
 * rows that result.
 */
package com.evtetec.resource.role.action;

import static com.evtetec.WebApp.count;
import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.Dept;
import com.evtetec.module.Role;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

/** RoleAction at its dispatcher URLs, as the admin and as an org admin. */
public class RoleActionTest {
	/**
	 * Prefix of every action URL; run appends the action name and ".do", so "saveRole" posts to
	 * "/horizon/role/role.saveRole.do".
	 */
	private static final String R = "/horizon/role/role.";
	private static WebApp app;
	/**
	 * Session of the built-in admin, reused by every test that acts as the admin.
	 */
	private static MockHttpSession admin;

	/**
	 * Runs once for the class, so login is paid once and every test acts on the same app.
	 */
	@BeforeClass
	public static void start() {
		app = new WebApp();
		admin = app.login("admin", "admin", "user");
	}

	/**
	 * Rows come back as maps keyed by lower-case column names, which is why the tests read keys
	 * such as "order_no" and "role_name".
	 */
	private static List rows(String sql, Object... params) {
		return Access.getMultiMap(sql, Arrays.asList(params), "system");
	}

	/** Runs an action and returns its request, with the attributes it set. */
	private static MockHttpServletRequest run(MockHttpSession s, String action, String... params) {
		// params are name/value pairs in turn, and a name may repeat, as in the two userId values
		// sent to roleReleaseUser.
		MockHttpServletRequest req = app.request("POST", R + action + ".do", s, params);
		app.perform(req);
		return req;
	}

	/**
	 * A fresh UUID, used as row ids and as a suffix on login names and role codes so that repeated
	 * runs never hit a duplicate.
	 */
	private static String id() {
		return Access.getUUID();
	}

	/** A user (password = login name) whose default dept is deptId. */
	private static String user(String login, String name, String deptId) {
		String id = id();
		// The stored password is the encrypted login name, so app.login(login, login, "user") can
		// later sign this user in.
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,?,?,1)", id, login, name,
				PasswordEncryptWrap.getEncrypt(login));
		// The dept link is marked default and active; the org-admin test relies on this to tie its
		// user to its own dept.
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,?,1,1)", id(), id, deptId);
		return id;
	}

	private static String dept(String name) {
		String id = id();
		// Each new dept hangs directly under 'root_node_id'.
		sql("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ACTIVE) VALUES (?,'root_node_id',?,1)", id, name);
		return id;
	}

	/** A role made by the admin through saveRole; its id. */
	private static String role(String code, String... more) {
		// Six fixed values plus the extras; role(code, "roleClass", "business", "orderNo", "3",
		// "comments", "备注") builds twelve strings.
		String[] params = new String[6 + more.length];
		System.arraycopy(new String[] { "roleName", "名" + code, "roleCode", code, "roleType", "business" }, 0, params, 0, 6);
		System.arraycopy(more, 0, params, 6, more.length);
		// Fails the test at once if saveRole refused the role, for example on a duplicate code,
		// rather than later on an empty row list.
		assertEquals("保存成功！", run(admin, "saveRole", params).getAttribute("message"));
		// Looks the id up by code, which saveRole keeps unique, so get(0) is the only row.
		return (String) ((Map) rows("select id from to_horizon_role where role_code=?", code).get(0)).get("id");
	}

	/** A role that gives login right on tenant system, held by userId. */
	private static void loginRight(String userId) {
		// The id doubles as the role code and as part of the role name, so each call gets a unique
		// role.
		String roleId = id();
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, IS_PRIVATE, ROLE_CLASS) VALUES (?,?,?,'business',0,'business')",
				roleId, "登录" + roleId, roleId);
		// Grants the role the 'res_teanant_app' resource in group 'rg_tenantoper' for biz
		// 'tenantsystem'; tests call loginRight before app.login for users they create.
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS)"
				+ " VALUES (?,?,'res_teanant_app',10,'rg_tenantoper',-1,'tenantsystem','TENANTOPER','1')", id(), roleId);
		// Makes userId an active member of the role as object type 'U'.
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE, STATUS) VALUES (?,?,?,'U',0,'1')",
				id(), roleId, userId);
	}

	@Test
	public void saveRoleCreatesUpdatesAndRefusesADuplicateCode() {
		String code = "C" + id();
		String roleId = role(code, "roleClass", "business", "orderNo", "3", "comments", "备注");
		Map row = (Map) rows("select * from to_horizon_role where id=?", roleId).get(0);
		// The role is created by the admin, so it is not private; compare is_private=1 for the org
		// admin's role.
		assertEquals("3", row.get("order_no"));
		assertEquals("0", row.get("is_private"));
		// the creator's role gets ROLEOPER MANAGE and GRANT on the new role
		assertEquals(2, count("select id from tp_horizon_role where object_id='rolesysadmin' and biz_id=? and biz_type='ROLEOPER'", roleId));

		// A second create with the same code is refused, and the count below proves no row was
		// written.
		assertEquals("角色编号重复.", run(admin, "saveRole", "roleName", "另一个", "roleCode", code).getAttribute("message"));
		assertEquals(1, count("select id from to_horizon_role where role_code=?", code));

		// Passing id turns saveRole into an update; keeping its own code is not treated as a
		// duplicate.
		MockHttpServletRequest upd = run(admin, "saveRole", "id", roleId, "roleName", "新名", "roleCode", code, "roleType", "business");
		assertEquals("保存成功！", upd.getAttribute("message"));
		assertEquals("新名", ((Map) rows("select role_name from to_horizon_role where id=?", roleId).get(0)).get("role_name"));
		// Updating to the code of an existing system role is refused as a duplicate.
		assertEquals("角色编号重复.", run(admin, "saveRole", "id", roleId, "roleName", "x", "roleCode", "SYSTEM_ADMINISTRATOR")
				.getAttribute("message"));
	}

	@Test
	public void findRolePagesAndFiltersTheMembersWithTheFlags() {
		String roleId = role("F" + id());
		StringBuilder objid = new StringBuilder();
		// Users 1 to 3 get one name prefix and 4 to 12 the other, so the txtSearch filter below
		// must match exactly 3.
		for (int i = 1; i <= 12; i++) {
			objid.append("U_").append(user("f" + id(), (i <= 3 ? "查找甲" : "查找乙") + i, "deptsystem")).append(';');
		}
		run(admin, "saveUserToRole", "roleId", roleId, "objid", objid.toString());

		// With 12 members and 2 on page 2, the page size must be 10: the first page holds 10 and
		// 12 − 10 = 2 remain.
		MockHttpServletRequest req = run(admin, "find", "roleId", roleId, "page", "2", "ownDeptId", "deptsystem");
		assertEquals(12, ((Pages) req.getAttribute("pages")).getTotalRecordNumber());
		assertEquals(2, ((List) req.getAttribute("lstUserByRole")).size());
		assertEquals(roleId, ((Role) req.getAttribute("role")).getId());
		assertEquals("deptsystem", req.getAttribute("ownDeptId"));
		assertEquals("true", req.getAttribute("isSysAdmin"));
		assertEquals("true", req.getAttribute("isOper"));
		assertEquals("true", req.getAttribute("isGrant"));

		// Without a page parameter the search covers all members; the search text is echoed back
		// for the form.
		req = run(admin, "find", "roleId", roleId, "txtSearch", "查找甲");
		assertEquals(3, ((List) req.getAttribute("lstUserByRole")).size());
		assertEquals("查找甲", req.getAttribute("txtSearch"));

		// a sys role may not be changed, even by the admin
		assertEquals("false", run(admin, "find", "roleId", "rolesysadmin").getAttribute("isOper"));
	}

	@Test
	public void saveUserToRoleReplacesTheMembersKeepsTheirStateAndLogsTheChange() throws Exception {
		String roleId = role("M" + id());
		String u1 = user("m" + id(), "成员1", "deptsystem"), u2 = user("m" + id(), "成员2", "deptsystem");
		String d = dept("成员部"), g = id(), p = id();
		sql("INSERT INTO TO_HORIZON_GROUP (ID, GROUP_NAME) VALUES (?,'成员组')", g);
		sql("INSERT INTO TO_HORIZON_POSITION (ID, POSITION_NAME) VALUES (?,'成员岗')", p);

		// One members string of type-prefixed ids separated by ';' holds users, a dept, a group
		// and a position.
		run(admin, "saveUserToRole", "roleId", roleId, "objid", "U_" + u1 + ";U_" + u2 + ";D_" + d + ";G_" + g + ";P_" + p);
		List members = rows("select object_id, object_type, status from tpr_horizon_obj_role where role_id=? order by order_no", roleId);
		assertEquals(5, members.size());
		// Members keep the order of the saved string, so the position, saved fifth, comes last
		// with status 1.
		assertEquals("P", ((Map) members.get(4)).get("object_type"));
		assertEquals("1", ((Map) members.get(4)).get("status"));
		String body = app.post(R + "getObjectesByRoleId.do", admin, "roleId", roleId).getContentAsString(StandardCharsets.UTF_8);
		// The body lists the members as type_id separated by ';', then '/', then their names, so
		// the dept, group and position names end it.
		assertTrue(body, body.contains("D_" + d + ";G_" + g + ";P_" + p + ";/") && body.endsWith(";成员部;成员组;成员岗;"));
		// Only the two 'U' members of the five count as users of the role.
		List users = (List) run(admin, "getPagingRoleByUser", "roleId", roleId).getAttribute("userList");
		assertEquals(2, users.size());

		// the dept includes its sub depts; saving the members again keeps that
		String tprId = (String) ((Map) rows("select id from tpr_horizon_obj_role where role_id=? and object_id=?", roleId, d).get(0)).get("id");
		// The action answers "1" on success; verifyType 1 marks the dept member as including its
		// sub depts.
		assertEquals("1", app.post(R + "setOrgDownAuth.do", admin, "tprId", tprId, "verifyType", "1").getContentAsString());
		// Saving a shorter list drops u2 and the group and position, but the dept row keeps
		// verify_type 1.
		run(admin, "saveUserToRole", "roleId", roleId, "objid", "U_" + u1 + ";D_" + d);
		assertEquals(2, count("select id from tpr_horizon_obj_role where role_id=?", roleId));
		assertEquals(1, count("select id from tpr_horizon_obj_role where role_id=? and object_id=? and verify_type=1", roleId, d));

		List logs = rows("select l.sqllog_sql, l.sql_parameter from ts_horizon_oper_sql_log l join ts_horizon_oper_log o on o.id=l.log_id"
				+ " where o.module_id='HZ_ROLE_OBJ_CHANGE' and l.sql_parameter like ? order by l.sqllog_sql", "%" + d + "%");
		// Log rows of the member-change module whose parameters mention the dept; their text
		// records the new member string.
		assertEquals(3, logs.size());
		assertTrue(logs.toString().contains("memberInfo=U_" + u1 + ";D_" + d + ";"));
	}

	@Test
	public void roleReleaseUserAndDownAuthManageKeepTheOwnDeptOfTheRolePage() {
		String roleId = role("L" + id());
		String u = user("l" + id(), "释放", "deptsystem"), d1 = dept("下级1"), d2 = dept("下级2"), g = id();
		run(admin, "saveUserToRole", "roleId", roleId, "objid", "U_" + u + ";D_" + d1 + ";D_" + d2 + ";G_" + g);

		MockHttpServletRequest req = run(admin, "downAuthManage", "roleId", roleId, "userId", d1, "verifyType", "1",
				"ownDeptId", "deptsystem", "roleType", "business");
		// downAuthManage is given the dept id as userId; its redirect script keeps ownDeptId so
		// the role page reopens on the same dept.
		assertEquals("设置部门包含成功! ", req.getAttribute("message"));
		assertTrue(((String) req.getAttribute("jsCodes")).contains("&ownDeptId=deptsystem&"));
		assertEquals(1, count("select id from tpr_horizon_obj_role where role_id=? and verify_type=1 and object_id=?", roleId, d1));

		// Both userId values are released in one call, leaving d1 and d2 as the 2 members.
		req = run(admin, "roleReleaseUser", "roleId", roleId, "userId", u, "userId", g, "ownDeptId", "deptsystem");
		assertEquals(" 删除成功! ", req.getAttribute("message"));
		assertEquals("deptsystem", req.getAttribute("ownDeptId"));
		assertTrue(((String) req.getAttribute("jsCodes")).contains("&ownDeptId=deptsystem&"));
		assertEquals(2, count("select id from tpr_horizon_obj_role where role_id=?", roleId));
		// a member in the "type_id" form that getObjectesByRoleId gives
		assertEquals(" 删除成功! ", run(admin, "roleReleaseUser", "roleId", roleId, "userId", "D_" + d2).getAttribute("message"));
		assertEquals(0, count("select id from tpr_horizon_obj_role where role_id=? and object_id=?", roleId, d2));

		// the system administrator role keeps at least one member
		req = run(admin, "roleReleaseUser", "roleId", "rolesysadmin", "userId", "useradmin");
		// Releasing the sole member of the system administrator role is refused, and the row is
		// still there.
		assertEquals("系统管理员角色 至少存在一个元素", req.getAttribute("message"));
		assertEquals(1, count("select id from tpr_horizon_obj_role where role_id='rolesysadmin' and object_id='useradmin'"));
	}

	@Test
	public void deleteWithoutARoleIdOnlySaysSo() {
		// Without any roleId the action only reports the missing parameter.
		assertEquals(" 未获得参数值：角色id数组 ", run(admin, "delete").getAttribute("message"));
	}

	@Test
	public void deleteRemovesTheRoleItsMembersAndItsGrants() {
		String roleId = role("D" + id());
		run(admin, "saveUserToRole", "roleId", roleId, "objid", "U_" + id());
		// A grant held by the role itself, which delete must also remove along with its
		// memberships.
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, BIZ_ID, STATUS) VALUES (?,?,'res_manage','x','1')", id(), roleId);

		MockHttpServletRequest req = run(admin, "delete", "roleId", roleId, "flag", "single");
		assertEquals("操作成功！", req.getAttribute("message"));
		assertEquals("true", req.getAttribute("jsClose"));
		assertEquals(0, count("select id from to_horizon_role where id=?", roleId));
		assertEquals(0, count("select id from tpr_horizon_obj_role where role_id=?", roleId));
		assertEquals(0, count("select id from tp_horizon_role where object_id=?", roleId));
	}

	@Test
	public void theAdminListsRolesByFilterSortAndManageRight() {
		String code = "P" + id();
		// roleClass "i5class" is used below by getRoleList to find only this role.
		String roleId = role(code, "roleClass", "i5class");
		String g = Access.getUUID();
		sql("INSERT INTO TO_HORIZON_GROUP (ID, GROUP_NAME) VALUES (?,'计数组')", g);
		run(admin, "saveUserToRole", "roleId", roleId, "objid", "U_" + user("p" + id(), "计数1", "deptsystem") + ";U_"
				+ user("p" + id(), "计数2", "deptsystem") + ";D_" + dept("计数部") + ";G_" + g);
		MockHttpServletRequest req = run(admin, "getPagingRole", "roleName", "名" + code);
		assertEquals("true", req.getAttribute("isAdmin"));
		Role listed = (Role) ((List) req.getAttribute("pagingRole")).get(0);
		assertEquals(roleId, listed.getId());
		// The counts come from the saved members: two users, one dept and one group.
		assertEquals(2, listed.getUserNumber());
		assertEquals(1, listed.getDeptNumber());
		assertEquals(1, listed.getWorkgroupNumber());

		req = run(admin, "manage.painglist", "roleCode", code);
		assertEquals(1, ((List) req.getAttribute("pagingRole")).size());
		assertEquals("true", req.getAttribute("isSysAdmin"));
		// Filtering on the sys role type flags the page as listing system roles.
		assertEquals("true", run(admin, "manage.painglist", "roleType", "sys").getAttribute("isSysRole"));

		// the roles of a class the user may manage (ROLEOPER MANAGE, given to the creator)
		List list = (List) run(admin, "getRoleList", "roleType", "i5class").getAttribute("pagingRole");
		assertEquals(1, list.size());
		assertEquals(roleId, ((Role) list.get(0)).getId());

		boolean found = false;
		// Other roles are listed too, so the loop only checks that this one is among them.
		for (Object r : (List) run(admin, "getManageRoleList").getAttribute("roles")) {
			found |= roleId.equals(((Role) r).getId());
		}
		assertTrue(found);
		assertEquals("true", run(admin, "roleManager").getAttribute("isSysAdmin"));
	}

	@Test
	public void anOrgAdminManagesThePrivateRolesOfHisDept() {
		String d = dept("组织管理部");
		String login = "oa" + id();
		String oa = user(login, "组织管理员", d);
		loginRight(oa);
		// Makes the user an org admin of dept d, which is what lets him create and list roles
		// there.
		sql("INSERT INTO TOR_HORIZON_ORG_ADMIN (ID, USER_ID, DEPT_ID, ORG_TYPE, ADMIN_TYPE) VALUES (?,?,?,'D','A')", id(), oa, d);
		MockHttpSession s = app.login(login, login, "user");

		String code = "O" + id();
		assertEquals("保存成功！", run(s, "saveRole", "roleName", "部门角色", "roleCode", code, "roleType", "business")
				.getAttribute("message"));
		// A role made by an org admin is private and is tied to his dept with res_type 3.
		String roleId = (String) ((Map) rows("select id from to_horizon_role where role_code=? and is_private=1", code).get(0)).get("id");
		assertEquals(1, count("select id from tpr_horizon_resource_org where res_id=? and org_id=? and res_type=3", roleId, d));

		MockHttpServletRequest req = run(s, "getPagingRole");
		assertEquals("true", req.getAttribute("isAdmin"));
		List list = (List) req.getAttribute("pagingRole");
		// The org admin lists only the private role of his dept, not the admin's roles.
		assertEquals(1, list.size());
		assertEquals(roleId, ((Role) list.get(0)).getId());

		req = run(s, "find", "roleId", roleId);
		assertEquals("false", req.getAttribute("isSysAdmin"));
		assertEquals("true", req.getAttribute("isOper"));
		// find fills in the dept that owns the private role, by id and name.
		assertEquals(d, ((Role) req.getAttribute("role")).getDeptId());
		assertEquals("组织管理部", ((Role) req.getAttribute("role")).getDeptName());

		req = run(s, "manage.painglist", "did", d);
		assertEquals("true", req.getAttribute("isOrgAdmin"));
		assertEquals(1, ((List) req.getAttribute("pagingRole")).size());

		// his dept once, though he both manages it and owns a role there
		req = run(s, "roleManager");
		assertEquals("true", req.getAttribute("isAdmin"));
		assertEquals("false", req.getAttribute("isSysAdmin"));
		List depts = (List) req.getAttribute("lstTotalDept");
		// The dept is both managed by him and the owner of his role, yet roleManager lists it only
		// once.
		assertEquals(1, depts.size());
		assertEquals(d, ((Dept) depts.get(0)).getId());
	}

	@Test
	public void aUserWithoutAdminRightListsNoRoles() {
		String login = "n" + id();
		// The user can log in but is neither admin nor org admin.
		loginRight(user(login, "普通", "deptsystem"));
		MockHttpSession s = app.login(login, login, "user");
		MockHttpServletRequest req = run(s, "getPagingRole");
		assertEquals("false", req.getAttribute("isAdmin"));
		// Without admin right, getPagingRole sets no list at all, not an empty one.
		assertNull(req.getAttribute("pagingRole"));
		assertEquals("false", run(s, "find", "roleId", "rolesysadmin").getAttribute("isGrant"));
	}
}
