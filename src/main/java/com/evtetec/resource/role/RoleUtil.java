/*
 * Static helpers that read and change the links between roles and the users, departments, work
 * groups and positions they are granted to. Read methods build SQL over the role table and the
 * object-role link table, collect bind values in a list whose order matches the placeholders, and
 * pass both to Access, which returns Role, User, Dept or WorkGroup objects or maps. Grant and
 * release calls check objectTyp and verifType first, then delegate to a new ObjectGrantRole. IN
 * lists are built as a run of "?," or quoted values closed by a constant literal, so the trailing
 * comma never dangles. The only static state is the logger and the SQL constants.
 */
package com.evtetec.resource.role;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.module.Role;
import com.evtetec.module.User;
import com.evtetec.module.WorkGroup;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 该类用于 处理 角色与用户,部门, 岗位的关系
 *
 */
public class RoleUtil {

	private static Logger logger = Logger.getLogger(RoleUtil.class);

	// 查询所有角色
	private static final String FIND_ROLES = "select t.* from TO_HORIZON_ROLE t order by t.create_time desc";

	// 查询组织管理员管理的角色。
	private static final String FIND_ORG_ROLES = "select r.* from TPR_HORIZON_Resource_Org org_ inner join TO_HORIZON_ROLE r on org_.res_id = r.id where org_.res_type=?";

	//根据role_code查询授予该角色的用户
	private static final String FIND_USERS_BY_ROLE_CODE = "SELECT U.* FROM TO_HORIZON_ROLE R INNER JOIN TPR_HORIZON_Obj_Role OBJR ON R.ID=OBJR.ROLE_ID INNER JOIN TO_HORIZON_USER U ON OBJR.OBJECT_ID=U.ID WHERE R.ROLE_CODE=?";

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private RoleUtil() {
	}

	/**
	 * 获取所有角色信息
	 * 
	 * @return
	 */
	public static List getAllRoles() {
		// FIND_ROLES has no placeholders, so the condition list is null; rows come newest first by
		// create_time.
		return Access.getMultiObject(FIND_ROLES, null, Role.class);
	}

	/**
	 * 获取指定用户可管理的角色信息
	 * 
	 * @param request
	 * @return
	 */
	public static List getAllRoles(HttpServletRequest request) {
		// Stays null when the caller is neither a system admin nor an org admin, so callers get
		// null rather than an empty list.
		List lstRes = null;
		RoleAccess ra = (RoleAccess) ResourceFactory.getNewInstance(request,
				RoleAccess.class);
		// The system-admin check runs first, so a caller who passes both checks sees every role
		// rather than only the org-managed ones.
		if (ra.validateSysAdmin()) {
			lstRes = RoleUtil.getAllRoles();
		} else if (ra.validateOrgAdmin()) {
			// 如果是组织管理员，那么就查询组织管理员管理的角色信息。
			List lstConditions = new ArrayList(1);
			// The one bind value fills res_type=? in FIND_ORG_ROLES, keeping only resource-org
			// rows whose resource is a role.
			lstConditions.add(new Integer(AuthConstant.AUTH_RES_TYPE_ROLE)); // 资源类型：角色
			lstRes = Access.getMultiObject(FIND_ORG_ROLES, lstConditions,
					Role.class);
		}
		return lstRes;
	}

	/**
	 * 根据角色ID获取该角色信息
	 * 
	 * @param roleId
	 * @return
	 */
	public static Role getSingleRoleById(String roleId) {
		// A roleId that StringUtil.hasValue rejects is logged and answered with null without
		// touching the database.
		if (!StringUtil.hasValue(roleId)) {
			logger.error(" 角色ID为 NULL 或  空字符串 !! ");
			return null;
		}
		String sql = "select t.* from TO_HORIZON_ROLE t where t.id=?";
		List list = new ArrayList();
		list.add(roleId);
		return Access.getSingleObject(sql, list, Role.class);
	}

	/**
	 * 根据角色编码获取该角色信息
	 * 
	 * @param roleCode
	 * @return
	 */
	public static Role getSingleRoleByCode(String roleCode) {
		if (!StringUtil.hasValue(roleCode)) {
			logger.error(" 角色编码为 NULL 或  空字符串 !! ");
			return null;
		}
		String sql = "select t.* from TO_HORIZON_ROLE t where t.role_code=?";
		List lstCoditions = new ArrayList();
		lstCoditions.add(roleCode);
		return Access.getSingleObject(sql, lstCoditions, Role.class);
	}

