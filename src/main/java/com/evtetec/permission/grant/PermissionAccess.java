/*
 * Reads and writes grant rows in tp_horizon_role, which ties an object (a user, role or group) to
 * a right on a business id. Most writers do not run SQL themselves. They put the statement text as
 * a key, with its parameters as the value, into a map the caller supplies. The grant builders turn
 * combinations of business id, right code, group code and object into AuthResource rows.
 * addObjectAuthority then queues, for each row, a delete of the same grant and an insert.
 * getBizStatus caches reads in the caller's map, while getObjResInfo caches them in the static
 * objResMap under the class lock. permissionClear is the only method that runs its statement
 * directly.
 */
package com.evtetec.permission.grant;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.module.Resource;
import com.evtetec.module.ResourceGroup;
import com.evtetec.permission.AuthorizerStaticVar;
import com.evtetec.permission.tree.PermissionResource;
import com.evtetec.permission.validate.ResValidateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 与数据管理平台用户授权信息表相关的操作方法。
 *
 */
public class PermissionAccess {
	/**
	 * 资源组编码数组+'~'+对象id作为键值，缓存对象已被授权的权限
	 *
	 * Used only under the lock of PermissionAccess (getObjResInfo is synchronized); a caller that
	 * wants the grants as they are now clears it and reads under that lock.
	 */
	public static final Map objResMap = new HashMap();
	/**
	 * 删除用户、角色或用户组所有权的授权信息
	 */
	private final static String SQL_DEL_USER_AUTHORITY_RES = "DELETE FROM TP_HORIZON_Role WHERE object_id=? AND res_id=? and res_group_id=? and verify_type=? and biz_id=?";

	/**
	 * 删除角色所有权的授权信息
	 */
	private final static String SQL_DEL_ROLE_AUTHORITY_RES = "DELETE FROM TP_HORIZON_Role WHERE object_id=? AND  biz_id=? ";

	/**
	 * 删除模块所有权的授权信息
	 */
	private final static String SQL_DEL_MODULE_ATUHORITY_RES = "delete from tp_horizon_role where res_id=? and biz_type=? and object_id=? and biz_id=? ";

	/**
	 * 若删除了模块，则删除模块对应的表、视图、表单、菜单等信息
	 */
	private final static String SQL_DEL_MOUDLE_RES = "delete from TP_HORIZON_Role where object_id= ? and biz_id in (select typeid from vf_horizon_module_design where appid = ?)";

	/**
	 * 数据管理平台批量添加权限的方法。
	 * 
	 * @param bizId
	 *            业务id
	 * @param resCode
	 *            资源编号
	 * @param resGroupCode
	 *            资源组编号
	 * @param objId
	 *            对象id
	 * @param objType
	 *            对象类型
	 * @param map
	 *            map集合
	 * @param dbIdentifier
	 *            数据库标识符
	 */
	public void addBizGrantPermission(String[] bizId, String resCode, String resGroupCode, String objId, String objType,
			LinkedHashMap map, String dbIdentifier) {
		// A null bizId queues nothing. The group and resource are looked up once, because every
		// row shares one right code; for example, three business ids give three rows.
		if (bizId != null) {

			ResourceGroup group = PermissionResource.getResourceByCode(resGroupCode, dbIdentifier);
			Resource resource = PermissionResource.getResource(resCode, resGroupCode, dbIdentifier);
			String resGroupId = group.getId();
			String resId = resource.getId();
			int n = bizId.length;
			AuthResource[] auths = new AuthResource[n];

			for (int i = 0; i < n; i++) {
				AuthResource auth = new AuthResource();
				auth.setResId(resId);
				// All builders use the same row shape: bizType carries the group code, which the
				// deletes and getObjResInfo match on, and status "1" is the only value
				// getBizStatus counts.
				auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
				auth.setResGroupId(resGroupId);
				auth.setObjectId(objId);
				auth.setObjectType(objType);
				auth.setBizId(bizId[i]);
				auth.setBizType(resGroupCode);
				auth.setStatus("1");
				auths[i] = auth;
			}
			addObjectAuthority(map, auths);
		}
	}

