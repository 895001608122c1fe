/*
 * Checks ResValidateUtil and FlowResAuthValidate against one shared PermissionData fixture. The
 * fixture holds a role, a biz id, and users who reach that role directly, through their dept or
 * through a work group, plus a user with a direct grant and one with no grant. @BeforeClass grants
 * the role visit on d.biz and start and manage on a fresh flow id. Tests run their checks as one
 * user with d.call, or as several users with d.each, which collects one result per user. Some
 * tests add grants, module designs or roles of their own.
 */
package com.evtetec.permission.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.PermissionData;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** ResValidateUtil and FlowResAuthValidate: grants of the roles of a user, its dept and its work groups. */
public class ResValidateUtilTest {
	/**
	 * Shared by all tests and built once, so grants added by one test remain for the others.
	 */
	private static PermissionData d;
	private static String flow;

	@BeforeClass
	public static void data() {
		d = new PermissionData();
		flow = Access.getUUID();
		// Grants are written straight into TP_HORIZON_ROLE for the fixture role: resource,
		// resource group, biz id and group code, with the numeric arguments passed as the other
		// tests pass them.
		PermissionData.grant("TP_HORIZON_ROLE", d.role, "res_visit", 10, "rg_flowoper", d.biz, "FLOWOPER", -1);
		PermissionData.grant("TP_HORIZON_ROLE", d.role, "res_start", 10, "rg_flowoper", flow, "FLOWOPER", -1);
		PermissionData.grant("TP_HORIZON_ROLE", d.role, "res_manage", 10, "rg_flowoper", flow, "FLOWOPER", -1);
	}

