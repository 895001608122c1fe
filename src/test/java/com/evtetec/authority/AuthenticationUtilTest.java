/*
 * Tests the static permission checks of AuthenticationUtil and the Authentication objects it
 * returns, for users who each hold a resource in a different way. One PermissionData fixture
 * supplies the users, departments, roles, work group, resource and business ids. Its each method
 * runs a Call under the request of each listed user and collects the answers in the same order,
 * and call does the same for one user. data() must run first: it adds a menu, a child menu and a
 * form id, and grants the buttons and the child's module view that later tests check.
 */
package com.evtetec.authority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.PermissionData;
import com.evtetec.authority.authentication.Authentication;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** AuthenticationUtil and the Authentication behind it, from requests of logged-in users. */
public class AuthenticationUtilTest {
	/**
	 * Expected answers for the six users of
	 * businessChecksOfBothAuthenticationsHoldForEachWayOfHolding, in their order: direct, byDept,
	 * byWorkgroup, byRole and byDeptRole hold the business resource, and none does not.
	 */
	private static final List<Boolean> HOLDERS = Arrays.asList(true, true, true, true, true, false);
	private static PermissionData d;
	/**
	 * menu hangs under root_node_id and child under menu; form is a fresh id used only as the
	 * table and view id of the button grants.
	 */
	private static String menu, child, form;

	@BeforeClass
	public static void data() {
		d = new PermissionData();
		menu = PermissionData.menu("root_node_id");
		child = PermissionData.menu(menu);
		form = Access.getUUID();
		// Grants menu straight to direct as a type 1 resource;
		// resListOfAResourceTypeHasTheResourcesHeld expects this to be the only type 1 resource
		// direct holds.
		PermissionData.grant("TP_HORIZON_USER", d.direct, menu, 1, null, null, null, -1);
		// the form and view buttons, granted as the module pages grant them
		MockHttpSession admin = d.app.login("admin", "admin", "user");
		d.app.post("/horizon/tablebtn/tablebtn.tableBtnGrant.do", admin, "tabId", form, "resourceId", d.res + "/rg_modulestable",
				"objectId", d.direct, "objecType", "U");
		d.app.post("/horizon/viewbtn/viewbtn.viewBtnGrant.do", admin, "viewId", form, "resourceId", d.res + "/rg_modulesview",
				"objectId", d.direct, "objecType", "U");
		// Grants the view right of child in rg_moduleoperres, which is what
		// getModuleViewList(menu) answers for direct in buttonsAndModuleViews.
		PermissionData.grant("TP_HORIZON_USER", d.direct, "res_view", 18, "rg_moduleoperres", child, "MODULEOPERRES", -1);
	}

	/**
	 * Authentication taken from the request; byContext takes it from the current context instead,
	 * and the tests expect both to answer alike for the same user.
	 */
	private static Authentication byRequest(HttpServletRequest request) {
		return AuthenticationUtil.getAuthentication(request);
	}

	private static Authentication byContext() {
		return AuthenticationUtil.getAuthentication(ContextFactory.getContext());
	}