	/**
	 * 数据管理平台批量添加权限的方法（多权限）。
	 * 
	 * @param bizId
	 *            业务id
	 * @param resCode
	 *            资源编号
	 * @param resGroupCode
	 *            资源组编号
	 * @param objId
	 *            对象id
	 * @param objType
	 *            对象类型
	 * @param map
	 *            map集合
	 * @param dbIdentifier
	 *            数据库标识符
	 */
	public void addBizOperResGrantPermission(String bizId, String[] resCode, String resGroupCode, String objId,
			String objType, Map map, String dbIdentifier) {
		// One business id with one row per right code; each code needs its own resource lookup to
		// get its id.
		if (resCode != null) {
			ResourceGroup group = PermissionResource.getResourceByCode(resGroupCode, dbIdentifier);
			String resGroupId = group.getId();
			int n = resCode.length;
			AuthResource[] auths = new AuthResource[n];

			for (int i = 0; i < n; i++) {

				Resource resource = PermissionResource.getResource(resCode[i], resGroupCode, dbIdentifier);
				String resId = resource.getId();
				AuthResource auth = new AuthResource();
				auth.setResId(resId);
				auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
				auth.setResGroupId(resGroupId);
				auth.setObjectId(objId);
				auth.setObjectType(objType);
				auth.setBizId(bizId);
				auth.setBizType(resGroupCode);
				auth.setStatus("1");
				auths[i] = auth;
			}
			addObjectAuthority(map, auths);
		}
	}

	/**
	 * 数据管理平台批量添加权限的方法（多对象多权限）。
	 * 
	 * @param bizId
	 *            业务id
	 * @param resCode
	 *            资源编号
	 * @param resGroupCode
	 *            资源组编号
	 * @param objId
	 *            对象id
	 * @param objType
	 *            对象类型
	 * @param map
	 *            map集合
	 * @param dbIdentifier
	 *            数据库标识符
	 */
	public void addBizMultObjPermission(String bizId, String[] resCode, String resGroupCode, String[] objId,
			String objType, LinkedHashMap map, String dbIdentifier) {
		if (objId != null) {
			ResourceGroup group = PermissionResource.getResourceByCode(resGroupCode, dbIdentifier);
			String resGroupId = group.getId();
			int len = objId.length;
			// A null resCode throws here. Rows are object-major: objects {o1,o2} with codes
			// {MANAGE,GRANT} give o1/MANAGE, o1/GRANT, o2/MANAGE, o2/GRANT.
			int n = resCode.length; // 每个对象对应的权限个数
			AuthResource[] auths = new AuthResource[n * len];
			int k = 0;
			for (int m = 0; m < len; m++) {
				for (int i = 0; i < n; i++) {
					Resource resource = PermissionResource.getResource(resCode[i], resGroupCode, dbIdentifier);
					String resId = resource.getId();
					AuthResource auth = new AuthResource();
					auth.setResId(resId);
					auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
					auth.setResGroupId(resGroupId);
					auth.setObjectId(objId[m]);
					auth.setObjectType(objType);
					auth.setBizId(bizId);
					auth.setBizType(resGroupCode);
					auth.setStatus("1");
					auths[k] = auth;
					k++;
				}
			}
			addObjectAuthority(map, auths);
		}
	}

	/**
	 * 数据管理平台批量添加权限的方法（多业务多对象多权限）。
	 * 
	 * @param bizId
	 *            业务id
	 * @param resCode
	 *            资源编号
	 * @param resGroupCode
	 *            资源组编号
	 * @param objId
	 *            对象id
	 * @param objType
	 *            对象类型
	 * @param map
	 *            map集合
	 * @param dbIdentifier
	 *            数据库标识符
	 */
	public void addMultBizMultObjPermission(String[] bizId, String[] resCode, String resGroupCode, String[] objId,
			String objType, LinkedHashMap map, String dbIdentifier) {
		if (objId != null) {
			ResourceGroup group = PermissionResource.getResourceByCode(resGroupCode, dbIdentifier);
			String resGroupId = group.getId();
			int len = objId.length; // 对象个数
			int n = resCode.length; // 每个对象对应的权限个数
			int blen = bizId.length;
			// Sized as objects × codes × business ids; for example, 2 × 2 × 3 = 12, and k fills
			// each slot once. A null bizId or resCode throws when its length is read.
			AuthResource[] auths = new AuthResource[n * len * blen];
			int k = 0;
			for (int m = 0; m < len; m++) {
				for (int i = 0; i < n; i++) {
					// The resource lookup depends only on the code, so it is done once per code
					// and object, outside the business-id loop.
					Resource resource = PermissionResource.getResource(resCode[i], resGroupCode, dbIdentifier);
					String resId = resource.getId();
					for (int j = 0; j < blen; j++) {
						AuthResource auth = new AuthResource();
						auth.setResId(resId);
						auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
						auth.setResGroupId(resGroupId);
						auth.setObjectId(objId[m]);
						auth.setObjectType(objType);
						auth.setBizId(bizId[j]);
						auth.setBizType(resGroupCode);
						auth.setStatus("1");
						auths[k] = auth;
						k++;
					}
				}
			}
			addObjectAuthority(map, auths);
		}
	}

