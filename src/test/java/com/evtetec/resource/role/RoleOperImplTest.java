/*
 * Checks RoleOperImpl and RoleUtil as the permission checks use them: the roles a user reaches
 * through his dept, his work group and their parent roles, the parent and sub-role lookups, a
 * blank object type, and the in-memory role cache. role inserts a business role with a given
 * parent and class, and grant inserts a TP_HORIZON_ROLE row giving a role a resource on a business
 * object. Roles are tied to depts and groups through the admin's saveUserToRole action. The cache
 * test switches the developRunMode system property and restores it in finally.
 */
package com.evtetec.resource.role;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.module.Role;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

/** The role API as the permission checks use it: a user's roles through his dept and group, their parents, the cache. */
public class RoleOperImplTest {
	private final WebApp app = new WebApp();

	private static String role(String parentId, String roleClass) {
		String id = Access.getUUID();
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, IS_PRIVATE, PARENT_ID, ROLE_CLASS) VALUES (?,?,?,'business',0,?,?)",
				id, "角色" + id, id, parentId, roleClass);
		return id;
	}

	private static void grant(String roleId, String resId, String rgId, String bizId, String bizType) {
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_GROUP_ID, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,?,?,?,?,?,'1')",
				Access.getUUID(), roleId, resId, rgId, bizId, bizType);
	}

	/**
	 * Returns the ids of the roles of class roleClass that the role list shows to the session's
	 * user.
	 */
	private List<String> manageable(MockHttpSession s, String roleClass) {
		MockHttpServletRequest req = app.request("POST", "/horizon/role/role.getRoleList.do", s, "roleType", roleClass);
		app.perform(req);
		List<String> ids = new ArrayList<String>();
		for (Object r : (List) req.getAttribute("pagingRole")) {
			ids.add(((Role) r).getId());
		}
		return ids;
	}

	@Test
	public void aUserMayManageWhatTheRolesOfHisDeptAndGroupAndTheirParentsMay() {
		MockHttpSession admin = app.login("admin", "admin", "user");
		String cls = Access.getUUID(), dept = Access.getUUID(), group = Access.getUUID(), user = Access.getUUID();
		String login = "api" + user;
		sql("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ACTIVE) VALUES (?,'root_node_id','接口部',1)", dept);
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,'接口用户',?,1)", user, login,
				PasswordEncryptWrap.getEncrypt(login));
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,?,1,1)", Access.getUUID(), user, dept);
		sql("INSERT INTO TO_HORIZON_GROUP (ID, GROUP_NAME) VALUES (?,'接口组')", group);
		sql("INSERT INTO TOR_HORIZON_USER_GROUP (ID, USER_ID, WORKGROUP_ID) VALUES (?,?,?)", Access.getUUID(), user, group);

		// the parent gives login right and may manage x; the user's dept holds the child, his group the other
		String parent = role(null, "p"), child = role(parent, "c"), x = role(null, cls), y = role(null, cls), byGroup = role(null, "g");
		role(null, cls); // one of the class that no role of his may manage
		grant(parent, "res_teanant_app", "rg_tenantoper", "tenantsystem", "TENANTOPER");
		grant(parent, "res_manage", "rg_roleoper", x, "ROLEOPER");
		grant(byGroup, "res_manage", "rg_roleoper", y, "ROLEOPER");
		// objid prefixes the dept id with D_ and the group id with G_ to say which kind of object
		// gets the role.
		app.post("/horizon/role/role.saveUserToRole.do", admin, "roleId", child, "objid", "D_" + dept);
		app.post("/horizon/role/role.saveUserToRole.do", admin, "roleId", byGroup, "objid", "G_" + group);

		// The user's password is his login name; he may manage x, granted to the parent of his
		// dept's role, and y, granted to his group's role, but not the third role of class cls.
		List<String> ids = manageable(app.login(login, login, "user"), cls);
		assertEquals(2, ids.size());
		assertTrue(ids.contains(x) && ids.contains(y));

		RoleOperInterface api = new RoleOperImpl();
		assertEquals(parent, api.getParentRoleById(child, "system").getId());
		// get(0) is safe here because child is the only role created with parent as its parent.
		assertEquals(child, ((Role) api.getSubRoles(parent, "system").get(0)).getId());
	}

	@Test
	public void aReleaseWithABlankObjectTypeFailsAsAGrantDoes() {
		String[] roles = { role(null, "b") }, objects = { Access.getUUID() };
		// A blank object type makes both the grant and the release return false.
		assertFalse(RoleUtil.getObjectGrantRole(roles, objects, "", "0"));
		assertFalse(RoleUtil.getObjectReleaseRole(roles, objects, "", "0"));
	}

	@Test
	public void theRolesOfAUserAreKeptInMemoryOutsideDevelopMode() {
		String user = Access.getUUID(), group = Access.getUUID(), direct = role(null, "k"), byGroup = role(null, "k");
		// Object type U with VERIFY_TYPE 0 ties the direct role to the user itself.
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE, STATUS) VALUES (?,?,?,'U',0,'1')",
				Access.getUUID(), direct, user);
		RoleOperInterface api = new RoleOperImpl();
		// The previous value is kept so that later tests run in the mode they started with.
		String mode = System.getProperty("developRunMode");
		System.setProperty("developRunMode", "false");
		try {
			assertEquals(1, api.getRolesOfUser(user, "system").size());
			sql("INSERT INTO TOR_HORIZON_USER_GROUP (ID, USER_ID, WORKGROUP_ID) VALUES (?,?,?)", Access.getUUID(), user, group);
			sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE, STATUS) VALUES (?,?,?,'G',0,'1')",
					Access.getUUID(), byGroup, group);
			sql("INSERT INTO TO_HORIZON_GROUP (ID, GROUP_NAME) VALUES (?,'缓存组')", group);
			// Outside develop mode the first lookup is kept in memory, so the group and its role
			// added after it are not seen; switching develop mode on makes the lookup see both
			// roles.
			assertEquals(1, api.getRolesOfUser(user, "system").size());
			System.setProperty("developRunMode", "true");
			assertEquals(2, api.getRolesOfUser(user, "system").size());
		} finally {
			System.setProperty("developRunMode", mode);
		}
	}
}