	/**
	 * 使用角色ID查询角色
	 * 
	 * @param roleIds
	 * @return
	 */
	public static List getMultiRoleById(String[] roleIds) {
		List lstCoditions = new ArrayList();
		StringBuffer sb = new StringBuffer(
				"select * from TO_HORIZON_ROLE");
		// With a null or empty array no where clause is added, so every role is returned, unlike
		// the single lookups, which return null.
		if (roleIds != null && roleIds.length > 0) {
			sb.append(" where id in (");
			for (int i = 0; i < roleIds.length; i++) {
				sb.append("?,");
				lstCoditions.add(roleIds[i]);
			}
			// 占位值，补全末尾的逗号
			sb.append("'9999999')");
		}
		return Access.getMultiObject(sb.toString(), lstCoditions, Role.class);
	}
	
	/**
	 * 根据角色code获得授予该角色的所有User列表。
	 * 
	 * @param roleCode
	 */
	public static List getUsersByRoleCode(String roleCode) {
		if (!StringUtil.hasValue(roleCode)) {
			logger.error(" 角色 code 为空或者为NULL.");
			return null;
		}
		List lstCondition=new ArrayList();
		lstCondition.add(roleCode);
		// Any link row whose OBJECT_ID matches a user id yields that user; OBJECT_TYPE is not
		// filtered, and users holding the role through a department or group are not reached.
		return Access.getMultiObject(FIND_USERS_BY_ROLE_CODE,lstCondition, User.class);
	}

	/**
	 * 根据角色ID获取该角色下的User(数组)
	 * 
	 * @param roleId
	 * @return
	 */
	public static List getRolesOfUser(String roleId) {
		if (!StringUtil.hasValue(roleId)) {
			logger.error(" 角色 id 为空或者为NULL！");
			return null;
		}

		// Wraps the single id so the array overload builds the bound query.
		String[] id = { roleId };
		return getRolesOfUser(id);
	}

	/**
	 * 根据角色ID获取该角色下的User(数组)
	 * 
	 * @param roleId
	 * @return
	 */
	public static List getRolesOfUser(String[] roleId) {
		List lstCoditions = new ArrayList();
		// The three-argument builder appends the role ids and then "U" to lstCoditions, in
		// placeholder order.
		String strSql = getRoleObjectBySql(roleId, "U", lstCoditions);
		return Access.getMultiObject(strSql, lstCoditions, User.class);

	}

	/**
	 * 根据角色ID获取该角色下的Dept(数组)
	 * 
	 * @param roleId
	 * @return
	 */
	public static List getRolesOfDept(String[] roleId) {

		List lstCoditions = new ArrayList();
		// Same query shape as for users, but with type "D", joining the department table; rows map
		// to Dept.
		String strSql = getRoleObjectBySql(roleId, "D", lstCoditions);
		return Access.getMultiObject(strSql, lstCoditions, Dept.class);
	}

	/**
	 * 根据角色ID获取该角色下的Group(数组)
	 * 
	 * @param roleId
	 * @return
	 */
	public static List getRolesOfGroup(String[] roleId) {
		List lstCoditions = new ArrayList();
		// Type "G" joins the group table; rows map to WorkGroup.
		String strSql = getRoleObjectBySql(roleId, "G", lstCoditions);
		return Access.getMultiObject(strSql, lstCoditions, WorkGroup.class);
	}

	/**
	 * 根据对象（user）ID，获取该对象下的角色(数组)
	 * 
	 * @param userId
	 * @return
	 */
	public static List getRolesOfObject(String userId) {
		// Takes a user id and returns the roles linked to it directly through link rows of type
		// "U".
		return getObjectesOfRole(userId, "U");
	}

	/**
	 * 根据对象ID（objectId），对象类型（objectType），查询该对象所属的角色集合
	 * 
	 * @param objectId
	 * @param objectType
	 * @return
	 */
	public static List getObjectesOfRole(String objectId, String objectType) {
		String[] objId = { objectId };
		return getObjectesOfRole(objId, objectType);
	}