	/**
	 * 根据业务id删除权限的方法。
	 * 
	 * @param bizId
	 *            String[]型，
	 * @param map
	 *            map
	 */
	public void deleteBizPermission(String[] bizId, LinkedHashMap map) {
		if (bizId != null) {
			// One statement, with a list of single-parameter lists, one per business id; put
			// replaces any list already stored under this same text.
			String deleteSql = "delete from tp_horizon_role where biz_id = ?";
			List list = new ArrayList();
			for (int i = 0; i < bizId.length; i++) {
				List para = new ArrayList();
				para.add(bizId[i]);
				list.add(para);
			}
			map.put(deleteSql, list);
		}
	}

	/**
	 * 删除角色授权信息，当角色删除时用。
	 * 
	 * @param roleId
	 *            roleId
	 * @param map
	 *            map
	 */
	public void deleteRolePermission(String[] roleId, LinkedHashMap map) {
		if (roleId != null) {
			// Removes every row whose object is the role, across all business ids and groups.
			String deleteSql = "delete from tp_horizon_role where object_id = ?";
			List list = new ArrayList();
			for (int i = 0; i < roleId.length; i++) {
				List para = new ArrayList();
				para.add(roleId[i]);
				list.add(para);
			}
			map.put(deleteSql, list);
		}
	}

	/**
	 * 数据管理平台用户权限查询的方法。
	 * 
	 * @param bizId
	 *            业务id
	 * @param resId
	 *            资源id
	 * @param resGroupId
	 *            资源组id
	 * @param objId
	 *            对象id
	 * @param isUpdate
	 *            是否更新数据 String 1 为授权权限
	 * @param dbIdentifier
	 *            数据库标识符
	 * @return 权限状态String 1 为授权权限
	 */
	public String getBizStatus(Map<String, List> map, String bizId, String resId, String resGroupId, String objId,
			boolean isUpdate, String dbIdentifier) {
		// With no "authInit" configuration, or with "authCheck" other than "1", every check
		// answers "1" without a query.
		Map authConf = (Map) ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("authInit");

		if (authConf != null) {
			if (!"1".equals(authConf.get("authCheck"))) {
				return "1";
			}
			// The cache key is the group id and object id joined by "~", for example "g1~r1". It
			// holds all active rows for that pair, so later checks for other business or resource
			// ids reuse one query; isUpdate forces a fresh read.
			if (!map.containsKey(resGroupId + "~" + objId) || isUpdate) {
				String sql = "select * from tp_horizon_role where res_group_id=? and object_id=? and status ='1' ";
				List list = new ArrayList();
				list.add(resGroupId);
				list.add(objId);
				List bizList = Access.getMultiObject(sql, list, AuthResource.class, dbIdentifier);

				map.put(resGroupId + "~" + objId, bizList);
			}

			if (map != null && !map.isEmpty()) {
				List l = map.get(resGroupId + "~" + objId);
				if (l != null && !l.isEmpty()) {
					int len = l.size();
					for (int i = 0; i < len; i++) {
						AuthResource authResource = (AuthResource) l.get(i);
						// A grant counts only when both the business id and the resource id match;
						// bizId and resId must not be null.
						if (bizId.equals(authResource.getBizId()) && resId.equals(authResource.getResId())) {
							return "1";
						}
					}
				}
			}
			return "0";
		}
		return "1";
	}

