/*
 * Checks AuthorizerResource, AuthorizerMenu and AuthorizerModules against the fixture rows of
 * PermissionData. d.each runs the call once for each user it is given and returns the results in
 * the same order. Users holding the grant directly, through their dept, work group, role or dept
 * role each find one resource and pass both validators; the user without a grant finds none and
 * fails both.
 */
package com.evtetec.resource.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtetec.PermissionData;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.resource.menu.AuthorizerMenu;
import com.evtetec.resource.modules.AuthorizerModules;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** AuthorizerResource, AuthorizerMenu and AuthorizerModules for the logged-in user and its dept. */
public class AuthorizerResourceTest {
	private static final PermissionData d = new PermissionData();

	@Test
	public void grantsOfTheUserItsDeptItsWorkGroupsAndItsRoles() {
		PermissionData.Call call = new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				String userId = ContextFactory.getContext().getUserId(), deptId = ContextFactory.getContext().getDeptId();
				AuthorizerResource resource = new AuthorizerResource(userId, deptId);
				// Both lookups may return null when nothing is held, so null counts as zero.
				List byCode = resource.permisnResource(d.groupCode, d.code), byId = resource.permisnResourceId(d.groupCode, d.res);
				return Arrays.asList(resource.permisnResource(d.groupCode).size(), byCode == null ? 0 : byCode.size(), byId == null ? 0 : byId.size(),
						new AuthorizerMenu(userId, deptId).validator(d.code, d.biz, d.groupCode),
						new AuthorizerModules(userId, deptId).validator(d.res, d.biz, d.groupCode));
			}
		};
		// Each entry holds the count of resources in the group, the count by code, the count by
		// resource id, then the menu and module validator results.
		List<Object> held = Arrays.<Object>asList(1, 1, 1, true, true), notHeld = Arrays.<Object>asList(0, 0, 0, false, false);
		assertEquals(Arrays.asList(held, held, held, held, held, notHeld),
				d.each(call, d.direct, d.byDept, d.byWorkgroup, d.byRole, d.byDeptRole, d.none));
		// Without a user, getAuthorizerObject lists the objects granted on d.biz; the fixture
		// gives four.
		assertEquals(4, new AuthorizerMenu().getAuthorizerObject(d.biz).size());
	}

	@Test
	public void aSystemMenuGrantedToNobodyIsPublic() {
		String open = Access.getUUID(), granted = Access.getUUID();
		PermissionData.update("INSERT INTO TS_HORIZON_MENU (ID, MENU_NAME, MENU_IDENTITY, PARENT_ID, ACTIVE, ORDER_NO, IS_PRIVATE) VALUES "
				+ "(?,'公共','root_sys_menu','root_node_id',1,1,0),(?,'授权','root_sys_menu','root_node_id',1,1,0)", open, granted);
		// Only the second menu is granted, to rolesysadmin in rg_sysmenuoper, so the first,
		// granted to nobody, is public while the second is not.
		PermissionData.grant("TP_HORIZON_ROLE", "rolesysadmin", "res_view", 2, "rg_sysmenuoper", granted, "SYSMENUOPER", -1);
		AuthorizerMenu menu = new AuthorizerMenu(d.direct, "deptsystem");
		assertTrue(menu.isPublicRes("VIEW", open));
		assertFalse(menu.isPublicRes("VIEW", granted));
		List common = menu.commonRes("VIEW");
		assertTrue(common.contains(open) && !common.contains(granted));
	}

	/**
	 * The constructor throws for a user with no dept.
	 */
	@Test(expected = HorizonException.class)
	public void aUserWithoutDeptIsRefused() {
		new AuthorizerResource(d.noDept, null);
	}
}
