/*
 * Static factory that maps an object type code to the grant helper for that kind of object, plus
 * one helper for mixed types; every call builds a new instance.
 */
package com.evtetec.authority.grant;

public class AuthorityFactory {

	private AuthorityFactory() {
	}

	public static AuthorityGrant getNewInstance(String curObjType) {
		return getInstance(curObjType);
	}

	public static AuthorityGrant getCommonInsance() {
		return new CommonAuthorityGrant();
	}

	/**
	 * Any code other than D, U, R or G, including null, leaves ag null and returns null.
	 */
	private static AuthorityGrant getInstance(String curObjType) {
		AuthorityGrant ag = null;
		if ("D".equals(curObjType)) // 维护部门的授权
			ag = new DeptAuthorityGarnt();

		else if ("U".equals(curObjType))// 维护用户的授权
			ag = new UserAuthorityGarnt();

		else if ("R".equals(curObjType))// 维护角色的授权
			ag = new RoleAuthorityGarnt();
		else if ("G".equals(curObjType)) // 维护工作组的授权
			ag = new GroupAuthorityGarnt();

		return ag;
	}

}
