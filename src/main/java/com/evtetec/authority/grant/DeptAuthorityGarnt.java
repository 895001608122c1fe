/*
 * Grant helper for departments: each resource becomes one row for TP_HORIZON_Dept, queued under a
 * fixed insert or delete statement in the map that the base class then runs or hands back.
 * Resources without their own object type are recorded as D in the object-resource table.
 */
package com.evtetec.authority.grant;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DeptAuthorityGarnt extends AbstractAuthorityGrant {
	/**
	 * Eight placeholders bound in the order addObjectAuthority builds each row; BIZ_TYPE comes
	 * from the resource and may be null.
	 */
	private static final String SQL_ADD_USER_AUTHORITY = "INSERT INTO TP_HORIZON_Dept(ID,OBJECT_ID,RES_ID,RES_TYPE,RES_GROUP_ID,VERIFY_TYPE,BIZ_ID,BIZ_TYPE)VALUES(?,?,?,?,?,?,?,?)";// 部门授权的新增sql
	private static final String SQL_DEL_USER_AUTHORITY_RES = "DELETE FROM TP_HORIZON_Dept WHERE object_id=? AND res_id=? and res_group_id=? and verify_type=? and biz_id=?";

	/**
	 * Putting under the fixed insert key replaces any list already stored there, so in a shared
	 * map only this call's rows remain for that statement.
	 */
	@Override
	protected void addObjectAuthority(LinkedHashMap mapSqlParameters,AuthResource[] arrAuthResources) {
		// 待操作资源
		List lstCondition = new ArrayList();
		int iLen = arrAuthResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = arrAuthResources[i];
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
		mapSqlParameters.put(SQL_ADD_USER_AUTHORITY, lstCondition);

	}

	@Override
	protected void delObjectAuthority(LinkedHashMap mapSqlParameters,AuthResource[] arrAuthResources) {
		// Five values per row in WHERE-clause order; an unset group is bound as an empty string
		// through getResGroupId.
		List lstCondition = new ArrayList();
		int iLen = arrAuthResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = arrAuthResources[i];
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			lstCondition.add(list);
		}
		mapSqlParameters.put(SQL_DEL_USER_AUTHORITY_RES, lstCondition);

	}

	@Override
	protected String getObjectType() {
		return "D";
	}

	@Override
	public void delAuthorityAndResource4Object(LinkedHashMap mapAuthorityValue,
			String objectId, String[] resGroupId) {
		// 不做处理
	}

}
