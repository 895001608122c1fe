/*
 * Drives the menu actions (add, update, find, delete, private list) as admin through app.call and
 * checks the rows they write. These include the menu row, the rolesysadmin grants in
 * TP_HORIZON_ROLE and the URL permissions in TP_HORIZON_URL. Most tests read only the request
 * attributes and database rows. The cached-tree test also reads MenuUtil's tree: it runs with
 * developRunMode "false" and afterwards clears MenuUtil's static MENU_TREES by reflection, so no
 * cached tree outlives it.
 */
package com.evtetec.resource.menu.action;

import static com.evtetec.WebApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.resource.menu.MenuUtil;
import com.evtetec.util.tree.Tree;

public class MenuActionTest {
	private final WebApp app = new WebApp();
	private final MockHttpSession admin = app.login("admin", "admin", "user");

	/** Adds a menu and returns its id (null when not saved). */
	private String add(String name, String parentId, int level, String category, String urlType, String link) {
		// A View menu sends its link in linkSelect and every other URL type in linkInput; the id
		// comes back in doMenuId, null when the add was refused.
		String linkName = "View".equals(urlType) ? "linkSelect" : "linkInput";
		return (String) app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", name, "menuCode", Access.getUUID(),
				"parentId", parentId, "menuLevel", String.valueOf(level), "active", "1", "orderNo", "1",
				"menuCategory", category, "urlType", urlType, linkName, link).getAttribute("doMenuId");
	}

	private static Map menuRow(String id) {
		// Reads the whole menu row for the "system" source; the tests use lower-case column keys
		// and string values.
		return Access.getSingleMap("SELECT * FROM TS_HORIZON_MENU WHERE ID=?", Arrays.asList(id), "system");
	}

	@Test
	public void addMenuKeepsLinkAndGivesTheCreatorsRoleItsGrantAndUrlMenusTheirUrlPermission() {
		String user = add("i6用户菜单", "root_node_id", 1, "1", "URL", "/i6/a.jsp?x=1");
		// This local admin shadows the session field inside this test only; add() still posts with
		// the session.
		String admin = add("i6管理菜单", "root_node_id", 1, "2", "View", "/i6/v.jsp");
		String xml = add("i6树菜单", "root_node_id", 1, "2", "XML", "com.evtetec.resource.menu.custom.RoleManagerTree");

		assertEquals("/i6/a.jsp?x=1", menuRow(user).get("link"));
		assertEquals("1", menuRow(user).get("menu_category"));
		assertEquals("com.evtetec.resource.menu.custom.RoleManagerTree", menuRow(xml).get("link"));
		String grant = "SELECT ID FROM TP_HORIZON_ROLE WHERE OBJECT_ID='rolesysadmin' AND BIZ_ID=? AND BIZ_TYPE=?";
		// Category "1" menus get USERMENUOPER grants and category "2" menus ADMINMENUOPER, two
		// rows each for rolesysadmin.
		assertEquals(2, count(grant, user, "USERMENUOPER"));
		assertEquals(2, count(grant, admin, "ADMINMENUOPER"));
		String url = "SELECT ID FROM TP_HORIZON_URL WHERE SOURCE_ID=? AND SOURCE_TYPE=? AND URL=?";
		// A URL menu gets an SM row for its link path, with "?x=1" dropped, and an MG row for the
		// menu auth page. The View menu gets no URL rows at all.
		assertEquals(1, count(url, user, "SM", "/i6/a.jsp"));
		assertEquals(1, count(url, user, "MG", "/horizon/menu/menu.auth.obj"));
		assertEquals(0, count("SELECT ID FROM TP_HORIZON_URL WHERE SOURCE_ID=?", admin));
	}

	@Test
	public void urlPermissionsOfMenusTakeTheLinkPathAndAMenuWithoutLinkIsUpdatedAndDeleted() {
		String url = "SELECT ID FROM TP_HORIZON_URL WHERE SOURCE_ID=? AND SOURCE_TYPE='SM' AND URL=?";
		// The stored path drops more than the query. "|apppath|/i23/a.do" becomes "/i23/a", and
		// "/i23/b.do?v=1.5" becomes "/i23/b". "/i27/c.jsp?back=/y/list.do" keeps "/i27/c.jsp",
		// because the ".do" inside the query is not part of the path.
		assertEquals(1, count(url, add("i23应用路径", "root_node_id", 1, "2", "URL", "|apppath|/i23/a.do"), "/i23/a"));
		assertEquals(1, count(url, add("i23参数", "root_node_id", 1, "2", "URL", "/i23/b.do?v=1.5"), "/i23/b"));
		assertEquals(1, count(url, add("i27页面", "root_node_id", 1, "2", "URL", "/i27/c.jsp?back=/y/list.do"), "/i27/c.jsp"));

		// A View menu sent with no link at all is still saved, updated under the same id and
		// deleted ("isSuccess" "1").
		String view = (String) app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i23无页", "menuCode", "i23无页",
				"parentId", "root_node_id", "active", "1", "menuCategory", "2", "urlType", "View").getAttribute("doMenuId");
		assertEquals(view, app.call(admin, "/horizon/menu/menu.updateMenu.do", "id", view, "menuName", "i23无页2",
				"menuCode", "i23无页", "parentId", "root_node_id", "menuLevel", "1", "active", "1", "menuCategory", "2",
				"urlType", "View").getAttribute("doMenuId"));
		assertEquals("1", app.call(admin, "/horizon/menu/menu.deleteMenu.do", "menuId", view).getAttribute("isSuccess"));
		assertNull(menuRow(view));
	}

	@Test
	public void addAndUpdateRefuseARepeatedCodeAndTheMenusOwnNameAsParent() {
		String code = Access.getUUID();
		// The second add with the same menuCode is refused with a message, gets no id and leaves
		// one row with that code.
		app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i6重复", "menuCode", code, "parentId", "root_node_id");
		MockHttpServletRequest again = app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i6重复2", "menuCode", code,
				"parentId", "root_node_id");
		assertEquals("菜单编码重复", again.getAttribute("message"));
		assertNull(again.getAttribute("doMenuId"));
		assertEquals(1, count("SELECT ID FROM TS_HORIZON_MENU WHERE MENU_CODE=?", code));

		// An update whose parentName equals its menuName is refused before the id is looked up;
		// the id here matches no menu.
		MockHttpServletRequest self = app.call(admin, "/horizon/menu/menu.updateMenu.do", "id", Access.getUUID(), "menuName", "i6自己",
				"parentName", "i6自己");
		assertEquals("不能设置自己为自己的上级菜单!", self.getAttribute("message"));
	}

	@Test
	public void findMenuShowsAMenuWithItsParentNameAndPassesTheFormValuesForANewOne() {
		String parent = add("i6父菜单", "root_node_id", 1, "1", "URL", "/i6/p.jsp");
		String child = add("i6子菜单", parent, 2, "1", "URL", "/i6/c.jsp");

		// enterFlag "1" with an id shows that menu: its parent's name, its own category "1", and
		// isSysAdmin "true" for admin. deptId comes back empty even though one was sent.
		MockHttpServletRequest found = app.call(admin, "/horizon/menu/menu.find.do", "enterFlag", "1", "id", child, "deptId",
				"D_deptsystem", "deptName", "系统管理部");
		assertEquals(child, ((Menu) found.getAttribute("menu")).getId());
		assertEquals("i6父菜单", found.getAttribute("parentName"));
		assertEquals("1", found.getAttribute("category"));
		assertEquals("true", found.getAttribute("isSysAdmin"));
		assertEquals("", found.getAttribute("deptId"));

		// enterFlag "2" opens a new form: no menu, editype echoed, category "2", and the sent
		// deptId passed through.
		MockHttpServletRequest create = app.call(admin, "/horizon/menu/menu.find.do", "enterFlag", "2", "editype", "create",
				"deptId", "D_deptsystem", "deptName", "系统管理部");
		assertNull(create.getAttribute("menu"));
		assertEquals("create", create.getAttribute("editype"));
		assertEquals("2", create.getAttribute("category"));
		assertEquals("D_deptsystem", create.getAttribute("deptId"));
	}

	@Test
	public void aMenuSentWithADeptIsPrivateToThatDeptAndListedByPrivateMenu() {
		// A deptId of "D_deptsystem" makes the menu private (is_private "1") and links it to
		// deptsystem in TPR_HORIZON_RESOURCE_ORG. A deptId of "1" leaves it public.
		String id = (String) app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i6私有", "menuCode", Access.getUUID(),
				"parentId", "root_node_id", "active", "1", "deptId", "D_deptsystem").getAttribute("doMenuId");
		String pub = (String) app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i6公共", "menuCode", Access.getUUID(),
				"parentId", "root_node_id", "active", "1", "deptId", "1").getAttribute("doMenuId");

		assertEquals("1", menuRow(id).get("is_private"));
		assertEquals("0", menuRow(pub).get("is_private"));
		assertEquals(1, count("SELECT ID FROM TPR_HORIZON_RESOURCE_ORG WHERE RES_ID=? AND ORG_ID='deptsystem'", id));
		List rows = (List) app.call(admin, "/horizon/menu/menu.privateMenu.do").getAttribute("privateMenu");
		boolean listed = false;
		for (Object row : rows) {
			// privateMenu rows are lists with the menu id at index 0 and the org id at index 4.
			listed |= id.equals(((List) row).get(0)) && "deptsystem".equals(((List) row).get(4));
		}
		assertTrue(listed);
	}

	@Test
	public void theCachedMenuTreeFollowsAddMoveAndDeleteAndMovedDescendantsTakeNewLevels() throws Exception {
		// setProperty returns the previous value, which the finally block puts back.
		String mode = System.setProperty("developRunMode", "false");
		try {
			// Builds the cached tree before any change, so the later reads see a tree that add,
			// update and delete had to keep current.
			cached();
			String a = add("i6甲", "root_node_id", 1, "1", "URL", "/i6/jia.jsp");
			String b = add("i6乙", a, 2, "1", "URL", "/i6/yi.jsp");
			String c = add("i6丙", b, 3, "1", "URL", "/i6/bing.jsp");
			String d = add("i6丁", "root_node_id", 1, "1", "URL", "/i6/ding.jsp");
			assertEquals(a, cached().getNode(b).getParentId());

			// Moving a under d at level 2 renumbers its subtree: b goes from 2 to 3 and c from 3
			// to 4. The new link also writes a URL row for "/i6/jia2.jsp".
			MockHttpServletRequest moved = app.call(admin, "/horizon/menu/menu.updateMenu.do", "id", a, "menuName", "i6甲2",
					"menuCode", (String) menuRow(a).get("menu_code"), "parentId", d, "menuLevel", "2", "active", "1",
					"menuCategory", "1", "urlType", "URL", "linkInput", "/i6/jia2.jsp");
			assertEquals(a, moved.getAttribute("doMenuId"));
			assertEquals("3", menuRow(b).get("menu_level"));
			assertEquals("4", menuRow(c).get("menu_level"));
			assertEquals(1, count("SELECT ID FROM TP_HORIZON_URL WHERE SOURCE_ID=? AND URL='/i6/jia2.jsp'", a));
			Tree tree = cached();
			assertEquals(d, tree.getNode(a).getParentId());
			assertEquals("i6甲2", tree.getNode(a).getNodeName());
			assertEquals(4, ((Menu) tree.getNode(c)).getMenuLevel());

			// Deleting a removes it, its descendants b and c, and their grants and URL rows, from
			// both the database and the cache; d is untouched.
			MockHttpServletRequest deleted = app.call(admin, "/horizon/menu/menu.deleteMenu.do", "menuId", a);
			assertEquals("1", deleted.getAttribute("isSuccess"));
			assertNull(cached().getNode(b));
			assertNotNull(cached().getNode(d));
			for (String id : new String[] { a, b, c }) {
				assertNull(menuRow(id));
				assertEquals(0, count("SELECT ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=?", id));
				assertEquals(0, count("SELECT ID FROM TP_HORIZON_URL WHERE SOURCE_ID=?", id));
			}
		} finally {
			System.setProperty("developRunMode", mode);
			// MENU_TREES is a static cache in MenuUtil; it is cleared so the tree built during
			// this test is not reused by later tests.
			Field trees = MenuUtil.class.getDeclaredField("MENU_TREES");
			trees.setAccessible(true);
			((Map) trees.get(null)).clear();
		}
	}

	private static Tree cached() {
		return MenuUtil.getCloneMenuTree();
	}

	@Test
	public void deleteWithoutAnIdGivesTheErrorResult() {
		// Without menuId the delete does nothing and reports result "error" with a message naming
		// the missing id array.
		MockHttpServletRequest request = app.call(admin, "/horizon/menu/menu.deleteMenu.do");
		assertEquals("error", request.getAttribute("result"));
		assertEquals("未获得参数值：菜单id数组", request.getAttribute("message"));
	}
}
