/*
 * Drives the custom tree page as the logged-in admin and checks the XML that CustomMenuUtil builds
 * for each tree class, after inserting the rows that tree shows. Each test first writes menus,
 * depts, work groups, flows or modules whose ids and names end in the per-instance UUID, and
 * grants some of them to rolesysadmin through grant, so contains checks match only this test's
 * rows. page runs the request through the filters, then binds the request and response to
 * ContextFactoryProxy around the XML generation and unbinds them in finally. tree is page called
 * with a className in this package.
 */
package com.evtetec.resource.menu.custom;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.evtetec.WebApp;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.db.Access;
import com.evtetec.util.SessionUtil;

/** /horizon/menu/custom.tree.jsp: CustomMenuUtil's output for each CustomMenuTreeInterface class. */
public class CustomMenuTreeTest {
	private final WebApp app = new WebApp();
	/**
	 * JUnit creates a new instance for each test method, so every test logs in again and gets its
	 * own session and id.
	 */
	private final MockHttpSession admin = app.login("admin", "admin", "user");
	private final String id = Access.getUUID();

	/**
	 * Writes a TP_HORIZON_ROLE row that grants rolesysadmin the res_manage resource on bizId,
	 * within resource group group and business type bizType; the work group and flow tests pair a
	 * granted row with an ungranted twin to show that these trees list only granted objects.
	 */
	private void grant(String bizId, String group, String bizType) {
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,'rolesysadmin','res_manage',10,?,-1,?,?,'1')",
				Access.getUUID(), group, bizId, bizType);
	}

	/**
	 * Posts the add-menu form under root_node_id with a fresh menu code and reads back the new id,
	 * which the action leaves in the doMenuId request attribute.
	 */
	private String addMenu(String name, String category, String urlType, String link) {
		MockHttpServletRequest request = app.request("POST", "/horizon/menu/menu.addMenu.do", admin, "menuName", name,
				"menuCode", Access.getUUID(), "parentId", "root_node_id", "active", "1", "menuCategory", category,
				"urlType", urlType, "linkInput", link);
		app.perform(request);
		return (String) request.getAttribute("doMenuId");
	}

	/** Runs the page through the filters, then what the page prints: the xml, with no error. */
	private String page(String... params) {
		MockHttpServletRequest request = app.request("GET", "/horizon/menu/custom.tree.jsp", admin, params);
		MockHttpServletResponse response = app.perform(request);
		// A forwarded URL would mean a filter turned the page away, so no XML should be built for
		// it.
		assertNull(response.getForwardedUrl());
		// The generation below runs outside the filter chain, so the context is bound by hand; the
		// unbind in finally keeps a failed assertion from leaving it bound for later tests.
		ContextFactoryProxy.bind(request, response);
		try {
			String menuId = request.getParameter("menuId");
			// A menuId selects the tree through a stored menu whose link names the tree class;
			// without one, className names the class directly.
			Map map = menuId != null ? CustomMenuUtil.genMenuTreeXml(menuId, request)
					: CustomMenuUtil.genMenuTreeXmlByClassName(request.getParameter("className"), request);
			// The comparison is with the literal empty string, so a null errorMsg fails as well as
			// a real message.
			assertEquals("", map.get("errorMsg"));
			return (String) map.get("xml");
		} finally {
			ContextFactoryProxy.unbind();
		}
	}

	private String tree(String simpleName) {
		return page("className", "com.evtetec.resource.menu.custom." + simpleName);
	}

	@Test
	public void menuTreesShowTheMenusOfTheirCategoryAndAMenuLinkNamesItsTreeClass() {
		// Category 2 menus belong to the admin tree and category 1 menus to the user tree; the
		// assertions below check each tree both ways.
		String admin = addMenu("i6管理树" + id, "2", "URL", "/i6/admin.jsp");
		String user = addMenu("i6用户树" + id, "1", "URL", "/i6/user.jsp");
		// An XML menu stores a tree class name as its link, so page("menuId", xml) below yields
		// RoleManagerTree output from the menu id alone.
		String xml = addMenu("i6角色树" + id, "2", "XML", "com.evtetec.resource.menu.custom.RoleManagerTree");

		String adminTree = tree("AdminMenuManageTree");
		assertTrue(adminTree.contains("新建管理菜单"));
		assertTrue(adminTree.contains("id=\"" + admin + "\""));
		assertFalse(adminTree.contains("id=\"" + user + "\""));
		String userTree = tree("UserMenuManageTree");
		assertTrue(userTree.contains("id=\"" + user + "\""));
		assertFalse(userTree.contains("id=\"" + admin + "\""));
		// The menu auth tree links each menu to menu.find1.do by its id.
		assertTrue(tree("MenuAuthTree").contains("menu.find1.do?id=" + user));
		assertTrue(page("menuId", xml).contains("roleType=business"));
	}

	@Test
	public void organizationTreesShowTheRoleTypesAndTheGrantedDeptsAndWorkGroups() {
		assertTrue(tree("RoleManagerTree").contains("name=\"业务角色\""));

		// The user tree writes a granted dept as name:"..." rather than as a name="..." attribute,
		// hence the different pattern in the check below.
		sql("INSERT INTO TO_HORIZON_DEPT (ID, PARENT_ID, DEPT_NAME, ORDER_NO, ACTIVE) VALUES (?, 'root_node_id', ?, 9, 1)",
				"dept_" + id, "i6部门" + id);
		grant("dept_" + id, "rg_orgoper", "ORGOPER");
		assertTrue(tree("UserManagerTree").contains("name:\"i6部门" + id + "\""));

		// Two work groups under the root, only the first granted; the work group tree shows wg_
		// and leaves out wg2_.
		sql("INSERT INTO TO_HORIZON_GROUP (ID, PARENT_ID, GROUP_NAME, ORDER_NO) VALUES (?, 'root_node_id', ?, 1)",
				"wg_" + id, "i6组" + id);
		sql("INSERT INTO TO_HORIZON_GROUP (ID, PARENT_ID, GROUP_NAME, ORDER_NO) VALUES (?, 'root_node_id', ?, 2)",
				"wg2_" + id, "i6无权组" + id);
		grant("wg_" + id, "rg_workgroupoper", "WORKGROUPOPER");
		String groups = tree("WorkGroupTree");
		assertTrue(groups.contains("id=\"wg_" + id + "\""));
		assertFalse(groups.contains("wg2_" + id));
	}

	@Test
	public void flowAndModuleTreesShowTheManagedFlowsAndTheTenantsModules() {
		String flow = "flow_" + id;
		// Versions 1 and 2 of one flow id plus an ungranted flow: the history tree shows the flow
		// under the version 2 name and hides both the version 1 name and the ungranted flow.
		sql("INSERT INTO TW_HZ_FLOW_DEF (ID, FLOWID, FLOWNAME, VERSION, ACTIVE) VALUES (?,?,?,1,1)", "f1" + id, flow, "i6旧流程");
		sql("INSERT INTO TW_HZ_FLOW_DEF (ID, FLOWID, FLOWNAME, VERSION, ACTIVE) VALUES (?,?,?,2,1)", "f2" + id, flow, "i6流程");
		sql("INSERT INTO TW_HZ_FLOW_DEF (ID, FLOWID, FLOWNAME, VERSION, ACTIVE) VALUES (?,?,?,1,1)", "f3" + id, "x" + flow, "i6无权流程");
		sql("INSERT INTO TW_HORIZON_FLOW_DEF (ID, FLOWID, FLOWNAME, VERSION) VALUES (?,?,?,1)", "f4" + id, flow, "i6流程");
		grant(flow, "rg_flowoper", "FLOWOPER");
		String history = tree("FlowHistoryTree");
		assertTrue(history.contains("paraFlowid=" + flow));
		assertTrue(history.contains("name=\"i6流程\""));
		assertFalse(history.contains("i6旧流程"));
		assertFalse(history.contains("i6无权流程"));
		// The platform's expression engine puts this map in the session; this module writes none.
		SessionUtil.setAttribute(admin, "HZ_SESSION_EXPRESSION", new LinkedHashMap());
		// Both instance monitor trees link by flow id; the V7 tree points at instance_v7.jsp and
		// also leaves out the ungranted flow.
		assertTrue(tree("InstanceMonitorTree").contains("instance.jsp?flowid=" + flow));
		String v7 = tree("InstanceMonitorTreeV7");
		assertTrue(v7.contains("instance_v7.jsp?flowid=" + flow));
		assertFalse(v7.contains("i6无权流程"));

		// The module is linked to tenant system, and the modules auth tree links it to
		// modules.manager.jsp by its id.
		sql("INSERT INTO TS_HORIZON_MODULE (ID, APP_NAME) VALUES (?,?)", "mod_" + id, "i6模块" + id);
		sql("INSERT INTO TSR_HORIZON_TENANT_MODULE (ID, TENANT_CODE, USSD_ID) VALUES (?, 'system', ?)", Access.getUUID(), "mod_" + id);
		assertTrue(tree("ModulesAuthTree").contains("modules.manager.jsp?appId=mod_" + id));
	}
}