	@Test
	public void bizChecksHoldThroughTheRolesOfTheUserItsDeptAndItsWorkGroups() {
		// direct holds its grant itself, not through a role
		assertEquals(Arrays.asList(true, true, true, false, false), d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				String userId = ContextFactory.getContext().getUserId();
				List ids = ResValidateUtil.getAuthResList(request, d.groupCode, d.code);
				return ResValidateUtil.validateResAuth(request, d.biz, d.code) && ResValidateUtil.validateResAuth(ContextFactory.getContext(), d.biz, d.code)
						&& ResValidateUtil.validateResVisit(request, d.biz) && ids.equals(Arrays.asList(d.biz))
						&& ids.equals(ResValidateUtil.getAuthResList(ContextFactory.getContext(), d.groupCode, d.code))
						&& ids.equals(ResValidateUtil.getAuthResList(userId, "system", d.groupCode, d.code));
			}
		}, d.byRole, d.byDeptRole, d.byWorkgroupRole, d.direct, d.none));
		// A user with no grant gets an empty list rather than null.
		assertEquals(Arrays.asList(), d.call(d.none, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return ResValidateUtil.getAuthResList(request, d.groupCode, d.code);
			}
		}));
	}

	@Test
	public void outsideDevelopModeAFlowListIsTheOneOfTheUserAskedFor() {
		final String other = PermissionData.user("deptsystem", null);
		assertEquals(Arrays.asList(Arrays.asList(flow), Arrays.asList()), d.call(d.byDeptRole, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				// Set inside the request and set back to "true" in finally. The list is then
				// computed for the user asked for: the caller gets [flow] and another deptsystem
				// user gets [].
				System.setProperty("developRunMode", "false");
				try {
					return Arrays.asList(FlowResAuthValidate.getFlowStartList(ContextFactory.getContext().getUserId(), "system"),
							FlowResAuthValidate.getFlowStartList(other, "system"));
				} finally {
					System.setProperty("developRunMode", "true");
				}
			}
		}));
	}

	@Test
	public void aModuleDesignerListsItsFormsAndItsViews() {
		final String module = Access.getUUID(), table = Access.getUUID(), view = Access.getUUID();
		// One module gets a table row and a view row in its design table. Granting res_design on
		// the module to the fixture role then lets byRole list [table] as forms and [view] as
		// views.
		PermissionData.update("INSERT INTO TSR_HORIZON_MODULE_DESIGN (ID, APPID, TYPEID, APP_TYPE) VALUES (?,?,?,'TF_HORIZON_TABLE'),(?,?,?,'TF_HORIZON_VIEW')",
				Access.getUUID(), module, table, Access.getUUID(), module, view);
		// bizIds packs id~resource~group~operation~groupCode into one tilde-separated value.
		d.app.post("/horizon/grant/grant.bizGrant.do", d.app.login("admin", "admin", "user"), "objectId", d.role, "resGroupCode", "MODULEOPER",
				"checked", "true", "bizIds", module + "~res_design~rg_moduleoper~DESIGN~MODULEOPER");
		assertEquals(Arrays.asList(Arrays.asList(table), Arrays.asList(view)), d.call(d.byRole, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return Arrays.asList(ResValidateUtil.getAuthModuleFormList(request), ResValidateUtil.getAuthModuleViewList(request));
			}
		}));
	}

	@Test
	public void aUserWithoutRolesHoldsNoDesignGrantOfAnotherRole() {
		final String module = Access.getUUID(), table = Access.getUUID(), other = Access.getUUID(), noRole = PermissionData.user("deptsystem", null);
		PermissionData.update("INSERT INTO TSR_HORIZON_MODULE_DESIGN (ID, APPID, TYPEID, APP_TYPE) VALUES (?,?,?,'TF_HORIZON_TABLE')",
				Access.getUUID(), module, table);
		// The design grant goes to a new role; noRole's role links are then deleted, so it reaches
		// neither role. Its form list is empty and visiting the table is false.
		PermissionData.update("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_CLASS) VALUES (?,'designer',?,'business')", other, "D" + other);
		d.app.post("/horizon/grant/grant.bizGrant.do", d.app.login("admin", "admin", "user"), "objectId", other, "resGroupCode", "MODULEOPER",
				"checked", "true", "bizIds", module + "~res_design~rg_moduleoper~DESIGN~MODULEOPER");
		PermissionData.update("DELETE FROM TPR_HORIZON_OBJ_ROLE WHERE OBJECT_ID=?", noRole);
		assertEquals(Arrays.asList(Arrays.asList(), false), d.call(noRole, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return Arrays.asList(ResValidateUtil.getAuthModuleFormList(request), ResValidateUtil.validateModuleResVisit(request, table));
			}
		}));
	}

	@Test
	public void withoutASaasMapInTheSessionTheServerCodeIsMissing() {
		// "unset" shows that the call ran: the assert passes only because getServerCode returned
		// null for a request sent with no session.
		final String[] code = { "unset" };
		d.app.perform(d.app.request("GET", "/login.jsp", null), new HttpServlet() {
			private static final long serialVersionUID = 1L;

			protected void service(HttpServletRequest request, HttpServletResponse response) {
				code[0] = ResValidateUtil.getServerCode(request);
			}
		});
		assertNull(code[0]);
	}

	@Test
	public void tenantChecksFollowTheTenantGrants() {
		String appRole = Access.getUUID(), appUser = PermissionData.user("deptsystem", null);
		PermissionData.update("INSERT INTO TO_HORIZON_ROLE (ID, ROLE_NAME, ROLE_CODE, ROLE_CLASS) VALUES (?,'app',?,'app')", appRole, "A" + appRole);
		// appRole holds the tenant-app grant on tenantsystem. appUser's default role links are
		// removed before assign, so appRole is its only role.
		PermissionData.grant("TP_HORIZON_ROLE", appRole, "res_teanant_app", 10, "rg_tenantoper", "tenantsystem", "TENANTOPER", -1);
		PermissionData.update("DELETE FROM TPR_HORIZON_OBJ_ROLE WHERE OBJECT_ID=?", appUser);
		PermissionData.assign(appRole, appUser, "U");
		// appUser passes only the app check and fails manage and designer, while d.none passes all
		// three.
		assertEquals(Arrays.asList(Arrays.asList(true, false, false), Arrays.asList(true, true, true)), d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return Arrays.asList(ResValidateUtil.validateTenantApp(request), ResValidateUtil.validateTenantManage(request),
						ResValidateUtil.validateTenantDesigner(request));
			}
		}, appUser, d.none));
	}

	@Test
	public void flowChecksAndLists() {
		// byDeptRole can start and manage the flow but not design it. Its start list is exactly
		// [flow], and its manage list contains flow.
		assertEquals(Arrays.asList(true, true, false, true, true), d.call(d.byDeptRole, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				String userId = ContextFactory.getContext().getUserId();
				return Arrays.asList(FlowResAuthValidate.authFlowStart(flow, userId, "system"), FlowResAuthValidate.authFlowManage(flow, userId, "system"),
						FlowResAuthValidate.authFlowDesign(flow, userId, "system"), FlowResAuthValidate.getFlowStartList(userId, "system").equals(Arrays.asList(flow)),
						FlowResAuthValidate.getFlowManageList(userId, "system").contains(flow));
			}
		}));
		// The static flow checks need no bound request: called directly they give false for
		// d.none, an empty design list, and d.role as the one manage role.
		assertEquals(false, FlowResAuthValidate.authFlowStart(flow, d.none, "system"));
		assertTrue(FlowResAuthValidate.getFlowDesignList(d.byRole, "system").isEmpty());
		assertEquals(Arrays.asList(d.role), FlowResAuthValidate.getFlowManageRoles(flow, "system"));
		// No role holds DESIGN on the flow, so getFlowRoles returns null rather than an empty
		// list.
		assertNull(FlowResAuthValidate.getFlowRoles(flow, "DESIGN", "system"));
		// The manage users come back as three [id, type, flag] lists, one of them the fixture's
		// role dept as [d.roleDept, "D", "0"].
		assertEquals(3, FlowResAuthValidate.getFlowManageUserIds(flow, "system").size());
		assertTrue(FlowResAuthValidate.getFlowManageUserIds(flow, "system").contains(Arrays.asList(d.roleDept, "D", "0")));
	}
}