	/**
	 * 根据对象ID（objectId），对象类型（objectType），查询这些对象所属的角色集合
	 * 
	 * @param objectId
	 * @param objectType
	 * @return
	 */
	public static List getObjectesOfRole(String[] objectId, String objectType) {
		return geObjectOfRoleBySql(objectId, objectType);
	}

	/**
	 * 设置角色授权
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @return
	 */
	public static boolean getObjectGrantRole(String[] roleId,
			String[] objectId, String objectTyp, String verifType) {

		// A null type means no ordering is requested from ObjectGrantRole.
		return getObjectGrantRole(roleId, objectId, objectTyp, verifType, null);
	}

	/**
	 * 设置角色授权（有序）
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @return
	 */
	public static boolean getObjectGrantRole(String[] roleId,
			String[] objectId, String objectTyp, String verifType, String type) {
		// Only objectTyp and verifType are checked; roleId and objectId go to ObjectGrantRole as
		// given. A null message means the check passed.
		String msg = getParameterValidateMsg(roleId, objectId, objectTyp,
				verifType);
		if (msg != null) {
			logger.error(msg);
			return false;
		}

		ObjectGrantRole ogr = new ObjectGrantRole();
		//如果有序要有顺序
		boolean isOK = ogr.setObjectToRole(roleId, objectId, objectTyp,
				verifType, type);
		// Failure is only logged; the caller decides what to do with the false result.
		if (!isOK) {
			logger.error("对象授予角色失败, 请检查参数配置!!!!");
		}
		return isOK;
	}

	/**
	 * 对象解除角色
	 * 
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @return
	 */
	public static boolean getObjectReleaseRole(String[] roleId,
			String[] objectId, String objectTyp, String verifType) {
		// Uses the same validation as granting, so a release with a blank type or verify type also
		// returns false without touching the database.
		String msg = getParameterValidateMsg(roleId, objectId, objectTyp,
				verifType);
		if (msg != null) {
			logger.error(msg);
			return false;
		}

		ObjectGrantRole ogr = new ObjectGrantRole();
		boolean isOK = ogr.objectReleaseRole(roleId, objectId, objectTyp,
				verifType);
		if (!isOK) {
			logger.error("对象解除角色失败, 请检查参数配置!!!!");
		}
		return isOK;
	}

	// 根据对象id， 对象类型,查询这些对象所属的角色
	private static List geObjectOfRoleBySql(String[] objectId, String objType) {

		// A null or empty id array returns null before any SQL is built.
		if (objectId == null || objectId.length == 0) {
			logger.error(" 未获得对象ID !!! ");
			return null;
		}

		List lstCoditions = new ArrayList();
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("SELECT R.* FROM TO_HORIZON_ROLE R LEFT JOIN TPR_HORIZON_Obj_Role RO ON R.ID=RO.ROLE_ID ");
		// The join alias is objType itself, so "U", "D" or "G" must match the alias used in the ON
		// clause here. Another type joins no object table; the ids are matched on RO.OBJECT_ID.
		if (objType != null && objType.equals("U")) {

			strbuf.append("LEFT JOIN TO_HORIZON_USER " + objType
					+ " ON RO.OBJECT_ID=U.ID ");
			// objType is always the first bind value and the object ids follow, matching the
			// placeholder order.
			strbuf.append("WHERE RO.OBJECT_TYPE=? ");
			lstCoditions.add(objType);
		} else if (objType != null && objType.equals("D")) {
			strbuf.append("LEFT JOIN TO_HORIZON_dept " + objType
					+ " ON RO.OBJECT_ID=D.ID ");
			strbuf.append("WHERE RO.OBJECT_TYPE=? ");
			lstCoditions.add(objType);
		} else if (objType != null && objType.equals("G")) {
			strbuf
					.append("LEFT JOIN TO_HORIZON_Group " + objType
							+ " ON RO.OBJECT_ID=G.ID ");
			strbuf.append("WHERE RO.OBJECT_TYPE=? ");
			lstCoditions.add(objType);
		} else {
			// Any other objType, null included, is still bound for OBJECT_TYPE, but no object
			// table is joined.
			strbuf.append("WHERE RO.OBJECT_TYPE=? ");
			lstCoditions.add(objType);
		}
		// 根据对象类型 ，得到该对象的ID
		strbuf.append("AND RO.OBJECT_ID IN (");

		int iLen = objectId.length;
		for (int i = 0; i < iLen; i++) {
			strbuf.append("?,");
			lstCoditions.add(objectId[i]);
		}

		// Example: type "D", ids {"x"} give "...LEFT JOIN TO_HORIZON_dept D ON RO.OBJECT_ID=D.ID
		// WHERE RO.OBJECT_TYPE=? AND RO.OBJECT_ID IN (?,'9999999')" binding [D, x].
		strbuf.append("'9999999')");
		// This query and getParentRoleByType are the only ones here that pass the current
		// context's tenant code to Access.
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.getMultiObject(strbuf.toString(), lstCoditions,
				Role.class, tenantCode);
	}

