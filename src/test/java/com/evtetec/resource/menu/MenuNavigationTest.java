/*
 * Checks which menus appear in the menu tree built for a logged-in user. Menus are added and
 * granted through the real menu actions. The tree is built after /index.jsp has passed the
 * filters, so MenuAccess reads the same Context the page would. A menu granted to nobody is
 * public, a menu granted to the user is shown, and a menu granted only to another role is hidden.
 * When no menu is public, the org-level tree keeps only the ids it is given.
 */
package com.evtetec.resource.menu;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.db.Access;
import com.evtetec.util.encrypt.PasswordEncryptWrap;
import com.evtetec.util.tree.Tree;

/** /index.jsp: the menu tree MenuAccess.showMenuTree builds for the logged-in user. */
public class MenuNavigationTest {
	/**
	 * Instance fields, so each test method gets its own app and a new admin login.
	 */
	private final WebApp app = new WebApp();
	private final MockHttpSession admin = app.login("admin", "admin", "user");

	private String addMenu(String name) {
		MockHttpServletRequest request = app.request("POST", "/horizon/menu/menu.addMenu.do", admin, "menuName", name,
				"menuCode", Access.getUUID(), "parentId", "root_node_id", "active", "1");
		app.perform(request);
		// addMenu.do leaves the id of the saved menu in the doMenuId request attribute.
		return (String) request.getAttribute("doMenuId");
	}

	private void grantView(String menuId, String objectId, String objectType) {
		// resourceId is written as resource/resource-group; objectType "U" targets a user and "R"
		// a role.
		app.post("/horizon/menuauth/menuauth.menuResGrantObj.do", admin, "menuId", menuId, "resourceId",
				"res_view/rg_sysmenuoper", "objectId", objectId, "objectType", objectType);
	}

	/** Runs /index.jsp through the filters, then builds the tree the page shows for that request. */
	private Tree indexTree(MockHttpSession session) {
		MockHttpServletRequest request = app.request("GET", "/index.jsp", session);
		MockHttpServletResponse response = app.perform(request);
		// Both nulls mean the filters let the page through instead of forwarding or redirecting,
		// so the session counts as logged in.
		assertNull(response.getForwardedUrl());
		assertNull(response.getRedirectedUrl());
		// The Context is bound for this request only while the tree is built, and unbound in
		// finally even if building fails.
		Context context = ContextFactoryProxy.bind(request, response);
		try {
			return new MenuAccess().showMenuTree(context.getUserId(), context.getDeptId());
		} finally {
			ContextFactoryProxy.unbind();
		}
	}

	@Test
	public void theOrgAdminsTreeKeepsOnlyTheGivenMenusWhenNoMenuIsPublic() {
		String given = addMenu("i6机构菜单"), other = addMenu("i6机构其他"), owner = Access.getUUID();
		// every system menu granted to someone, so none is public
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) "
				+ "SELECT RANDOM_UUID(), ?, 'res_view', 2, 'rg_sysmenuoper', -1, ID, 'SYSMENUOPER', '1' FROM TS_HORIZON_MENU", owner);
		try {
			// getUserAuthTreeByOrg gets a modifiable list holding only given, for deptsystem;
			// other, though granted to owner, must be absent.
			Tree tree = new MenuAccess().getUserAuthTreeByOrg(new ArrayList(Arrays.asList(given)), "deptsystem");
			assertNotNull(tree.getNode(given));
			assertNull(tree.getNode(other));
		} finally {
			// Removing the owner's grants in finally makes the menus public again for the tests
			// that follow.
			sql("DELETE FROM TP_HORIZON_ROLE WHERE OBJECT_ID=?", owner);
		}
	}

	@Test
	public void indexShowsPublicMenusAndTheUsersGrantedOnesButNotMenusGrantedOnlyToOthers() {
		String id = Access.getUUID();
		String role = "role_" + id;
		String user = "user_" + id;
		// A role with the tenant-app grant, a user in deptsystem whose login name is id and whose
		// password is "pw" (stored encrypted), and a user-role link.
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, IS_PRIVATE, ROLE_CLASS) VALUES (?,?,?,'business',0,'business')",
				role, "i6导航角色", "I6" + id);
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,?,'res_teanant_app',10,'rg_tenantoper',-1,'tenantsystem','TENANTOPER','1')",
				Access.getUUID(), role);
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,'i6导航用户',?,1)", user, id,
				PasswordEncryptWrap.getEncrypt("pw"));
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,'deptsystem',1,1)",
				Access.getUUID(), user);
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE, STATUS) VALUES (?,?,?,'U',0,'1')",
				Access.getUUID(), role, user);
		// open is granted to nobody and so is public; others is granted to rolesysadmin only; mine
		// is granted to the new user.
		String open = addMenu("i6公共导航");
		String others = addMenu("i6他人导航");
		String mine = addMenu("i6我的导航");
		grantView(others, "rolesysadmin", "R");
		grantView(mine, user, "U");

		Tree tree = indexTree(app.login(id, "pw", "user"));
		assertNotNull(tree.getNode(open));
		assertNotNull(tree.getNode(mine));
		assertNull(tree.getNode(others));
		assertEquals("i6我的导航", tree.getNode(mine).getNodeName());

		// Admin holds rolesysadmin, so the same menu the new user cannot see is in admin's tree.
		assertNotNull(indexTree(admin).getNode(others));
	}
}
