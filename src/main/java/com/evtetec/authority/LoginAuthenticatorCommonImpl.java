/*
 * Authenticates a login name and encrypted password against the user table of the given tenant. A
 * match is handed out through setUser; otherwise a common-specific failure reason is set on the
 * request.
 */
package com.evtetec.authority;

import com.evtetec.db.Access;
import com.evtetec.module.User;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

import java.util.ArrayList;
import java.util.List;

public class LoginAuthenticatorCommonImpl extends LoginAuthenticator {

	private static final long serialVersionUID = 1L;
	/**
	 * The WHERE clause filters on UD.ISDEFAULT=1 across the left join. A user with no department
	 * link marked as default therefore finds no row, even with a correct password.
	 */
	private static final String SQL_USER = "SELECT U.ID, U.NAME, U.LOGIN_NAME, U.ACTIVE, U.USER_STYLE, "
			+ "D.ID AS DEPT_ID, D.DEPT_NAME "
			+ "FROM TO_HORIZON_USER U LEFT JOIN TOR_HORIZON_USER_DEPT UD ON  UD.USER_ID=U.ID "
			+ "LEFT JOIN TO_HORIZON_DEPT D ON UD.DEPT_ID=D.ID "
			+ "WHERE U.LOGIN_NAME=? AND U.PASSWORD=? AND UD.ISDEFAULT=1";

	public LoginAuthenticatorCommonImpl() {
	}

	@Override
	public boolean login(String loginName, String loginPassword, String tenantCode) {
		if (loginName == null) {
			setFailReason("horizon.login.ft.common.NotGetLoginName");
			return false;
		} else if (loginPassword == null) {
			setFailReason("horizon.login.ft.common.NotGetPassword");
			return false;
		} else {
			// The name is lowercased before the query, so Admin, for example, is looked up as
			// admin.
			loginName = loginName.toLowerCase();
			String encryptPwd = PasswordEncryptWrap
					.getEncrypt(loginPassword);
			List lstConditions = new ArrayList(2);
			lstConditions.add(loginName);
			lstConditions.add(encryptPwd);
			User user = Access.getSingleObject(SQL_USER,
					lstConditions, User.class, tenantCode);
			lstConditions.clear();
			lstConditions = null;
			if (user == null) {
				setFailReason("horizon.login.ft.common.FailedToUserLogin");
				return Boolean.FALSE.booleanValue();
			} else {
				setUser(user);
				return Boolean.TRUE.booleanValue();
			}
		}
	}
}
