/*
 * Builds a fresh module before each test and runs the module, form-button and view-button actions
 * through the dispatcher as admin or as plain users, then checks the grants they write with the
 * access checks the platform runs. module() inserts a module of tenant system whose design rows
 * point at a menu root, a table with two forms and two views, plus the buttons the tests grant.
 * user() creates a login with a role of its own, so a grant to that role reaches only that user.
 * access() binds a request of the given session to ContextFactoryProxy, and byTable, formView and
 * byView unbind it in finally. Each grant test checks the granted user and an ungranted one, then
 * the state after the matching release.
 */
package com.evtetec.resource.modules.action;

import static com.evtetec.WebApp.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.WebApp;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.db.Access;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.util.encrypt.PasswordEncryptWrap;
import com.evtetec.util.tree.Tree;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Module menus, form buttons and view buttons: the admin actions at their dispatcher URLs, and the
 * checks that read the grants they write.
 */
public class ModulesActionTest {
	private final WebApp app = new WebApp();
	private MockHttpSession admin;
	// a module whose menu root has the child menu "menu", a table with form "form" (buttons b1, b2)
	// and an empty form, a view "view" (button vb) and an empty view
	private String mod, root, menu, link, form, emptyForm, b1, b2, view, emptyView, vb;

	private static String id() {
		return Access.getUUID();
	}

	@Before
	public void module() {
		admin = app.login("admin", "admin", "user");
		mod = id(); root = id(); menu = id(); link = id(); form = id(); emptyForm = id();
		b1 = id(); b2 = id(); view = id(); emptyView = id(); vb = id();
		String table = id();
		sql("INSERT INTO TS_HORIZON_MODULE (ID, APP_NAME) VALUES (?,?)", mod, "模块" + mod);
		sql("INSERT INTO TSR_HORIZON_TENANT_MODULE (ID, TENANT_CODE, USSD_ID) VALUES (?,'system',?)", id(), mod);
		// The root is a url menu under root_node_id; the child is a view menu whose LINK value is
		// what page() sends as menuId.
		sql("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, PARENT_ID, URLTYPE, ACTIVE, ORDER_NO, IS_PRIVATE) VALUES (?,?,'root_node_id','url',1,1,0)", root, "导航");
		sql("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, PARENT_ID, URLTYPE, LINK, ACTIVE, ORDER_NO, IS_PRIVATE) VALUES (?,?,?,'view',?,1,1,0)", menu, "视图菜单", root, link);
		// emptyView gets a design row but no buttons, which drives the noexit case of the view
		// button list.
		sql("INSERT INTO TSR_HORIZON_MODULE_DESIGN (ID, APPID, TYPEID, APP_TYPE) VALUES (?,?,?,'TS_HORIZON_MENU'),(?,?,?,'TF_HORIZON_TABLE'),(?,?,?,'TF_HORIZON_VIEW'),(?,?,?,'TF_HORIZON_VIEW')",
				id(), mod, root, id(), mod, table, id(), mod, view, id(), mod, emptyView);
		sql("INSERT INTO TF_HORIZON_TABLE (ID, TABLE_NAME) VALUES (?,'表')", table);
		// Both forms hang off the single table, so both count as tabs of the module, the one
		// without buttons too.
		sql("INSERT INTO TF_HORIZON_FORM (ID, FORM_NAME, TABLEID) VALUES (?,'表单',?),(?,'空表单',?)", form, table, emptyForm, table);
		sql("INSERT INTO TF_HORIZON_FORM_BUTTON (ID, FORMID, BUTTON_NAME) VALUES (?,?,'保存'),(?,?,'删除')", b1, form, b2, form);
		sql("INSERT INTO TF_HORIZON_VIEW (ID, VIEW_NAME, VIEW_NO) VALUES (?,'视图',1),(?,'空视图',2)", view, emptyView);
		sql("INSERT INTO TF_HORIZON_VIEW_BUTTON (ID, VIEWID, BUTTON_NAME) VALUES (?,?,'新建')", vb, view);
	}

