/*
 * Writes grants with PermissionGrantUtil and AuthInitUtil into a LinkedHashMap of statements, runs
 * the whole map with Access.executeMultiUpdate, and then asks ResValidateUtil, once per user kind,
 * whether each grant reaches that user. check builds the call each user runs, and grantees reads
 * which objects ended up holding a biz id.
 */
package com.evtetec.permission.grant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtetec.PermissionData;
import com.evtetec.db.Access;
import com.evtetec.permission.validate.ResValidateUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** The grants other parts write with PermissionGrantUtil and AuthInitUtil, checked as the users they reach. */
public class PermissionGrantUtilTest {
	private static final PermissionData d = new PermissionData();

	/**
	 * Returns true only if every code validates. With &=, false stays once any code fails, so
	 * MANAGE true with GRANT false gives false; with no codes the result is true.
	 */
	private static PermissionData.Call check(final String bizId, final String... resCodes) {
		return new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				boolean all = true;
				for (String resCode : resCodes) {
					all &= ResValidateUtil.validateResAuth(request, bizId, resCode);
				}
				return all;
			}
		};
	}

	@Test
	public void grantsToTheSystemRoleAndToObjectsAndTheirRelease() {
		final String menu = Access.getUUID(), org = Access.getUUID();
		// Statements collect in insertion order, and nothing is written until executeMultiUpdate
		// runs.
		LinkedHashMap map = new LinkedHashMap();
		PermissionGrantUtil.grantUserMenuManageToSysRole(new String[] { menu }, map, "system");
		PermissionGrantUtil.grantBizMultObjPermission(org, new String[] { "MANAGE", "GRANT" }, "ORGOPER", new String[] { d.role }, "R", map, "system");
		assertTrue(Access.executeMultiUpdate(map, "system"));
		// every test user holds SYSTEM_ADMINISTRATOR; only the holders of role also hold org
		assertEquals(Arrays.asList(true, true), d.each(check(menu, "MANAGE"), d.none, d.byRole));
		assertEquals(Arrays.asList(true, true, false), d.each(check(org, "MANAGE", "GRANT"), d.byRole, d.byWorkgroupRole, d.none));
		// A fresh map, so only the release statements run.
		map = new LinkedHashMap();
		PermissionGrantUtil.releaseBizPermission(new String[] { org }, map);
		assertTrue(Access.executeMultiUpdate(map, "system"));
		assertEquals(false, d.call(d.byRole, check(org, "MANAGE")));
	}

	@Test
	public void initialGrantsGoToTheStaticRoleElseToTheUsersFirstRole() {
		final String menu = Access.getUUID(), other = PermissionData.user("deptsystem", null);
		// other loses every role link and then gets only d.role, so that role is its first one.
		PermissionData.update("DELETE FROM TPR_HORIZON_OBJ_ROLE WHERE OBJECT_ID=?", other);
		PermissionData.assign(d.role, other, "U");
		d.call(d.none, new PermissionData.Call() {
			public Object run(HttpServletRequest request) {
				LinkedHashMap map = new LinkedHashMap();
				AuthInitUtil.authInit(d.none, "USERMENUOPER", menu, map);
				AuthInitUtil.authInit(other, "ORGOPER", menu, map, "system");
				return Access.executeMultiUpdate(map, "system");
			}
		});
		// The USERMENUOPER grant for d.none went to rolesysadmin, and the ORGOPER grant for other
		// went to its only role.
		assertEquals(Arrays.asList("rolesysadmin"), grantees(menu, "USERMENUOPER"));
		assertEquals(Arrays.asList(d.role), grantees(menu, "ORGOPER"));
		assertEquals(Arrays.asList(true, true), d.each(check(menu, "MANAGE", "GRANT"), d.none, d.byRole));
	}

	/**
	 * DISTINCT because one grant writes a row per resource, as the two res ids per grant show.
	 */
	private static Object grantees(String bizId, String bizType) {
		return Access.getSingleList("SELECT DISTINCT OBJECT_ID FROM TP_HORIZON_ROLE WHERE BIZ_ID=? AND BIZ_TYPE=?", Arrays.asList(bizId, bizType));
	}
}
