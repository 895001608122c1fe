/*
 * Authenticates a single sign-on request without a password. The posted token is decrypted with
 * DESEDE and must equal the one-time flag stored in the session by generateVerifyFlag. The posted
 * login name, also decrypted, is then looked up with its default department in the tenant's user
 * table.
 */
package com.evtetec.authority;

import com.evtetec.db.Access;
import com.evtetec.module.User;
import com.evtetec.util.encrypt.DESEDE;

import java.util.ArrayList;
import java.util.List;

public class LoginAuthenticatorSSOImpl extends LoginAuthenticator {
	private static final long serialVersionUID = 1L;
	
	private static final String SQL_USER = "SELECT U.ID, U.NAME, U.LOGIN_NAME, U.ACTIVE, U.USER_STYLE, "
			+ "D.ID AS DEPT_ID, D.DEPT_NAME "
			+ "FROM TO_HORIZON_USER U LEFT JOIN TOR_HORIZON_USER_DEPT UD ON  UD.USER_ID=U.ID "
			+ "LEFT JOIN TO_HORIZON_DEPT D ON UD.DEPT_ID=D.ID "
			+ "WHERE U.LOGIN_NAME=? AND UD.ISDEFAULT=1";

	public LoginAuthenticatorSSOImpl() {
	}

	@Override
	public boolean login(String loginName, String loginPassword, String tenantCode) {
		if (loginName == null) {
			String failReasonName = "horizon.login.ft.sso.NotGetLoginName";
			setFailReason(failReasonName);
			return Boolean.FALSE.booleanValue();
		}
		// A missing token reports the same reason as a missing session flag.
		if (loginPassword == null) {
			String failReasonName = "horizon.login.ft.sso.NotGetVerifyFlag";
			setFailReason(failReasonName);
			return Boolean.FALSE.booleanValue();
		}
		String decryptToken = DESEDE.decryptIt(loginPassword);
		// The session flag is consumed even when the tokens do not match, so every attempt needs a
		// newly generated flag.
		String verifyToken = getVerifyFlag();
		if (verifyToken == null) {
			String failReasonName = "horizon.login.ft.sso.NotGetVerifyFlag";
			setFailReason(failReasonName);
			return Boolean.FALSE.booleanValue();
		}
		if (!verifyToken.equals(decryptToken)) {
			setFailReason("horizon.login.ft.sso.InvalidVerifyFlag");
			return Boolean.FALSE.booleanValue();
		}
		String decryptLoginName = DESEDE.decryptIt(loginName);
		List lstConditions = new ArrayList(1);
		lstConditions.add(decryptLoginName);
		// The query uses only the decrypted name and no password. On success the user is kept in
		// the thread for getUser; otherwise an SSO failure reason is set.
		User user = Access
				.getSingleObject(SQL_USER, lstConditions,
						User.class, tenantCode);
		lstConditions.clear();
		lstConditions = null;
		if (user == null) {
			String failReasonName = "horizon.login.ft.sso.FailedToUserLogin";
			setFailReason(failReasonName);
			return Boolean.FALSE.booleanValue();
		} else {
			setUser(user);
			return Boolean.TRUE.booleanValue();
		}
	}
}