	/** A user of deptsystem with a role of its own that may log in; returns {session, roleId}. */
	private Object[] user() {
		// The login name is "m" followed by the first ten characters of the new user id, and it
		// doubles as the user's name and as the role's name and code.
		String userId = id(), roleId = id(), loginName = "m" + userId.substring(0, 10);
		sql("INSERT INTO TO_HORIZON_USER (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE) VALUES (?,?,?,?,1)", userId, loginName, loginName, PasswordEncryptWrap.getEncrypt("pw"));
		// The user's default dept is deptsystem; AuthorizerResourceTest shows that a user without
		// a dept is refused by the permission checks.
		sql("INSERT INTO TOR_HORIZON_USER_DEPT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE) VALUES (?,?,'deptsystem',1,1)", id(), userId);
		sql("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, ROLE_CLASS, IS_PRIVATE) VALUES (?,?,?,'business','business',0)", roleId, loginName, loginName);
		// Object type U ties the role to this user directly, so a grant to roleId reaches this
		// user and nobody else.
		sql("INSERT INTO TPR_HORIZON_OBJ_ROLE (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (?,?,?,'U','1')", id(), roleId, userId);
		// This tenant grant is the login right the doc comment speaks of, the same row
		// RoleOperImplTest gives its parent role.
		sql("INSERT INTO TP_HORIZON_ROLE (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (?,?,'res_teanant_app',10,'rg_tenantoper',-1,'tenantsystem','TENANTOPER','1')", id(), roleId);
		MockHttpSession session = app.login(loginName, "pw", "user");
		// Index 2, the user id, is what moduleAdminSeesOnlyTheModulesHeAdministers writes into
		// TSR_HORIZON_MODULE_ADMIN.
		return new Object[] { session, roleId, userId };
	}

	/**
	 * Returns the request rather than the response because the actions report their results
	 * through request attributes.
	 */
	private MockHttpServletRequest run(String url, MockHttpSession session, String... params) {
		MockHttpServletRequest request = app.request("POST", url, session, params);
		app.perform(request);
		return request;
	}

	/**
	 * The grant and release actions answer with the text "true" on success, which the tests
	 * compare against.
	 */
	private String body(String url, String... params) throws Exception {
		return app.post(url, admin, params).getContentAsString();
	}

	/** The checks of ModulesAccess as a page of the platform calls them, in a request of the session. */
	private ModulesAccess access(MockHttpSession session) {
		// Any page request of the session will do; the context stays bound after return, and each
		// caller unbinds it in finally once its check has run.
		MockHttpServletRequest request = app.request("GET", "/form.jsp", session);
		ContextFactoryProxy.bind(request, new MockHttpServletResponse());
		return (ModulesAccess) ResourceFactory.getNewInstance(request, ModulesAccess.class);
	}

	private boolean byTable(MockHttpSession session, String button) {
		try {
			return access(session).validateByTable(button, form);
		} finally {
			ContextFactoryProxy.unbind();
		}
	}

	private boolean formView(MockHttpSession session) {
		try {
			return access(session).validateFormView(form);
		} finally {
			ContextFactoryProxy.unbind();
		}
	}

	private boolean byView(MockHttpSession session) {
		try {
			return access(session).validateByView(vb, view);
		} finally {
			ContextFactoryProxy.unbind();
		}
	}

	@Test
	public void adminSeesModulesTheirMenuTreeFormsAndViews() {
		// For admin each entry of modList is an id and name pair.
		List modList = (List) run("/horizon/modules/modules.getModuleList.do", admin).getAttribute("modList");
		assertTrue(modList.contains(Arrays.asList(mod, "模块" + mod)));

		Tree tree = (Tree) run("/horizon/modules/modules.getModuleTree.do", admin, "moduleId", mod).getAttribute("moduleTree");
		// The tree is rooted at the menu whose design row belongs to the module, with the view
		// menu under it.
		assertEquals(root, tree.getRootNode().getId());
		assertEquals(root, tree.getNode(menu).getParentId());
		// An unknown module id leaves moduleTree unset rather than giving an empty tree.
		assertNull(run("/horizon/modules/modules.getModuleTree.do", admin, "moduleId", id()).getAttribute("moduleTree"));

		List tabs = (List) run("/horizon/modules/modules.getModuleTabList.do", admin, "appId", mod).getAttribute("modTabList");
		// The tabs are checked without regard to order; the view list is compared in order, view
		// before emptyView, which is also their VIEW_NO order 1 and 2.
		assertEquals(2, tabs.size());
		assertTrue(tabs.contains(Arrays.asList(form, "表单")) && tabs.contains(Arrays.asList(emptyForm, "空表单")));
		assertEquals(Arrays.asList(Arrays.asList(view, "视图"), Arrays.asList(emptyView, "空视图")),
				run("/horizon/modules/modules.getModuleViewList.do", admin, "appId", mod).getAttribute("modViewList"));
	}