	/**
	 * 得到某一角色下面所有用户的SQL语句. 这个语句必须带与角色相关的条件, 这样此SQL语句才能起作用.
	 * 
	 * @param roleId
	 * @return
	 */
	public static String getRoleUseresBySql(String roleId) {

		String[] id = { roleId };

		// Each of the four parts selects id, a name column, object_type, status, verify_type and
		// tpr_id, so the column counts line up for union all.
		return getRoleObjectBySql(id, "U") + " union all "
				+ getRoleObjectBySql(id, "D") + " union all "
				+ getRoleObjectBySql(id, "G") + " union all "
				+ getRoleObjectBySql(id, "P");

	}

	// 根据角色ID， 对象类型 得到其下面的对象SQL语句
	protected static String getRoleObjectBySql(String[] roleId,
			String objType) {
		// A null list makes the builder inline escaped literals, so the returned SQL stands alone
		// with no bind values.
		return getRoleObjectBySql(roleId, objType, null);
	}

	// 根据角色ID， 对象类型 得到其下面的对象SQL语句；lstConditions 不为 null 时使用绑定参数
	private static String getRoleObjectBySql(String[] roleId,
			String objType, List lstConditions) {

		if (roleId == null || roleId.length == 0) {
			logger.error(" 未获得角色ID !!! ");
			return null;
		}

		StringBuffer strbuf = new StringBuffer("select ");
		// Each object type picks its own table and name column for the select list and the left
		// join on the link table.
		if (objType != null && "U".equals(objType)) {
			strbuf
					.append(" distinct obj.id,obj.name,o.object_type,o.status,o.verify_type,o.id as tpr_id ");
			strbuf
					.append(" from TPR_HORIZON_Obj_Role o left join TO_HORIZON_USER obj on o.object_id = obj.id ");
		}

		if (objType != null && "D".equals(objType)) {
			strbuf
					.append(" distinct obj.id, obj.dept_name,o.object_type ,o.status,o.verify_type,o.id as tpr_id ");
			strbuf
					.append(" from TPR_HORIZON_Obj_Role o left join TO_HORIZON_dept obj on o.object_id = obj.id ");
		}

		if (objType != null && "G".equals(objType)) {
			strbuf
					.append(" distinct obj.id, obj.group_name,o.object_type ,o.status,o.verify_type,o.id as tpr_id ");
			strbuf
					.append(" from TPR_HORIZON_Obj_Role o left join TO_HORIZON_Group obj on o.object_id = obj.id ");
		}

		if (objType != null && "P".equals(objType)) {
			strbuf
					.append(" distinct obj.id, obj.position_name,o.object_type ,o.status,o.verify_type,o.id as tpr_id ");
			strbuf
					.append(" from TPR_HORIZON_Obj_Role o left join TO_HORIZON_POSITION obj on o.object_id = obj.id ");
		}

		strbuf.append("where o.role_id in (");

		int iLen = roleId.length;
		for (int i = 0; i < iLen; i++) {
			// In bound mode each id becomes a placeholder plus a list entry; otherwise it becomes
			// a quoted literal with single quotes doubled.
			if (lstConditions != null) {
				strbuf.append("?,");
				lstConditions.add(roleId[i]);
			} else {
				strbuf.append("'").append(quoteLiteral(roleId[i])).append("',");
			}
		}
		// Example in literal mode: ids {"r1","o'k"} and type "U" give "where o.role_id in
		// ('r1','o''k','999999') and o.object_type='U'".
		strbuf.append("'999999') ");

		// 根据对象类型取得 该角色下的对象
		if (lstConditions != null) {
			strbuf.append("and o.object_type=?");
			lstConditions.add(objType);
		} else {
			strbuf.append("and o.object_type='").append(quoteLiteral(objType)).append("'");
		}

		return strbuf.toString();
	}

