/*
 * Links roles to objects in the TPR_HORIZON_Obj_Role table by queuing SQL into a LinkedHashMap
 * that maps statement text to a list of parameter lists, one list per row. The public entry points
 * fill one map and pass it, with the tenant code from the current Context, to
 * Access.executeMultiUpdate, so a whole change goes out in one call. The map keeps insertion
 * order, so deletes are queued ahead of inserts and status updates. Object ids are either plain
 * ids of the given type or "type_id" strings, where the part before the first underscore is the
 * object type and the part after it is the id.
 */
package com.evtetec.resource.role;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.diy.PermissionLogCommon;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ObjectGrantRole {
	private final static long serialVersionUID = 1L;
	/**
	 * Seven placeholders, in this order: row id, role id, object id, object type, order number,
	 * verify type, status; getInsertMapParameter builds its lists in the same order.
	 */
	private final String INSERT_OBJ_ROLE = "insert into TPR_HORIZON_Obj_Role (id,role_id,object_id,object_type,order_no,verify_type,status) values(?,?,?,?,?,?,?)";
	/**
	 * Its row count for one object type is the base from which new order numbers continue.
	 */
	private final String FIND_OBJ_ROLE_COUNT = "select id from TPR_HORIZON_Obj_Role where object_type=?";

	/**
	 * Parameters are role id, object id, object type, matching the lists from getDelMapParameter.
	 */
	private String DELETE_OBJ_ROLE = "delete from TPR_HORIZON_Obj_Role where role_id=? and object_id=? and object_type=?";
	/**
	 * Removes every object of a role, whatever its type.
	 */
	private String DELETE_OBJECT = "DELETE FROM TPR_HORIZON_Obj_Role WHERE ROLE_ID=? ";

	/**
	 * 授权角色
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 *            资产类型或部门
	 * @param verifType
	 *            授权类型
	 * @param type
	 */
	public boolean objectGrantRole(String[] roleId, String[] objectId, String objectTyp, String verifType, String type) {
		// Keys are SQL strings, so queuing the same statement twice would replace its earlier
		// rows.
		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		// 先删除角色对应对象,可以多次修改角色对应对象
		getDelMapParameter(mapSqlParameters, roleId, objectId, objectTyp, verifType);
		// Deleting the exact pairs before inserting them lets the same grant be repeated without
		// piling up duplicate rows.
		objectGrantRole(mapSqlParameters, roleId, objectId, objectTyp, verifType, type);
		String tenanCode = ContextFactory.getContext().getTenantCode();
		return Access.executeMultiUpdate(mapSqlParameters, tenanCode);
	}

	/**
	 * 在指定角色中添加多个对象
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @param verifType
	 * @param type
	 * @return
	 */
	public boolean setObjectToRole(String[] roleId, String[] objectId, String objectTyp, String verifType, String type) {
		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		// 先删除角色对应对象,可以多次修改角色对应对象
		delAllObject(mapSqlParameters, roleId, verifType);

		objectGrantRole(mapSqlParameters, roleId, objectId, objectTyp, verifType, type);

		RoleOperInterface roleOper = new RoleOperImpl();
		Context context = ContextFactory.getContext();
		// Membership is read before the batch runs, so it holds the state before the change; it
		// feeds both the status restore and the change log.
		List oldMember = roleOper.getAllObjIdOfRole(roleId, context.getTenantCode());
		// 更新授权状态
		updateRoleObjectStatus(mapSqlParameters, oldMember, roleId, objectId, context.getTenantCode());
		String tenanCode = ContextFactory.getContext().getTenantCode();
		boolean isOK = Access.executeMultiUpdate(mapSqlParameters, tenanCode);

		if (isOK) {
			// The log is written only when the batch succeeds, comparing the old members with the
			// new object ids.
			PermissionLogCommon.roleMemberChangeLog(oldMember, objectId, context);
		}

		return isOK;
	}

	/**
	 * 授权角色
	 * 
	 * @param mapSqlParameters
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 *            资产类型或部门
	 * @param verifType
	 *            授权类型
	 * @param type
	 */
	public void objectGrantRole(LinkedHashMap mapSqlParameters, String[] roleId, String[] objectId, String objectTyp,
			String verifType, String type) {

		// With no objects nothing is inserted, so in setObjectToRole the role ends up empty.
		if (objectId == null || objectId.length <= 0)
			return;

		getInsertMapParameter(mapSqlParameters, roleId, objectId, objectTyp, verifType);
	}

	private void delAllObject(LinkedHashMap mapSqlParameters, String[] roleIds, String verifType) {
		List lstParameters;
		List lstConditions = new ArrayList();
		int iSize;
		// 首先删除角色对应对象
		if (roleIds != null && roleIds.length > 0) {
			int jLen = roleIds.length;
			iSize = 4;
			for (int j = 0; j < jLen; j++) {

				// Each row holds only the role id; iSize is just the initial capacity.
				lstParameters = new ArrayList(iSize);
				lstParameters.add(roleIds[j]);

				lstConditions.add(lstParameters);
			}
		}
		// This key is put even when roleIds is null or empty, with an empty row list.
		mapSqlParameters.put(this.DELETE_OBJECT, lstConditions);
	}

	/**
	 * 释放角色-对象
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 *            资产类型或部门
	 * @param verifType
	 *            授权类型
	 */
	public boolean objectReleaseRole(String[] roleId, String[] objectId, String objectTyp, String verifType) {
		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		// Release only queues deletes of exact role, object and type triples; nothing is inserted.
		objectReleaseRole(mapSqlParameters, roleId, objectId, objectTyp, verifType);
		String tenanCode = ContextFactory.getContext().getTenantCode();
		return Access.executeMultiUpdate(mapSqlParameters, tenanCode);
	}

	/**
	 * 释放角色-对象
	 * 
	 * @param mapSqlParameters
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 *            资产类型或部门
	 * @param verifType
	 *            授权类型
	 */
	public void objectReleaseRole(LinkedHashMap mapSqlParameters, String[] roleId, String[] objectId, String objectTyp,
			String verifType) {
		getDelMapParameter(mapSqlParameters, roleId, objectId, objectTyp, verifType);
	}

	/**
	 * @param mapSqlParameters
	 *            map
	 * @param roleId
	 *            String[]
	 * @param objectId
	 *            String[]
	 * @param objectTyp
	 *            对象的类型
	 * @param verifType
	 *            验证类型（对象对应角色，角色对应对象）
	 */
	protected void setObjectRoles(LinkedHashMap mapSqlParameters, String[] roleId, String[] objectId, String objectTyp,
			String verifType) {
		// Clears by type plus either role or object, then inserts only when roles were given.
		getDelObject(mapSqlParameters, roleId, objectId, objectTyp, verifType);
		if (roleId != null && roleId.length > 0) {
			getInsertMapParameter(mapSqlParameters, roleId, objectId, objectTyp, verifType);
		}

	}

	/**
	 * 生成角色-对象关系的插入语句及参数
	 * 
	 * @param mapSqlParameters
	 *            用户其它的parameter
	 * @return LinkedHashMap
	 */
	private LinkedHashMap getInsertMapParameter(LinkedHashMap mapSqlParameters, String[] rolesId, String[] objectesId,
			String strObjectType, String strVerifType) {
		// Order numbers continue from the current count; with 10 rows of this type, new rows get
		// 11, 12 and so on.
		int iCount = getObjectRoleCount(strObjectType);
		List lstParameters = null;

		int selLen = objectesId.length;
		List lstConditions = new ArrayList(selLen);

		int iLen = rolesId.length;
		int iSize = 6;
		for (int i = 0; i < iLen; i++) {

			// 设置该角色的权限项
			for (int j = 0; j < selLen; j++) {
				lstParameters = new ArrayList(iSize);
				lstParameters.add(Access.getUUID());
				lstParameters.add(rolesId[i]);
				// indexOf greater than 0 requires an underscore after the first character;
				// "dept_42" is stored as object_id "42" and object_type "dept". With more
				// underscores, only the first two parts are used.
				if (objectesId[j].indexOf("_") > 0) {
					if ("null".equals(objectesId[j].split("_")[1])) {
						continue;
					}
					lstParameters.add(objectesId[j].split("_")[1]);
					lstParameters.add(objectesId[j].split("_")[0]);
				} else {
					// Plain ids equal to "null" or empty are skipped, and plain ids take the type
					// passed in.
					if ("null".equals(objectesId[j]) || objectesId[j].length() == 0) {
						continue;
					}
					lstParameters.add(objectesId[j]);
					lstParameters.add(strObjectType);
				}
				// The counter advances only for rows actually added, so skipped ids leave no gaps
				// in the numbering.
				iCount++;
				lstParameters.add(new Integer(iCount));
				// The verify type must be an integer string, or new Integer throws
				// NumberFormatException.
				lstParameters.add(new Integer(strVerifType));

				// 为TPR_HORIZON_Obj_Role表的status字段赋值
				Map authConf = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("authInit");
				if (authConf != null) {
					// 未开启授权检查时授权关系直接生效，否则初始不生效
					if (!"1".equals(authConf.get("authCheck"))) {
						lstParameters.add("1");
					} else {
						lstParameters.add("0");
					}
				} else {
					lstParameters.add("0");
				}
				lstConditions.add(lstParameters);
			}
		}
		// The insert key is put only when at least one row survived the skips.
		if (lstConditions.size() > 0) {
			mapSqlParameters.put(INSERT_OBJ_ROLE, lstConditions);
		}
		return mapSqlParameters;
	}

	/**
	 * 生成角色-对象关系的删除语句及参数
	 * 
	 * @param mapSqlParameters
	 *            用户其它的parameter
	 * @return LinkedHashMap
	 */
	private LinkedHashMap getDelMapParameter(LinkedHashMap mapSqlParameters, String[] rolesId, String[] objectesId,
			String objType, String strVerifType) {

		List lstParameters = null;
		List lstConditions = new ArrayList();

		// Both arrays must be non-null; one delete row is made per role and object pair, so 2
		// roles and 3 objects give 6 rows.
		int iLen = rolesId.length;
		int jLen = objectesId.length;
		int iSize = 4;
		for (int i = 0; i < iLen; i++) {
			for (int j = 0; j < jLen; j++) {
				lstParameters = new ArrayList(iSize);
				lstParameters.add(rolesId[i]);
				// A "type_id" object is matched as the insert stores it: its id and its type.
				if (objectesId[j].indexOf("_") > 0) {
					lstParameters.add(objectesId[j].split("_")[1]);
					lstParameters.add(objectesId[j].split("_")[0]);
				} else {
					lstParameters.add(objectesId[j]);
					lstParameters.add(objType);
				}
				lstConditions.add(lstParameters);
			}
		}
		mapSqlParameters.put(DELETE_OBJ_ROLE, lstConditions);

		return mapSqlParameters;
	}

	private LinkedHashMap getDelObject(LinkedHashMap mapSqlParameters, String[] rolesId, String[] objectesId,
			String objType, String strVerifType) {
		// Parameters follow this text: object type first, then the role or object id.
		StringBuffer sb = new StringBuffer("delete from TPR_HORIZON_Obj_Role where object_type=?");
		String[] object = null;
		List lstParameters = null;
		List lstConditions = new ArrayList();
		// Only "R" selects deletion by role; any other value, including null or empty, deletes by
		// object.
		if (StringUtil.hasValue(strVerifType) && strVerifType.equals("R")) {
			object = rolesId;
			sb.append(" and role_id=?");
		} else { // 角色对应对象时特有的参数
			object = objectesId;
			sb.append(" and object_id=?");
		}
		if (object != null && object.length > 0) {
			int iLen = object.length;
			int iSize = 4;
			for (int i = 0; i < iLen; i++) {
				lstParameters = new ArrayList(iSize);
				// A "type_id" object is matched as the insert stores it: its type and its id.
				if (object == objectesId && object[i].indexOf("_") > 0) {
					lstParameters.add(object[i].split("_")[0]);
					lstParameters.add(object[i].split("_")[1]);
				} else {
					lstParameters.add(objType);
					lstParameters.add(object[i]);
				}
				lstConditions.add(lstParameters);
			}
		}
		// The generated SQL is the key, and it is put even when no rows were built.
		mapSqlParameters.put(sb.toString(), lstConditions);

		return mapSqlParameters;
	}

	/**
	 * @param objectType
	 * @return int
	 */
	private int getObjectRoleCount(String objectType) {
		List lstConditions = new ArrayList(1);
		lstConditions.add(objectType);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		// The tenant code from the current Context is passed along, so the count is taken in that
		// tenant.
		return Access.getRsCount(FIND_OBJ_ROLE_COUNT, lstConditions, tenantCode);
	}

	/**
	 * 更新权限状态
	 * 
	 * @param mapSqlParameters
	 * @param list
	 * @param roleIds
	 * @param objectIds
	 * @param dbIdentifier
	 */
	private void updateRoleObjectStatus(LinkedHashMap mapSqlParameters, List list, String[] roleIds, String[] objectIds,
			String dbIdentifier) {
		String sql = "update tpr_horizon_obj_role set status= ?,verify_type=? where role_id =? and object_id = ?";
		if (roleIds == null || roleIds.length <= 0)
			return;
		// 1:查出原有角色对应的状态
		Map oldStatus = new HashMap();
		Map oldVerifyType = new HashMap();
		// With no previous members nothing is queued, and every inserted row keeps its default
		// status.
		if (list != null && !list.isEmpty()) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Map map = (Map) list.get(i);
				String roleId = (String) map.get("role_id");
				String objectId = (String) map.get("object_id");
				String status = (String) map.get("status");
				// String.valueOf accepts a numeric or text column value, but the result must parse
				// as an integer.
				String verifyType = String.valueOf(map.get("verify_type"));
				// The composite key joins role and object ids with "~", for example "r1~42".
				oldStatus.put(roleId + "~" + objectId, status);
				oldVerifyType.put(roleId + "~" + objectId, Integer.parseInt(verifyType));
			}
			int rlen = roleIds.length;
			int olen = objectIds.length;
			List updatesql = new ArrayList();
			for (int i = 0; i < rlen; i++) {
				for (int j = 0; j < olen; j++) {
					List para = new ArrayList();
					String roleId = roleIds[i];
					String objId = objectIds[j];
					// Only the id part of a "type_id" value is kept, so the update matches on role
					// and object id regardless of type.
					if (objectIds[j].indexOf("_") > 0) {
						objId = objectIds[j].split("_")[1];
					}
					// "null" ids are skipped here just as the insert skips them.
					if (!"null".equals(objId) && oldStatus.containsKey(roleId + "~" + objId)) {
						para.add(oldStatus.get(roleId + "~" + objId));
						para.add(oldVerifyType.get(roleId + "~" + objId));
						para.add(roleId);
						para.add(objId);
						updatesql.add(para);
					}
				}
			}
			if (updatesql.size() > 0) {
				mapSqlParameters.put(sql, updatesql);
			}

		}
	}
}
