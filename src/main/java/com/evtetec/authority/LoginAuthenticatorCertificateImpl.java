/*
 * Checks a login name and password by encrypting the password with PasswordEncryptWrap and looking
 * up a TO_HORIZON_USER row that matches both in the given tenant's database. On a match the user
 * is kept in the thread for getUser; otherwise a certificate-specific failure reason is set.
 */
package com.evtetec.authority;

import com.evtetec.db.Access;
import com.evtetec.module.User;
import com.evtetec.util.encrypt.PasswordEncryptWrap;

import java.util.ArrayList;
import java.util.List;

public class LoginAuthenticatorCertificateImpl extends LoginAuthenticator {
	private static final long serialVersionUID = 1L;
	private static final String SQL_USER = "select * from TO_HORIZON_USER where login_name=? and password=?";

	public LoginAuthenticatorCertificateImpl() {
	}

	@Override
	public boolean login(String loginName, String loginPassword, String tenantCode) {
		if (loginName == null) {
			setFailReason("horizon.login.ft.certificate.NotGetLoginName");
			return false;
		}
		if (loginPassword == null) {
			setFailReason("horizon.login.ft.certificate.NotGetPassword");
			return false;
		} else {
			String encryptPwd = PasswordEncryptWrap
					.getEncrypt(loginPassword);
			List lstConditions = new ArrayList(2);
			lstConditions.add(loginName);
			lstConditions.add(encryptPwd);
			// The login name is compared exactly as given; the common authenticator lowercases it
			// instead.
			User user = Access.getSingleObject(SQL_USER,
					lstConditions, User.class, tenantCode);
			lstConditions.clear();
			lstConditions = null;
			if (user == null) {
				setFailReason("horizon.login.ft.certificate.FailedToUserLogin");
				return Boolean.FALSE.booleanValue();
			} else {
				setUser(user);
				return Boolean.TRUE.booleanValue();
			}
		}
	}
}
