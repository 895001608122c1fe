package com.evtetec.authority.grant;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles resources of mixed object types in one call. Each row goes to TP_HORIZON_USER,
 * TP_HORIZON_DEPT, TP_HORIZON_ROLE or TP_HORIZON_Group according to the resource's own type.
 */
public class CommonAuthorityGrant extends AbstractAuthorityGrant {
	private static final String SQL_ADD_VALUES = "(ID,OBJECT_ID,RES_ID,RES_TYPE,RES_GROUP_ID,VERIFY_TYPE,BIZ_ID,BIZ_TYPE)VALUES(?,?,?,?,?,?,?,?)";
	private static final String SQL_DEL_WHERE = " WHERE object_id=? AND res_id=? and res_group_id=? and verify_type=? and biz_id=?";
	private static final String SQL_TABLENAME = "TP_HORIZON_";

	@Override
	protected String getObjectType() {
		// With no default here, the object-resource row takes OBJECT_TYPE only from the resource
		// itself.
		return null;
	}

	@Override
	protected void addObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {
		// 按对象类型（用户、部门、角色、工作组）分组参数，再放入对应的 sql
		List lstUserCondition = new ArrayList();
		List lstDeptCondition = new ArrayList();
		List lstRoleCondition = new ArrayList();
		List lstGroupCondition = new ArrayList();
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			list.add(Access.getUUID());
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(new Integer(auth.getResType()));
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			// BIZ_TYPE is always "SEC_AUTH" here; the resource's bizType is not used.
			list.add("SEC_AUTH");
			// A null object type throws NullPointerException. In grant2Object this happens before
			// anything is executed.
			String objectType = auth.getObjectType();
			// Any type other than "U", "D" or "R", including "G", goes to TP_HORIZON_Group.
			if (objectType.equals("U"))// 添加对用户的授权对应的参数
				lstUserCondition.add(list);
			else if (objectType.equals("D"))// 添加对部门的授权对应的参数
				lstDeptCondition.add(list);
			else if (objectType.equals("R"))// 添加对角色的授权对应的参数
				lstRoleCondition.add(list);
			else
				// 普通工作组的授权
				lstGroupCondition.add(list);
		}
		// 有授权用户的参数
		if (lstUserCondition != null && !lstUserCondition.isEmpty()) {
			// If the caller's map already holds rows for the same statement, the new rows are
			// appended to that list. Several calls into one map therefore keep all their rows. The
			// existing value must be a List.
			Object objPrevious = mapSqlParameters
					.get(getOperSQL(true, "USER"));
			if (objPrevious == null)
				mapSqlParameters
						.put(getOperSQL(true, "USER"),
								lstUserCondition);
			else {
				List lstPrevious = (List) mapSqlParameters
						.get(getOperSQL(true, "USER"));
				lstPrevious.addAll(lstUserCondition);
				mapSqlParameters.put(
						getOperSQL(true, "USER"),
						lstPrevious);
			}
		}
		// 有授权部门的参数
		if (lstDeptCondition != null && !lstDeptCondition.isEmpty()) {
			Object objPrevious = mapSqlParameters
					.get(getOperSQL(true, "DEPT"));
			if (objPrevious == null)
				mapSqlParameters
						.put(getOperSQL(true, "DEPT"),
								lstDeptCondition);
			else {
				List lstPrevious = (List) mapSqlParameters
						.get(getOperSQL(true, "DEPT"));
				lstPrevious.addAll(lstDeptCondition);
				mapSqlParameters.put(
						getOperSQL(true, "DEPT"),
						lstPrevious);
			}
		}
		// 有授权角色的参数
		if (lstRoleCondition != null && !lstRoleCondition.isEmpty()) {
			Object objPrevious = mapSqlParameters
					.get(getOperSQL(true, "ROLE"));
			if (objPrevious == null)
				mapSqlParameters
						.put(getOperSQL(true, "ROLE"),
								lstRoleCondition);
			else {
				List lstPrevious = (List) mapSqlParameters
						.get(getOperSQL(true, "ROLE"));
				lstPrevious.addAll(lstRoleCondition);
				mapSqlParameters.put(getOperSQL(true,
						"ROLE"),
						lstPrevious);
			}
		}
		// 有授权工作组的参数
		if (lstGroupCondition != null && !lstGroupCondition.isEmpty()) {
			Object objPrevious = mapSqlParameters
					.get(getOperSQL(true, "Group"));
			if (objPrevious == null)
				mapSqlParameters.put(
						getOperSQL(true, "Group"),
						lstGroupCondition);
			else {
				List lstPrevious = (List) mapSqlParameters
						.get(getOperSQL(true, "Group"));
				lstPrevious.addAll(lstGroupCondition);
				mapSqlParameters.put(
						getOperSQL(true, "Group"),
						lstPrevious);
			}
		}
	}

	/**
	 * Row order matches SQL_DEL_WHERE. Unlike the add path, each put here replaces any list
	 * already stored under the same delete statement.
	 */
	@Override
	protected void delObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] authResources) {
		List lstUserCondition = new ArrayList();
		List lstDeptCondition = new ArrayList();
		List lstRoleCondition = new ArrayList();
		List lstGroupCondition = new ArrayList();
		int iLen = authResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = authResources[i];
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			String objectType = auth.getObjectType();
			if (objectType.equals("U"))// 添加对用户的授权
				lstUserCondition.add(list);
			else if (objectType.equals("D"))// 添加对部门的授权
				lstDeptCondition.add(list);
			else if (objectType.equals("R"))// 添加对角色的授权
				lstRoleCondition.add(list);
			else
				lstGroupCondition.add(list);

		}
		// 有授权用户的参数
		if (lstUserCondition != null && !lstUserCondition.isEmpty())
			mapSqlParameters.put(
					getOperSQL(false, "USER"),
					lstUserCondition);
		// 有授权部门的参数
		if (lstDeptCondition != null && !lstDeptCondition.isEmpty())
			mapSqlParameters.put(
					getOperSQL(false, "DEPT"),
					lstDeptCondition);
		// 有授权角色的参数
		if (lstRoleCondition != null && !lstRoleCondition.isEmpty())
			mapSqlParameters.put(
					getOperSQL(false, "ROLE"),
					lstRoleCondition);
		if (lstGroupCondition != null && !lstGroupCondition.isEmpty())
			mapSqlParameters.put(
					getOperSQL(false, "Group"),
					lstGroupCondition);

	}

	/**
	 * Example: (true, "USER") gives "INSERT INTO TP_HORIZON_USER (ID,...)VALUES(?,...)", and
	 * (false, "ROLE") gives "DELETE FROM TP_HORIZON_ROLE  WHERE object_id=? ...". The text is also
	 * the map key, so the same arguments always yield the same key.
	 */
	private String getOperSQL(boolean isAdd, String operFlag) {
		// 拼接 insert 或 delete sql
		StringBuffer sb = new StringBuffer("");
		if (isAdd)
			sb.append("INSERT INTO ");
		else {
			sb.append("DELETE FROM ");
		}
		sb.append(SQL_TABLENAME).append(operFlag).append(" ");
		if (isAdd)
			sb.append(SQL_ADD_VALUES);
		else
			sb.append(SQL_DEL_WHERE);

		return sb.toString();
	}

	/**
	 * Does nothing; no statements are added to the map.
	 */
	@Override
	public void delAuthorityAndResource4Object(LinkedHashMap mapAuthorityValue,
			String objectId, String[] resGroupCode) {
		// 不做处理
	}

}
