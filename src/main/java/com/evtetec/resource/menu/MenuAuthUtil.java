/*
 * Static queries over the four grant tables (user, department, group, role). getObjectMenuRes
 * lists one object's grants grouped by business ID, getObjectByResCode lists which objects hold a
 * resource code on a business ID, and getResByObject lists every grant on a business ID grouped by
 * object. Each query runs against the current tenant's database and reads rows as lists of column
 * values.
 */
package com.evtetec.resource.menu;

import com.evtetec.components.uri.authconfig.AuthConfigArea;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuAuthUtil {

	/**
	 * 获取指定对象在某业务类型下的授权记录, 按业务ID分组
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getObjectMenuRes(String objectId, String objectType,
			String bizType) {
		StringBuffer sb = new StringBuffer(
				"SELECT A.RES_ID,A.RES_GROUP_ID,A.BIZ_ID FROM ");
		// objectType picks the grant table: U for user, D for department, G for group, R for role.
		if (objectType.equals("U")) {
			sb.append("TP_HORIZON_User A");
		} else if (objectType.equals("D")) {
			sb.append("TP_HORIZON_Dept A");
		} else if (objectType.equals("G")) {
			sb.append("TP_HORIZON_Group A");
		} else if (objectType.equals("R")) {
			sb.append("TP_HORIZON_Role A");
		}

		sb.append(" WHERE A.OBJECT_ID=?");
		sb.append(" AND BIZ_TYPE=?");
		// Bound in order: object ID, then business type.
		List lstCondition = new ArrayList();
		lstCondition.add(objectId);
		lstCondition.add(bizType);

		String dbIdentifier = ContextFactory.getContext().getTenantCode();

		List list = Access.getMultiList(sb.toString(), lstCondition,
				dbIdentifier);

		Map mapRes = new HashMap();

		if (list != null && !list.isEmpty()) {
			List lstValue = null;
			for (Iterator it = list.iterator(); it.hasNext();) {
				List l = (List) it.next();
				// Column 2 is BIZ_ID, used as the map key; the same column also ends each stored
				// entry.
				String menuId = (String) l.get(2);

				String resId = (String) l.get(0);
				String resGroupId = (String) l.get(1);
				String bizId = (String) l.get(2);

				// Key is RES_ID/RES_GROUP_ID/BIZ_ID, for example "r1/g1/m1".
				String key = resId.concat("/").concat(resGroupId).concat("/")
						.concat(bizId);
				// Rows sharing a BIZ_ID go into one list, e.g. rows (r1,g1,m1) and (r2,g1,m1) give
				// {m1: [r1/g1/m1, r2/g1/m1]}. With no rows the map is empty, never null.
				if (!mapRes.containsKey(menuId)) {
					lstValue = new ArrayList();
				} else {
					lstValue = (List) mapRes.get(menuId);
				}
				lstValue.add(key);
				mapRes.put(menuId, lstValue);
			}

		}

		return mapRes;
	}

	/**
	 * 获取对指定业务ID和资源代码有授权的对象(用户/部门/角色/用户组)
	 */
	@SuppressWarnings({ "rawtypes" })
	public static List getObjectByResCode(String bizId, String resCode) {
	
		// Four SELECTs joined by UNION, one per grant table. Each matches the business ID, joins
		// the resource table to filter by code and the object table to get the display name.
		// Column 3 holds the literal object type U, D, R or G, and UNION drops identical rows.
		String sql = "select au.object_id,au.res_id,au.res_group_id,'U',obj.name  "
				+ "from TP_HORIZON_User au,TP_HORIZON_resource re,TO_HORIZON_USER obj "
				+ "where au.res_id=re.id and au.object_id=obj.id and au.biz_id=? "
				+ "   and re.res_code=?"
				+ "union select ad.object_id,ad.res_id,ad.res_group_id ,'D',obj.dept_name "
				+ " from TP_HORIZON_Dept ad ,TP_HORIZON_resource re,TO_HORIZON_dept obj "
				+ "where ad.res_id=re.id and ad.object_id=obj.id and ad.biz_id=? "
				+ "   and re.res_code=?"
				+ "union select ar.object_id,ar.res_id,ar.res_group_id ,'R',obj.role_name"
				+ " from TP_HORIZON_Role ar ,TP_HORIZON_resource re,TO_HORIZON_ROLE obj "
				+ "where ar.res_id=re.id and ar.object_id=obj.id and ar.biz_id=? "
				+ "   and re.res_code=?"
				+ "union select ag.object_id,ag.res_id,ag.res_group_id,'G' ,obj.group_name "
				+ "from TP_HORIZON_Group ag ,TP_HORIZON_resource re,TO_HORIZON_Group obj "
				+ "where ag.res_id=re.id and ag.object_id=obj.id and ag.biz_id=? "
				+ "   and re.res_code=?";
		
		// The bizId/resCode pair is repeated four times because each SELECT has its own two
		// placeholders, in that order.
		List listCondition = new ArrayList();
		listCondition.add(bizId);
		listCondition.add(resCode);
		listCondition.add(bizId);
		listCondition.add(resCode);
		listCondition.add(bizId);
		listCondition.add(resCode);
		listCondition.add(bizId);
		listCondition.add(resCode);

		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		List resLst=	Access.getMultiList(sql, listCondition, dbIdentifier);
	
		// No matching grant returns null, unlike getResByObject, which returns an empty map.
		if (resLst == null || resLst.isEmpty()) {
			return null;
		}
		
		List lstResult = new ArrayList();

		Iterator it = resLst.iterator();
		while (it.hasNext()) {
			List list = (List) it.next();
			String objectId = (String) list.get(0);
			String resId = (String) list.get(1);
			String objectType = (String) list.get(3);
			String objectName = (String) list.get(4);
			// Each row becomes one AuthConfigArea holding only the object's ID, type letter and
			// name.
			AuthConfigArea authConfig = new AuthConfigArea();
			authConfig.setObjectId(objectId);
			authConfig.setObjectType(objectType);
			authConfig.setObjectName(objectName);		
			lstResult.add(authConfig);
		}
		return lstResult;
	}

	/**
	 * Lists every grant on one business ID across the four tables, grouped by object ID; the ID is
	 * bound once per SELECT, four times in all.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getResByObject(String menuId) {
		String sql = "select au.object_id,au.res_id,au.res_group_id from TP_HORIZON_User au where au.biz_id=? "
				+ "union select ad.object_id,ad.res_id,ad.res_group_id from TP_HORIZON_Dept ad where ad.biz_id=? "
				+ "union select ar.object_id,ar.res_id,ar.res_group_id from TP_HORIZON_Role ar where ar.biz_id=? "
				+ "union select ag.object_id,ag.res_id,ag.res_group_id from TP_HORIZON_Group ag where ag.biz_id=? ";

		List listCondition = new ArrayList();
		listCondition.add(menuId);
		listCondition.add(menuId);
		listCondition.add(menuId);
		listCondition.add(menuId);

		String dbIdentifier = ContextFactory.getContext().getTenantCode();

		List resLst = Access.getMultiList(sql, listCondition, dbIdentifier);

		// Returns an empty map, not null, when no grants exist.
		Map map = new HashMap();

		if (resLst == null || resLst.isEmpty()) {
			return map;
		}

		List lstValue = null;

		Iterator it = resLst.iterator();
		while (it.hasNext()) {
			List list = (List) it.next();
			String objectId = (String) list.get(0);
			String resId = (String) list.get(1);
			String resGroupId = (String) list.get(2);

			// Key is object_id/res_id/res_group_id, for example "u1/r1/g1", and keys are grouped
			// by object_id.
			String key = objectId.concat("/").concat(resId).concat("/")
					.concat(resGroupId);
			// E.g. rows (u1,r1,g1) and (u1,r2,g1) give {u1: [u1/r1/g1, u1/r2/g1]}; putting an
			// existing list back stores the same instance again.
			if (!map.containsKey(objectId)) {
				lstValue = new ArrayList();
			} else {
				lstValue = (List) map.get(objectId);
			}
			lstValue.add(key);
			map.put(objectId, lstValue);
		}

		return map;
	}

}