	/**
	 *获取对象下资源信息【此方法获取的资源没有验证租户、用户表中的对象】
	 * 
	 * @param objectId
	 *            对象ID
	 * @param resGroupCode
	 *            资源组code
	 * @param dbIdentifier
	 *            数据库标识符
	 * @return 资源信息
	 */
	public static synchronized List getObjResInfo(String objectId, String[] resGroupCode, String dbIdentifier) {
		// Keyed by Arrays.toString of the codes plus the object id: {"A","B"} with "o1" gives "[A,
		// B]~o1", so the same codes in another order make a separate entry. The list returned is
		// the one stored in the map.
		if (objResMap.containsKey(Arrays.toString(resGroupCode) + "~" + objectId)) {
			return (List) objResMap.get(Arrays.toString(resGroupCode) + "~" + objectId);
		} else {
			String sql = "select * from tp_horizon_role where object_id=? and biz_type ";
			List list = new ArrayList();
			list.add(objectId);
			int len = resGroupCode.length;
			// One code uses "=?"; more codes build an in list, for example three codes give "in
			// (?,?,?)".
			if (len == 1) {
				sql += "=?";
				list.add(resGroupCode[0]);
			} else {
				sql += " in (";
				for (int i = 0; i < len; i++) {
					if (i < len - 1) {
						sql += "?,";
					} else {
						sql += "?)";
					}
					list.add(resGroupCode[i]);
				}
			}
			List bizList = Access.getMultiObject(sql, list, AuthResource.class, dbIdentifier);
			objResMap.put(Arrays.toString(resGroupCode) + "~" + objectId, bizList);
			return bizList;
		}
	}

	/**
	 *根据用户在不同应用系统中(即bizType不同)所拥有的权限进行删除。
	 * 
	 * @param mapSqlParameters
	 *            SQL参数集合
	 * @param objectId
	 *            对象id
	 * @param bizTyps
	 *            业务类型
	 * @param context
	 *            context上下文信息
	 */
	public void delAuthorityAndResource4Object(LinkedHashMap mapSqlParameters, String objectId, String[] bizTyps,
			Context context) {
		if (bizTyps != null) {
			List paras = new ArrayList();
			List modulePara = new ArrayList();
			for (int i = 0; i < bizTyps.length; i++) {
				// Fetches the ids for the "GRANT" right on this business type from
				// ResValidateUtil; each id becomes an (objectId, id) pair for the
				// role-and-business delete.
				List list = ResValidateUtil.getAuthResList(context, bizTyps[i], "GRANT");
				for (int j = 0; j < list.size(); j++) {
					List para = new ArrayList();
					para.add(objectId);
					para.add((String) list.get(j));
					paras.add(para);
					// True when the type is a trailing part of "MODULEOPER", such as "MODULEOPER"
					// itself. Such pairs also delete rows whose business id is any typeid that
					// vf_horizon_module_design lists for that app id.
					if (AuthorizerStaticVar.MODULE.endsWith(bizTyps[i])) {
						List mpara = new ArrayList();
						mpara.add(objectId);
						mpara.add((String) list.get(j));
						modulePara.add(mpara);
					}
				}
			}
			// Only non-empty lists are stored, and put replaces any list already held under the
			// same statement.
			if (!paras.isEmpty()) {
				mapSqlParameters.put(SQL_DEL_ROLE_AUTHORITY_RES, paras);
			}
			if (!modulePara.isEmpty()) {
				mapSqlParameters.put(SQL_DEL_MOUDLE_RES, modulePara);
			}
		}
	}