	@Test
	public void moduleAdminSeesOnlyTheModulesHeAdministers() {
		Object[] moduleAdmin = user(), other = user();
		sql("INSERT INTO TSR_HORIZON_MODULE_ADMIN (ID, APPID, USERID) VALUES (?,?,?)", id(), mod, moduleAdmin[2]);
		// A module admin's entry carries a third element, here the module id again, while a user
		// without a TSR_HORIZON_MODULE_ADMIN row gets an empty list.
		assertEquals(Arrays.asList(Arrays.asList(mod, "模块" + mod, mod)),
				run("/horizon/modules/modules.getModuleList.do", (MockHttpSession) moduleAdmin[0]).getAttribute("modList"));
		assertEquals(Arrays.asList(), run("/horizon/modules/modules.getModuleList.do", (MockHttpSession) other[0]).getAttribute("modList"));
	}

	@Test
	public void grantedModuleMenuIsSeenByTheMenuUrlCheck() throws Exception {
		Object[] granted = user(), other = user();
		// Registers the view page with menuId equal to the menu's link as a URL of resource VIEW
		// in group MODULEOPERRES, sourced from the menu with type MM; page() requests exactly that
		// URL and parameter.
		sql("INSERT INTO TP_HORIZON_URL (ID, AUTH_TITLE, URL, PARAM_NAMES, PARAM_VALUES, RESOURCE_CODE, REGGROUP_CODE, SOURCE_ID, SOURCE_TYPE, FORM_ACTIVE, ACTIVE) VALUES (?,'模块菜单','/horizon/formview/view/view.default.jsp','menuId',?,'VIEW','MODULEOPERRES',?,'MM',0,1)",
				id(), link, menu);
		// resourceId joins resource and resource group with a slash; objectId is the granted
		// user's own role, and objecType R marks it as a role.
		String[] grant = { "menuId", menu, "resourceId", "res_view/rg_moduleoperres", "objectId", (String) granted[1], "objecType", "R" };
		assertEquals("true", body("/horizon/modules/modules.moduleMenuGrant.do", grant));
		// A null forward means the page was served; the ungranted user is forwarded to
		// /aut.error.jsp instead.
		assertNull(page((MockHttpSession) granted[0]));
		assertEquals("/aut.error.jsp", page((MockHttpSession) other[0]));

		assertEquals("true", body("/horizon/modules/modules.moduleMenuRelease.do", grant));
		// Release removes the menu's rows from both TP_HORIZON_ROLE and TPR_HORIZON_OBJ_RESOURCE.
		assertEquals(0, Access.getRsCount("SELECT ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=?", Arrays.asList(menu), "system"));
		assertEquals(0, Access.getRsCount("SELECT ID FROM TPR_HORIZON_OBJ_RESOURCE WHERE BIZ_ID=?", Arrays.asList(menu), "system"));
		// a menu granted to nobody is public again
		assertNull(page((MockHttpSession) other[0]));
	}

	private String page(MockHttpSession session) {
		// Returns where the filters forwarded the request, or null when the page was served.
		return app.perform(app.request("GET", "/horizon/formview/view/view.default.jsp", session, "menuId", link)).getForwardedUrl();
	}

	@Test
	public void formButtonsAreListedOrNoexitForAFormWithout() {
		// resIds and resGroupIds join the button ids and their form ids with semicolons in button
		// order, giving b1;b2 and form;form for the two buttons.
		MockHttpServletRequest request = run("/horizon/tablebtn/tablebtn.tableBtnMsg.do", admin, "tabId", form);
		assertEquals("success", request.getAttribute("result"));
		assertEquals(Arrays.asList(Arrays.asList(b1, form, "保存"), Arrays.asList(b2, form, "删除")), request.getAttribute("tabBtn"));
		assertEquals(b1 + ";" + b2, request.getAttribute("resIds"));
		assertEquals(form + ";" + form, request.getAttribute("resGroupIds"));

		// A form without buttons yields result noexit and a message instead of the lists.
		request = run("/horizon/tablebtn/tablebtn.tableBtnMsg.do", admin, "tabId", emptyForm);
		assertEquals("noexit", request.getAttribute("result"));
		assertEquals(" 不存在表单按钮 ！", request.getAttribute("message"));
	}

