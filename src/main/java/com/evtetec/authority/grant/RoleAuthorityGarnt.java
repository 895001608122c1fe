/*
 * Builds batched SQL parameters for role authority grants and queues them in a caller-supplied
 * LinkedHashMap, keyed by statement text. Each value is a list of rows, and each row is a list of
 * values in the statement's placeholder order. The three queueing methods only fill the map and
 * run no SQL.
 */
package com.evtetec.authority.grant;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RoleAuthorityGarnt extends AbstractAuthorityGrant {

	/**
	 * Nine placeholders, so each row built in addObjectAuthority must hold exactly nine values in
	 * this column order, ending with STATUS.
	 */
	private static final String SQL_ADD_USER_AUTHORITY = "INSERT INTO TP_HORIZON_Role(ID,OBJECT_ID,RES_ID,RES_TYPE,RES_GROUP_ID,VERIFY_TYPE,BIZ_ID,BIZ_TYPE,STATUS)VALUES(?,?,?,?,?,?,?,?,?)";
	private static final String SQL_DEL_USER_AUTHORITY_RES = "DELETE FROM TP_HORIZON_Role WHERE object_id=? AND res_id=? and res_group_id=? and verify_type=? and biz_id=?";
	private static final String SQL_DEL_ROLE_AUTHORITY_RES = "DELETE FROM TP_HORIZON_Role WHERE object_id=? AND  biz_type=?";

	protected void addObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {

		List lstCondition = new ArrayList();
		// An empty array still puts an empty batch under the insert statement.
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			// Each row gets a fresh ID from Access.getUUID, so inserting the same resource twice
			// yields two rows with different IDs.
			list.add(Access.getUUID());
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(new Integer(auth.getResType()));
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			list.add(auth.getBizType());
			list.add(auth.getStatus());
			lstCondition.add(list);
		}
		// Putting under the same SQL key replaces any batch queued earlier in this map, and the
		// key keeps its first insertion position.
		mapSqlParameters.put(SQL_ADD_USER_AUTHORITY, lstCondition);
	}

	protected void delObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {
		List lstCondition = new ArrayList();
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			// The five values match the five WHERE placeholders in order, so rows are deleted only
			// when all five columns match.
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
		return "R";
	}

	/**
	 * Queues one row per business type. For example, objectId "r1" with {"A","B"} gives
	 * [[r1,A],[r1,B]]. A null array leaves the map untouched, while an empty array queues an empty
	 * batch.
	 */
	public void delAuthorityAndResource4Object(LinkedHashMap mapSqlParameters,
			String objectId, String[] bizTyps) {
		if (bizTyps != null) {
			List paras = new ArrayList();
			for (int i = 0; i < bizTyps.length; i++) {
				List para = new ArrayList();
				para.add(objectId);
				para.add(bizTyps[i]);
				paras.add(para);
			}
			mapSqlParameters.put(SQL_DEL_ROLE_AUTHORITY_RES, paras);
		}

	}

}