	// 转义SQL字符串字面量中的单引号
	private static String quoteLiteral(String value) {
		// String.valueOf turns null into the text "null"; "o'k" becomes "o''k".
		return String.valueOf(value).replaceAll("'", "''");
	}

	// 参数检查
	private static String getParameterValidateMsg(String[] roleId,
			String[] objectId, String objectTyp, String verifType) {

		// Returns the message for the first failing check; the id arrays are not examined.
		if (!StringUtil.hasValue(objectTyp)) {

			return " 参数: objectTyp  非法 !!!";
		} else if (!StringUtil.hasValue(verifType)) {

			return " 参数: verifType  非法 !!!";
		}

		return null;
	}

	/**
	 * mapSqlParameters的key一定要等于执行SQL的变量
	 * 
	 * @param mapSqlParameters
	 *            mapSqlParameters的key一定要等于执行SQL的变量, （必须保证传值类型与执行SQL
	 *            的类型一至 , 否则会抛错）
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @param verifType
	 */
	public static void objectGrantRole(LinkedHashMap mapSqlParameters,
			String[] roleId, String[] objectId, String objectTyp,
			String verifType, String type) {

		// Passes the caller's parameter map straight to ObjectGrantRole, with no validation and no
		// result returned, unlike getObjectGrantRole.
		ObjectGrantRole objGrant = new ObjectGrantRole();
		objGrant.objectGrantRole(mapSqlParameters, roleId, objectId, objectTyp,
				verifType, type);
	}

	/**
	 * mapSqlParameters的key一定要等于执行SQL的变量
	 * 
	 * @param mapSqlParameters
	 *            mapSqlParameters的key一定要等于执行SQL的变量, （必须保证传值类型与执行SQL
	 *            的类型一至 , 否则会抛错）
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @param verifType
	 */
	public static void objectReleaseRole(LinkedHashMap mapSqlParameters,
			String[] roleId, String[] objectId, String objectTyp,
			String verifType) {

		// Same pass-through as objectGrantRole, for release; nothing is checked or returned here.
		ObjectGrantRole objGrant = new ObjectGrantRole();
		objGrant.objectReleaseRole(mapSqlParameters, roleId, objectId,
				objectTyp, verifType);
	}

	/**
	 * mapSqlParameters的key一定要等于执行SQL的变量
	 * 
	 * @param mapSqlParameters
	 *            mapSqlParameters的key一定要等于执行SQL的变量, （必须保证传值类型与执行SQL
	 *            的类型一至 , 否则会抛错）
	 * @param roleId
	 * @param objectId
	 * @param objectTyp
	 * @param verifType
	 */
	public static void setObjectRole(LinkedHashMap mapSqlParameters,
			String[] roleId, String[] objectId, String objectTyp,
			String verifType) {

		// Delegates to setObjectRoles with the caller's map, unchecked.
		ObjectGrantRole objGrant = new ObjectGrantRole();
		objGrant.setObjectRoles(mapSqlParameters, roleId, objectId, objectTyp,
				verifType);

	}

	/**
	 * 角色大分类 相关方法
	 * 
	 * @param type
	 * @return
	 */
	public static List getParentRoleByType(String type) {
		  // Top-level roles are those whose parent_id is null or an empty string; role_class is
		  // bound from type, and each row comes back as a map of id and role_name rather than a
		  // Role.
		  String sql="select id,role_name from to_horizon_role where (parent_id is null or parent_id = '') ";
		  sql+=" and  role_class=?";
		  List lstConditions = new ArrayList();
		  lstConditions.add(type);
		  String tenantCode = ContextFactory.getContext().getTenantCode();
		  return Access.getMultiMap(sql,lstConditions,tenantCode);
	}

}