	@Test
	public void grantedFormButtonAndFormViewAreSeenByTheFormChecks() throws Exception {
		Object[] granted = user(), other = user();
		MockHttpSession g = (MockHttpSession) granted[0], o = (MockHttpSession) other[0];
		// Before any grant both the button check and the form view check pass for a user with no
		// grant.
		assertTrue(byTable(o, b1));
		assertTrue(formView(o));

		// One grant covers two resources separated by a semicolon: button b1 in group form, and
		// res_view in rg_modulestable.
		String[] grant = { "tabId", form, "resourceId", b1 + "/" + form + ";res_view/rg_modulestable", "objectId", (String) granted[1], "objecType", "R" };
		assertEquals("true", body("/horizon/tablebtn/tablebtn.tableBtnGrant.do", grant));
		// lstObjectOfMenu lists the objects granted on the form, here the single role.
		assertEquals(1, ((List) run("/horizon/tablebtn/tablebtn.tableBtnMsg.do", admin, "tabId", form).getAttribute("lstObjectOfMenu")).size());
		// After the grant the granted user passes b1 but not b2, the other user fails both b1 and
		// the form view, and admin still passes b2.
		assertTrue(byTable(g, b1));
		assertFalse(byTable(g, b2));
		assertFalse(byTable(o, b1));
		assertTrue(formView(g));
		assertFalse(formView(o));
		assertTrue(byTable(admin, b2));

		// Release with the same parameters leaves no TP_HORIZON_ROLE row for the form, so the
		// other user passes again.
		assertEquals("true", body("/horizon/tablebtn/tablebtn.tableBtnRelease.do", grant));
		assertEquals(0, Access.getRsCount("SELECT ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=?", Arrays.asList(form), "system"));
		assertTrue(byTable(o, b1));
		assertTrue(formView(o));

		// deleting the object from the form's grants takes the form id as grant and release do
		assertEquals("true", body("/horizon/tablebtn/tablebtn.tableBtnGrant.do", grant));
		assertEquals("true", body("/horizon/tablebtn/tablebtn.deleteObjects.do", "tabId", form, "oid", (String) granted[1]));
		assertEquals(0, Access.getRsCount("SELECT ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=?", Arrays.asList(form), "system"));
		assertTrue(byTable(o, b1));
	}

	@Test
	public void viewButtonsAreListedGrantedAndReleased() throws Exception {
		// With a single button, resIds and resGroupIds hold one id each and no semicolon.
		MockHttpServletRequest request = run("/horizon/viewbtn/viewbtn.getViewBtnMsg.do", admin, "viewId", view);
		assertEquals(Arrays.asList(Arrays.asList(vb, view, "新建")), request.getAttribute("viewBtn"));
		assertEquals(vb, request.getAttribute("resIds"));
		assertEquals(view, request.getAttribute("resGroupIds"));
		request = run("/horizon/viewbtn/viewbtn.getViewBtnMsg.do", admin, "viewId", emptyView);
		assertEquals("noexit", request.getAttribute("result"));
		assertEquals(" 不存在视图按钮 ！", request.getAttribute("message"));

		Object[] granted = user(), other = user();
		// The view grant names one resource only, button vb in group view.
		String[] grant = { "viewId", view, "resourceId", vb + "/" + view, "objectId", (String) granted[1], "objecType", "R" };
		assertEquals("true", body("/horizon/viewbtn/viewbtn.viewBtnGrant.do", grant));
		assertTrue(byView((MockHttpSession) granted[0]));
		assertFalse(byView((MockHttpSession) other[0]));

		assertEquals("true", body("/horizon/viewbtn/viewbtn.viewBtnRelease.do", grant));
		// After release the ungranted user passes again, as before the grant.
		assertTrue(byView((MockHttpSession) other[0]));
	}
}