	@Test
	public void validateByResourceCodeOrIdHoldsForEachWayOfHoldingOnly() {
		// Answers the code check and the id check as a pair, so each user's answer is a
		// two-element list.
		PermissionData.Call call = new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return Arrays.asList(AuthenticationUtil.validate(request, d.code), AuthenticationUtil.validateResId(request, d.res));
			}
		};
		// The pairs expected when a user does or does not hold d.res.
		List<Boolean> both = Arrays.asList(true, true), neither = Arrays.asList(false, false);
		// the user without a dept holds nothing, while others hold the resource through a role
		assertEquals(Arrays.asList(both, both, both, both, neither, neither),
				d.each(call, d.direct, d.byDept, d.byRole, d.byDeptRole, d.none, d.noDept));
		// a menu is checked as a resource, by its code or its id
		assertEquals(Arrays.asList(both, neither), d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				// The code of a menu is its id prefixed by M, so direct, which holds menu from
				// data(), passes both checks.
				return Arrays.asList(AuthenticationUtil.validate(request, "M" + menu), AuthenticationUtil.validateResId(request, menu));
			}
		}, d.direct, d.none));
		// An unknown code and a blank code are both refused, even for direct, which holds other
		// resources.
		assertEquals(false, d.call(d.direct, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return AuthenticationUtil.validate(request, "no such code") || AuthenticationUtil.validate(request, " ");
			}
		}));
	}

	@Test
	public void aGrantForAnotherLoginTypeDoesNotCount() {
		// A fresh type 2 resource with its own code, so no earlier grant can make it held.
		final String code = "C" + Access.getUUID(), res = Access.getUUID();
		PermissionData.update("INSERT INTO TP_HORIZON_RESOURCE (ID, RES_NAME, RES_TYPE, RES_CODE) VALUES (?,'r',2,?)", res, code);
		// VERIFY_TYPE 1: held when logged in by certificate, as noDept is, not by password
		PermissionData.grant("TP_HORIZON_USER", d.direct, res, 2, null, null, null, 1);
		PermissionData.grant("TP_HORIZON_USER", d.noDept, res, 2, null, null, null, 1);
		// Both users hold the same grant, so the answers differ only by how each one logged in.
		assertEquals(Arrays.asList(false, true), d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return AuthenticationUtil.validate(request, code);
			}
		}, d.direct, d.noDept));
	}

	@Test
	public void resListOfAResourceTypeHasTheResourcesHeld() {
		// Checks only that d.res is among the type 2 resources, since a user may hold other
		// resources of that type.
		PermissionData.Call call = new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				List<String> ids = new ArrayList<String>();
				for (Object o : byRequest(request).getResList(2)) {
					ids.add(((Resource) o).getId());
				}
				return ids.contains(d.res);
			}
		};
		assertEquals(Arrays.asList(true, true, true, true, false, false),
				d.each(call, d.direct, d.byDept, d.byRole, d.byDeptRole, d.none, d.noDept));
		// direct holds exactly one type 1 resource, the menu granted in data(); none holds no type
		// 1 resource.
		assertEquals(Arrays.asList(1, 0), d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return byRequest(request).getResList(1).size();
			}
		}, d.direct, d.none));
	}

	@Test
	public void businessChecksOfBothAuthenticationsHoldForEachWayOfHolding() {
		// Unlike the resource-code tests, byWorkgroup is included, so HOLDERS has six entries
		// matching these six users.
		String[] users = { d.direct, d.byDept, d.byWorkgroup, d.byRole, d.byDeptRole, d.none };
		assertEquals(HOLDERS, d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				Authentication a = byRequest(request);
				// A user passes only if all four checks agree, with each resource list holding
				// exactly one entry.
				return a.validate(d.code, d.biz, d.groupCode) && a.validateResId(d.res, d.biz, d.groupCode)
						&& a.getResList(d.groupCode).size() == 1 && a.getResList(d.groupCode, d.code).size() == 1;
			}
		}, users));
		assertEquals(HOLDERS, d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				Authentication a = byContext();
				// Read before the expression so that the null check can guard the size check.
				List list = a.getResList(d.groupCode, d.code);
				return a.validate(d.code, d.biz, d.groupCode) && a.validateResId(d.res, d.biz, d.groupCode)
						&& a.getResList(d.groupCode).size() == 1 && list != null && list.size() == 1;
			}
		}, users));
		// A business id other than d.biz is refused for direct by both forms.
		assertEquals(false, d.call(d.direct, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return byRequest(request).validate(d.code, "other", d.groupCode) || byContext().validate(d.code, "other", d.groupCode);
			}
		}));
	}

	@Test
	public void buttonsAndModuleViews() {
		PermissionData.Call call = new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				List<String> views = new ArrayList<String>();
				for (Object o : byContext().getModuleViewList(menu)) {
					views.add(((AuthResource) o).getBizId());
				}
				// Both Authentication forms check the same table and view buttons of form, and the
				// module views of menu are read as business ids.
				return Arrays.asList(byRequest(request).validateByTable(d.res, form), byRequest(request).validateByView(d.res, form),
						byContext().validateByTable(d.res, form), byContext().validateByView(d.res, form),
						byRequest(request).getModuleViewList(menu).size(), views);
			}
		};
		// direct sees child as the only module view of menu, from the grant in data(); none holds
		// no button and no view.
		assertEquals(Arrays.asList(Arrays.asList(true, true, true, true, 1, Arrays.asList(child)),
				Arrays.asList(false, false, false, false, 0, Arrays.asList())), d.each(call, d.direct, d.none));
	}

	@Test
	public void objectsHoldingABusinessObject() {
		// The four objects the fixture grants d.biz to: the direct user, the department, the role
		// and the work group.
		List<String> expected = Arrays.asList(d.direct, d.dept, d.role, d.workgroup);
		// Run only as none, which holds nothing itself, yet must still see all four holders
		// through the request and through the context.
		for (Object answer : d.each(new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return Arrays.asList(byRequest(request).getObjectListByBizId(d.biz), byContext().getObjectListByBizId(d.biz));
			}
		}, d.none)) {
			for (Object rows : (List) answer) {
				List<String> ids = new ArrayList<String>();
				for (Object row : (List) rows) {
					// The first column of each row is the object id.
					ids.add((String) ((List) row).get(0));
				}
				assertTrue(ids.containsAll(expected));
				// Exactly four holders, so no other object holds d.biz.
				assertEquals(4, ids.size());
			}
		}
	}

	@Test
	public void rolesAndIdsOfAUser() {
		// The test takes the role's code to be its id prefixed by R.
		final String roleCode = "R" + d.role;
		// Eleven answers, in the order they are added below; only the fourth and the sixth are
		// false.
		assertEquals(Arrays.asList(true, true, true, false, true, false, true, true, true, true, true), d.call(d.none, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				List<Boolean> answers = new ArrayList<Boolean>();
				answers.add(AuthenticationUtil.validateUserRole(d.byRole, roleCode));
				// byRole is expected to hold SYSTEM_ADMINISTRATOR as well as its own role.
				answers.add(AuthenticationUtil.validateUserRole(d.byRole, "SYSTEM_ADMINISTRATOR"));
				// With a department given, getUserRoles includes the roles held through that
				// department, unlike validateUserRole on the next check.
				answers.add(roleIds(AuthenticationUtil.getUserRoles(d.byDeptRole, d.roleDept)).contains(d.role));
				// only a role the user holds itself counts here
				answers.add(AuthenticationUtil.validateUserRole(d.byDeptRole, roleCode));
				// With deptsystem, byWorkgroupRole gets the role through its work group, while
				// none gets nothing.
				answers.add(roleIds(AuthenticationUtil.getUserRoles(d.byWorkgroupRole, "deptsystem")).contains(d.role));
				answers.add(roleIds(AuthenticationUtil.getUserRoles(d.none, "deptsystem")).contains(d.role));
				// An empty department gives null rather than an empty list.
				answers.add(AuthenticationUtil.getUserRoles(d.none, "") == null);
				// getUserAllIds answers one comma-separated string; for byDept it holds the user's
				// own id, its department, deptsystem, root_node_id and rolesysadmin.
				List<String> all = Arrays.asList(AuthenticationUtil.getUserAllIds(d.byDept).split(","));
				answers.add(all.containsAll(Arrays.asList(d.byDept, d.dept, "deptsystem", "root_node_id", "rolesysadmin")));
				answers.add(Arrays.asList(AuthenticationUtil.getUserAllIds(d.byWorkgroupRole).split(",")).containsAll(Arrays.asList(d.roleWorkgroup, d.role)));
				// getOwnerIds holds the work group for byWorkgroup, and for byDeptRole the role
				// that user has through its department.
				List<String> owner = Arrays.asList(AuthenticationUtil.getOwnerIds(d.byWorkgroup).split(","));
				answers.add(owner.containsAll(Arrays.asList(d.byWorkgroup, "deptsystem", d.workgroup, "rolesysadmin")));
				answers.add(AuthenticationUtil.getOwnerIds(d.byDeptRole).contains(d.role));
				return answers;
			}
		}));
	}

	/**
	 * Takes the first column of each role row, the role id.
	 */
	private static List<String> roleIds(List roles) {
		List<String> ids = new ArrayList<String>();
		for (Object role : roles) {
			ids.add((String) ((List) role).get(0));
		}
		return ids;
	}

	@Test
	public void sqlForDataAuthsAndModuleMenus() {
		// One map collects every statement: its keys are SQL texts and its values are the
		// parameter lists, kept in insertion order.
		LinkedHashMap map = new LinkedHashMap();
		// An entry not of the form TYPE_ID, or a null array, makes parseAuths2SQL answer false.
		assertFalse(AuthenticationUtil.parseAuths2SQL(map, "TX", "data", new String[] { "U_a", "bad" }));
		assertFalse(AuthenticationUtil.parseAuths2SQL(map, "TX", "data", null));
		// After a valid array the map holds one delete of the TX_AUTH rows of data and one insert
		// row per entry; the second row, for D_b, has main id data, object b, type D and order
		// number 2.
		assertTrue(AuthenticationUtil.parseAuths2SQL(map, "TX", "data", new String[] { "U_a", "D_b" }));
		assertEquals(Arrays.asList(Arrays.asList("data")), map.get("delete TX_AUTH where Data_Id=?"));
		List rows = (List) map.get("INSERT INTO TX_AUTH(ID,MAIN_ID,OBJECT_ID,OBJECT_TYPE,ORDER_NO) VALUES (?,?,?,?,?)");
		assertEquals(Arrays.asList("data", "b", "D", 2), ((List) rows.get(1)).subList(1, 5));

		// A fresh module menu that none holds as a type 1 resource.
		final String moduleMenu = PermissionData.menu("root_node_id");
		PermissionData.grant("TP_HORIZON_USER", d.none, moduleMenu, 1, null, null, null, -1);
		assertEquals(true, d.call(d.none, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				// Builds the statements that grant the view right of the module menu to the user
				// none and to the work group; executeMultiUpdate runs them and is expected to
				// answer true.
				LinkedHashMap grants = AuthenticationUtil.addMoudleMenuViewAuth(moduleMenu,
						new String[] { "U_" + d.none, "G_" + d.workgroup }, new LinkedHashMap());
				return Access.executeMultiUpdate(grants, null);
			}
		}));
		// One res_view row per holder table: TP_HORIZON_USER for the U_ entry and TP_HORIZON_GROUP
		// for the G_ entry.
		assertEquals(1, count("TP_HORIZON_USER", d.none, moduleMenu));
		assertEquals(1, count("TP_HORIZON_GROUP", d.workgroup, moduleMenu));
		// removing the module menu's authority takes the menu from its holder
		assertEquals(Arrays.asList(true, false), d.call(d.none, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				// Read before the removal, since the same request is checked again after it.
				boolean before = AuthenticationUtil.validateResId(request, moduleMenu);
				Access.executeMultiUpdate(AuthenticationUtil.removeModelMenuAuth(new String[] { moduleMenu }, new LinkedHashMap()), null);
				return Arrays.asList(before, AuthenticationUtil.validateResId(request, moduleMenu));
			}
		}));
	}

	/**
	 * Counts the res_view grants of one object on one business id; table is joined into the SQL
	 * text, so it must be a fixed table name.
	 */
	private static int count(String table, String objectId, String bizId) {
		return Access.getRsCount("SELECT ID FROM " + table + " WHERE OBJECT_ID=? AND BIZ_ID=? AND RES_ID='res_view'", Arrays.asList(objectId, bizId));
	}

	@Test
	public void commonGrantsOfUsersAndWorkGroupsAreHeldAndReleased() {
		// An unknown type code gives no authority.
		assertNull(AuthorityFactory.getNewInstance("X"));
		final String biz = Access.getUUID();
		// One user grant and one work group grant of d.res, of type 50 in d.group, on a fresh
		// business id.
		AuthResource[] auths = { auth("U", d.direct, biz), auth("G", d.workgroup, biz) };
		assertTrue(AuthorityFactory.getCommonInsance().grant2Object(auths));
		PermissionData.Call call = new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				return byContext().validate(d.code, biz, "SEC_AUTH");
			}
		};
		// byWorkgroup holds the grant through its work group, while none holds nothing.
		assertEquals(Arrays.asList(true, true, false), d.each(call, d.direct, d.byWorkgroup, d.none));
		assertTrue(AuthorityFactory.getCommonInsance().delAuthorityAndResource4Object(auths));
		// After the delete neither holder passes, so both grants were removed.
		assertEquals(Arrays.asList(false, false), d.each(call, d.direct, d.byWorkgroup));
	}

	/**
	 * Builds one grant row of d.res in d.group with resource type 50 for the given object and
	 * business id.
	 */
	private static AuthResource auth(String type, String objectId, String biz) {
		AuthResource auth = new AuthResource();
		auth.setObjectType(type);
		auth.setObjectId(objectId);
		auth.setResId(d.res);
		auth.setResType(50);
		auth.setResGroupId(d.group);
		auth.setBizId(biz);
		return auth;
	}
}