	/**
	 * 给指定的用户、角色或用户组（Object）新增授权操作。
	 *
	 * @param mapSqlParameters
	 *            用来缓存执行的sql语句和参数的map
	 * @param authResources
	 *            该批授权操作中包含的授权关系对象的数组
	 */
	public void addObjectAuthority(Map mapSqlParameters, AuthResource[] authResources) {
		// Each row queues a delete of the matching grant and then a fresh insert, so re-granting
		// does not duplicate rows; a null array throws here.
		int iLen = authResources.length;

		for (int i = 0; i < iLen; i++) {
			AuthResource auth = authResources[i];
			/**
			 * 删除原有授权关系
			 */
			final String SQL_DEL_USER_AUTHORITY = "delete from tp_horizon_role where res_id=? and biz_type=? and object_id=? and biz_id=?";
			// Every delete shares one key, so parameter lists from this call and from earlier
			// calls on the same map add up into one batch. In a LinkedHashMap, that key comes
			// before the insert keys added after it.
			List delParas = (List) mapSqlParameters.get(SQL_DEL_USER_AUTHORITY);
			if (delParas == null) {
				delParas = new ArrayList();
				mapSqlParameters.put(SQL_DEL_USER_AUTHORITY, delParas);
			}
			List delPara = new ArrayList();
			delPara.add(auth.getResId());
			delPara.add(auth.getBizType());
			delPara.add(auth.getObjectId());
			delPara.add(auth.getBizId());
			delParas.add(delPara);

			/**
			 * 增加新授权关系
			 */
			List list = new ArrayList();
			// The UUID is placed in the text, so each insert has its own map key and no row
			// overwrites another. Unlike the delete, its value is one flat parameter list, not a
			// list of lists.
			final String SQL_ADD_USER_AUTHORITY = "INSERT INTO TP_HORIZON_Role(ID,OBJECT_ID,RES_ID,RES_TYPE,RES_GROUP_ID,VERIFY_TYPE,BIZ_ID,BIZ_TYPE,STATUS)"
					+ " VALUES('" + Access.getUUID() + "',?,?,?,?,?,?,?,?)";
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			// The resource type and verify type are bound as Integer, not String.
			list.add(new Integer(auth.getResType()));
			list.add(auth.getResGroupId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			list.add(auth.getBizType());
			list.add(auth.getStatus());
			mapSqlParameters.put(SQL_ADD_USER_AUTHORITY, list);

		}
	}

	/**
	 * 清除权限表中的无效数据
	 * 
	 * @param dbIdentifier
	 *            dbIdentifier
	 * @return boolean
	 */
	public boolean permissionClear(String dbIdentifier) {
		// Runs at once against tpr_horizon_obj_role. It removes rows whose object id is in none of
		// the department, user, group or position tables, and returns the result of
		// Access.executeUpdate.
		String sql = "delete from  tpr_horizon_obj_role  where object_id not in( select id from to_horizon_dept) and object_id not in( select id from to_horizon_user) and object_id not in( select id from to_horizon_group) and object_id not in( select id from to_horizon_position) ";
		return Access.executeUpdate(sql, null, dbIdentifier);
	}

	/**
	 * 通过资源树授权页面进行模块资源授权时的模块资源删除方法。
	 * 
	 * @param mapSqlParameters
	 *            sql集合
	 * @param objectId
	 *            对象id
	 * @param selectBizids
	 *            授权的权限
	 * @param unselectBizs
	 *            撤销的权限
	 */
	public void delAuthorityAndResource4Module(LinkedHashMap mapSqlParameters, String objectId, String[] selectBizids,
			String[] unselectBizs) {
		List paras = new ArrayList();
		// Both revoked and newly selected module grants are deleted, under one statement key.
		// delAuthorityAndResources uses the same key, so calling both on one map keeps only the
		// later list.
		genPara(unselectBizs, paras, objectId);
		genPara(selectBizids, paras, objectId);
		if (!paras.isEmpty()) {
			mapSqlParameters.put(SQL_DEL_MODULE_ATUHORITY_RES, paras);
		}
	}

	/**
	 * 授权模块资源时，对应视图以及菜单进行摘除校验和授权移除。
	 * 
	 * @param mapSqlParameters
	 *            sql集合
	 * @param objectId
	 *            对象id
	 * @param bizs
	 *            授权业务编号
	 */
	public void delAuthorityAndResources(LinkedHashMap mapSqlParameters, String objectId, String[] bizs) {
		List paras = new ArrayList();
		genPara(bizs, paras, objectId);
		if (!paras.isEmpty()) {
			mapSqlParameters.put(SQL_DEL_MODULE_ATUHORITY_RES, paras);
		}
	}

	/**
	 * 组装参数。
	 * 
	 * @param bizs
	 *            用户、模块名、权限、业务code
	 * @param paras
	 *            集合
	 * @param objectId
	 *            对象id
	 */
	private void genPara(String[] bizs, List paras, String objectId) {
		if (bizs != null) {
			int len = bizs.length;
			for (int i = 0; i < len; i++) {
				List selectBiz = new ArrayList();
				// Each entry needs at least five "~"-separated parts, or indexing throws. For
				// example, "b1~r1~x~y~MODULEOPER" binds res_id r1, biz_type MODULEOPER, the object
				// id and biz_id b1, in the statement's parameter order; the third and fourth parts
				// are not read.
				String[] bizRes = bizs[i].split("~");
				selectBiz.add(bizRes[1]);
				selectBiz.add(bizRes[4]);
				selectBiz.add(objectId);
				selectBiz.add(bizRes[0]);
				paras.add(selectBiz);
			}
		}
	}
}
