/*
 * Builds the DELETE statements BaseResource queues to remove grants, object links, department
 * links and resource-group links. Each method picks a table and a WHERE clause from its arguments.
 * Each recognized argument selects a clause with a single placeholder for the id the caller binds.
 * Resource types are written into the text as literals, not bound.
 */
package com.evtetec.resource;

import com.evtetec.authority.AuthConstant;

/**
 * 
 * <p>
 * 资源关系辅助类<br/>
 * </p>
 * <p>
 * 用于简化资源、资源关系、对象关系的SQL获取的相关方法
 * </p>
 * 
 */

public class RelationHelper {
	// obj--根据权限的业务对象ID进行删除
	private final static String DEL_TYPE_OBJ = "obj";
	// res--根据权限的业务资源ID进行删除
	private final static String DEL_TYPE_RES = "res";
	// other--根据业务表中的主键ID删除
	private final static String DEL_TYPE_OTHER = "other";

	/**
	 * <p>
	 * 获得删除对象对应关系的SQL
	 * </p>
	 * 
	 * @param delType
	 * @param resType
	 * @param objectType
	 * @return
	 */
	protected static String delAuthObjResult(String delType, int resType,
			String objectType) {

		StringBuffer strBuff = new StringBuffer("DELETE FROM ");
		// objectType chooses the grant table: D for department, U for user, R for role, G for work
		// group.
		if ("D".equals(objectType)) {
			strBuff.append("TP_HORIZON_Dept");
		} else if ("U".equals(objectType)) {
			strBuff.append("TP_HORIZON_User");
		} else if ("R".equals(objectType)) {
			strBuff.append("TP_HORIZON_Role");
		} else if ("G".equals(objectType)) {
			strBuff.append("TP_HORIZON_Group");
		}
		// 更据对象ID和资源ID删除对象关系
		if (DEL_TYPE_OBJ.equals(delType)) {
			strBuff.append(" WHERE OBJECT_ID=?");
		} else if (DEL_TYPE_RES.equals(delType)) {
			// The type becomes part of the text, so the statement takes only the resource id;
			// resType 5 yields ... WHERE RES_ID=? AND RES_TYPE=5.
			strBuff.append(" WHERE RES_ID=? AND RES_TYPE=");
			strBuff.append(new Integer(resType));
		} else if (DEL_TYPE_OTHER.equals(delType)) {
			strBuff.append(" WHERE BIZ_ID=?");
		}
		return strBuff.toString();
	}

	/**
	 * <p>
	 * 删除资源(所有资源)对象关系
	 * </p>
	 * 
	 * @param delType
	 * @param resType
	 * @return
	 */
	protected static String delObjResource(String delType, int resType) {

		StringBuffer strBuff = new StringBuffer(
				"DELETE FROM TPR_HORIZON_Obj_Resource");
		// 根据对象删除
		if (DEL_TYPE_OBJ.equals(delType)) {
			strBuff.append(" WHERE OBJECT_ID=?");
		} else if (DEL_TYPE_RES.equals(delType)) {
			// 根据资源ID删除
			strBuff.append(" WHERE RES_OBJECT_ID=? AND RES_TYPE=");
			// As above, the type is a literal; resType 5 gives DELETE FROM
			// TPR_HORIZON_Obj_Resource WHERE RES_OBJECT_ID=? AND RES_TYPE=5.
			strBuff.append(new Integer(resType));
		} else if (DEL_TYPE_OTHER.equals(delType)) {
			// 根据业务ID删除
			strBuff.append(" WHERE BIZ_ID=?");
		}
		return strBuff.toString();
	}

	/**
	 * <p>
	 * 如果传入的delType=obj, 删除对象角色关系 <br/>
	 * 如果传入的delType=res, 删除角色资源关系 <br/>
	 * </p>
	 * 
	 * @param delType
	 * @return
	 */
	protected static String delObjRole(String delType) {

		StringBuffer strBuff = new StringBuffer("DELETE FROM ");
		strBuff.append("TPR_HORIZON_Obj_Role");
		if (DEL_TYPE_OBJ.equals(delType)) {
			strBuff.append(" WHERE OBJECT_ID=?");
		} else if (DEL_TYPE_RES.equals(delType)) {
			// For res, the bound id is a role id and is matched against ROLE_ID.
			strBuff.append(" WHERE ROLE_ID=?");
		}
		return strBuff.toString();
	}

	/**
	 * <p>
	 * 删除资源所属部门关系 <br/>
	 * 当delType=obj，按部门ID删除资源部门关系<br/>
	 * 当delType=res，按资源ID删除资源部门关系<br/>
	 * </p>
	 * 
	 * @param delType
	 * @return
	 */
	protected static String delOrgResource(String delType) {
		StringBuffer strBuff = new StringBuffer("DELETE FROM TPR_HORIZON_Resource_Org");
		if (DEL_TYPE_OBJ.equals(delType)) {
			// With obj, the bound id is compared to ORG_ID, so a department id removes every
			// resource link of that department.
			strBuff.append(" WHERE ORG_ID=?");
		} else if (DEL_TYPE_RES.equals(delType)) {
			strBuff.append(" WHERE RES_ID=?");
		}
		return strBuff.toString();
	}

	/**
	 * <p>
	 * 删除资源组和资源、资源组的关系SQL
	 * </p>
	 * 
	 * @param resType
	 * @return
	 */
	protected static String delResGroupSql(int resType) {
		StringBuffer sb = new StringBuffer(
				"DELETE FROM TPR_HORIZON_resource_group");
		if (resType == AuthConstant.AUTH_RES_TYPE_RESOURCE) {
			sb.append(" WHERE RES_ID=?");
		} else if (resType == AuthConstant.AUTH_RES_TYPE_GROUP) {
			// A group is matched on the group side. The other type resolves resource ids through
			// RES_CODE, so its caller binds a code rather than an id.
			sb.append(" WHERE RES_GROUP_ID=?");
		} else if (resType == AuthConstant.AUTH_RES_TYPE_OTHER) {
			sb.append(" WHERE RES_ID IN (SELECT ID FROM TP_HORIZON_resource WHERE RES_CODE=?)");
		}
		return sb.toString();
	}
}
