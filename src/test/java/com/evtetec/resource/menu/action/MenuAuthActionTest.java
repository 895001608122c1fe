/*
 * Grants a new menu to the user useruser1 through the menu-auth actions and follows the grants
 * through both views, then through release and delete. answer() posts as admin and returns the
 * response body, which these actions set to "true" on success. userGrants() counts the rows in
 * TP_HORIZON_USER for useruser1 and the menu. A second test checks the dept tree JSON the menu
 * auth page loads.
 */
package com.evtetec.resource.menu.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.db.Access;

public class MenuAuthActionTest {
	private final WebApp app = new WebApp();
	private final MockHttpSession admin = app.login("admin", "admin", "user");

	private String answer(String path, String... params) throws Exception {
		return app.post(path, admin, params).getContentAsString();
	}

	/**
	 * Grants to a user are counted in TP_HORIZON_USER, read through the "system" source.
	 */
	private static int userGrants(String menuId) {
		return Access.getRsCount("SELECT ID FROM TP_HORIZON_USER WHERE OBJECT_ID='useruser1' AND BIZ_ID=?",
				Arrays.asList(menuId), "system");
	}

	@Test
	public void grantsOfAMenuToAUserShowInBothViewsAndAreReleasedAndDeleted() throws Exception {
		String menu = (String) app.call(admin, "/horizon/menu/menu.addMenu.do", "menuName", "i6授权菜单", "menuCode",
				Access.getUUID(), "parentId", "root_node_id", "active", "1").getAttribute("doMenuId");

		// resourceId lists two resource/group pairs separated by ";", giving two grant rows.
		assertEquals("true", answer("/horizon/menuauth/menuauth.menuResGrantObj.do", "menuId", menu, "resourceId",
				"res_view/rg_sysmenuoper;res_grant/rg_sysmenuoper", "objectId", "useruser1", "objectType", "U"));
		assertEquals(2, userGrants(menu));

		MockHttpServletRequest message = app.call(admin, "/horizon/menuauth/menuauth.menuMessage.do", "objectId", "useruser1",
				"objectType", "U");
		assertNotNull(message.getAttribute("menuTree"));
		// menuResMap is keyed by menu id, and its lists hold "resource/group/menuId" strings.
		assertTrue(((List) ((Map) message.getAttribute("menuResMap")).get(menu))
				.contains("res_view/rg_sysmenuoper/" + menu));

		// The menu's object view lists useruser1 first in objmenu, has it in objMap, and reports
		// the resource group as rg_sysmenuoper.
		MockHttpServletRequest objects = app.call(admin, "/horizon/menu/menu.auth.obj.do", "menuId", menu);
		assertEquals("useruser1", ((List) ((List) objects.getAttribute("objmenu")).get(0)).get(0));
		assertTrue(((Map) objects.getAttribute("objMap")).containsKey("useruser1"));
		assertEquals("rg_sysmenuoper", objects.getAttribute("resGroupIds"));

		// Releasing res_grant leaves only the view grant, and deleteObjectOfMenu with oid removes
		// that last row.
		assertEquals("true", answer("/horizon/menuauth/menuauth.menuReleaseGrantObj.do", "menuId", menu,
				"resourceId", "res_grant/rg_sysmenuoper", "objectId", "useruser1", "objectType", "U"));
		assertEquals(1, userGrants(menu));

		assertEquals("true", answer("/horizon/menuauth/menuauth.deleteObjectOfMenu.do", "menuId", menu, "oid",
				"useruser1"));
		assertEquals(0, userGrants(menu));
	}

	@Test
	public void getDeptForMenuAuthAnswersTheDeptTreeAsJson() throws Exception {
		// The body is decoded as UTF-8 so the Chinese dept names compare correctly; the root node
		// comes first, and deptsystem names root_node_id as its parent. The json is passed as the
		// assert message so a failure shows it.
		String json = app.post("/horizon/menu/menu.find1.do", admin, "id", "root_node_id", "deptId", "D_deptsystem", "menuDeptId", "")
				.getContentAsString(StandardCharsets.UTF_8);
		assertTrue(json, json.startsWith("[{\"id\":\"root_node_id\",\"name\":\"组织机构\"}")
				&& json.contains("{\"id\":\"deptsystem\",\"name\":\"系统管理部\",\"parentId\":\"root_node_id\"}"));
	}
}
