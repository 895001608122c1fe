/*
 * Builds batched SQL parameters for user authority grants and stores them in a LinkedHashMap keyed
 * by statement text, one parameter row per AuthResource. It follows the role grant's pattern, but
 * writes to the user table without a STATUS column and reports object type "U". Its
 * delAuthorityAndResource4Object body is empty, so that call adds nothing to the map.
 */
package com.evtetec.authority.grant;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UserAuthorityGarnt extends AbstractAuthorityGrant {

	/**
	 * Eight placeholders, so each row built below must hold eight values in this order.
	 */
	private static final String SQL_ADD_USER_AUTHORITY = "INSERT INTO TP_HORIZON_User(ID,OBJECT_ID,RES_ID,RES_TYPE,RES_GROUP_ID,VERIFY_TYPE,BIZ_ID,BIZ_TYPE)VALUES(?,?,?,?,?,?,?,?)";
	private static final String SQL_DEL_USER_AUTHORITY_RES = "DELETE FROM TP_HORIZON_User WHERE object_id=? AND res_id=? and res_group_id=? and verify_type=? and biz_id=?";

	protected void addObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {

		List lstCondition = new ArrayList();
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			// A new UUID per row serves as the primary key.
			list.add(Access.getUUID());
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(new Integer(auth.getResType()));
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			list.add(auth.getBizType());
			lstCondition.add(list);
		}
		// Replaces any batch already queued under this statement in the same map.
		mapSqlParameters.put(SQL_ADD_USER_AUTHORITY, lstCondition);
	}

	protected void delObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {
		List lstCondition = new ArrayList();
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			// Values follow the WHERE placeholders in order: object, resource, group, verify type,
			// business id.
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			lstCondition.add(list);
		}
		mapSqlParameters.put(SQL_DEL_USER_AUTHORITY_RES, lstCondition);
	}

	protected String getObjectType() {
		return "U";
	}

	public void delAuthorityAndResource4Object(
			LinkedHashMap mapOtherAuthorityValues, String objectId,
			String[] resGroupId) {
	}

}
