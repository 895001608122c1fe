/*
 * Base for grant helpers that write object-to-resource authorizations as batches of parameterized
 * SQL. Each public method turns an AuthResource array into a LinkedHashMap whose keys are SQL
 * statements and whose values are lists of parameter rows, one row per resource. It queues its own
 * TPR_HORIZON_Obj_Resource statement first, then lets the subclass add statements for its own
 * table through addObjectAuthority or delObjectAuthority. The boolean variants run the whole map
 * through Access.executeMultiUpdate under the current tenant code; the map-taking variants only
 * fill a caller's map for the caller to run.
 */
package com.evtetec.authority.grant;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractAuthorityGrant implements AuthorityGrant {

	private static Logger logger = Logger
			.getLogger(AbstractAuthorityGrant.class);
	/**
	 * Eight placeholders, bound in the order getAddConditionByObjRes builds each row: new UUID,
	 * object id, object type, resource id, resource type, order number, verify type, business id.
	 */
	private static final String SQL_ADD_OBJECT_RESOURCE = "INSERT INTO TPR_HORIZON_Obj_Resource(ID,OBJECT_ID,OBJECT_TYPE,RES_OBJECT_ID,RES_TYPE,ORDER_NO,VERIFY_TYPE,BIZ_ID) VALUES(?,?,?,?,?,?,?,?)";
	private static final String SQL_ADD_BIZ_DATA = "INSERT INTO TPR_HORIZON_BIZ_DATA(ID,BIZ_RES_ID,RESGROUP_ID,BIZ_DATA_ID,BIZ_TYPE)VALUES(?,?,?,?,?)";
	/**
	 * Matches on four columns, which getDelConditionByObjRes supplies in this order, so a row is
	 * removed only when its verify type and business id also match.
	 */
	private static final String SQL_DEL_OBJECT_RESOURCE = "DELETE FROM TPR_HORIZON_Obj_Resource WHERE object_id=? AND res_object_id=? AND verify_type=? AND biz_id=?";
	private static final String SQL_DEL_OBJECT_RESOURCE1 = "DELETE FROM TPR_HORIZON_Obj_Resource WHERE object_id=? AND res_object_id=? AND verify_type=?";
	private static final String SQL_DEL_OBJECT_RESOURCE2 = "DELETE FROM TPR_HORIZON_Obj_Resource WHERE object_id=? AND res_object_id=?";
	/**
	 * Protected for subclasses: removes an object's rows for every resource listed under one
	 * resource group, found through the subquery on the group table.
	 */
	protected static final String SQL_DEL_OBJECT_RESOURCE3 = "DELETE FROM TPR_HORIZON_Obj_Resource WHERE object_id=? AND res_object_id in (select res_id from tpr_horizon_resource_group where res_group_id=? )";
	private static final String SEARCH_RESOURCE_BY_GROUP = "SELECT r.* FROM TPR_HORIZON_resource_group rg,TP_HORIZON_resource r where rg.res_id = r.id and rg.res_group_id=?";
	private static final String SEARCH_BIZ_DATA = "SELECT T.ID FROM TPR_HORIZON_BIZ_DATA T WHERE T.BIZ_RES_ID=? AND T.RESGROUP_ID=? AND T.BIZ_TYPE=?";
	private Map mapOtherAuthorityValues;

	public void setOtherAuthorityValues(LinkedHashMap mapAuthorityValues) {
		this.mapOtherAuthorityValues = mapAuthorityValues;
	}

	/**
	 * Null or empty input is logged and returns false before any SQL is built or run. Otherwise
	 * the map's insertion order puts the object-resource insert ahead of whatever the subclass
	 * adds, and the result is whatever executeMultiUpdate reports.
	 */
	public boolean grant2Object(AuthResource[] arrAuthResources) {
		if (arrAuthResources == null || arrAuthResources.length == 0) {
			logger.error("授权资源对象数组为 null 或者 为空.");
			return false;
		}
		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		// 与对象有关的参数--授权相关
		List lstConditionObjRes = getAddConditionByObjRes(arrAuthResources);
		mapSqlParameters.put(SQL_ADD_OBJECT_RESOURCE, lstConditionObjRes);

		// 注入具体维护授权关系的 SQL 与参数
		addObjectAuthority(mapSqlParameters, arrAuthResources);

		// 执行一组操作
		return Access.executeMultiUpdate(mapSqlParameters, getTenantCode());

	}

	/**
	 * 删除与对象有关的授权信息
	 */
	public boolean delAuthorityAndResource4Object(AuthResource[] arrAuthResources) {
		// Same flow as the insert path: the object-resource delete is keyed first, the subclass
		// adds its own delete, and both go to one executeMultiUpdate call for the current tenant.
		if (arrAuthResources == null || arrAuthResources.length == 0) {
			logger.error("授权资源对象数组为 null 或者 为空.");
			return false;
		}
		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		// 与对象有关的参数--授权相关
		List lstConditionObjRes = getDelConditionByObjRes(arrAuthResources);
		mapSqlParameters.put(SQL_DEL_OBJECT_RESOURCE, lstConditionObjRes);

		// 注入具体维护授权关系的 SQL 与参数
		delObjectAuthority(mapSqlParameters, arrAuthResources);

		// 执行一组操作
		return Access.executeMultiUpdate(mapSqlParameters, getTenantCode());
	}

	/**
	 * Queues only the subclass's insert statement into the caller's map; no
	 * TPR_HORIZON_Obj_Resource row is added here and nothing is executed. Null or empty input
	 * leaves the map untouched.
	 */
	public void grant2Object(AuthResource[] arrAuthResources,
			LinkedHashMap mapAuthorityValues) {
		if (arrAuthResources == null || arrAuthResources.length == 0) {
			logger.error("授权资源对象数组为 null 或者 为空.");
			return;
		}
		// 注入具体维护授权关系的 SQL 与参数
		addObjectAuthority(mapAuthorityValues, arrAuthResources);
	}

	/**
	 * Queues the object-resource delete and the subclass delete into the caller's map without
	 * executing them. Because keys are SQL text, an entry already under the same statement has its
	 * parameter list replaced, though the key keeps its place in iteration order.
	 */
	public void delAuthorityAndResource4Object(AuthResource[] arrAuthResources,
			LinkedHashMap mapAuthorityValue) {
		if (arrAuthResources == null || arrAuthResources.length == 0) {
			logger.error("授权资源对象数组为 null 或者 为空.");
			return;
		}

		// 与对象有关的参数--授权相关
		List lstConditionObjRes = getDelConditionByObjRes(arrAuthResources);
		mapAuthorityValue.put(SQL_DEL_OBJECT_RESOURCE, lstConditionObjRes);

		// 注入具体维护授权关系的 SQL 与参数
		delObjectAuthority(mapAuthorityValue, arrAuthResources);
	}

	/**
	 * 获得对象的类型
	 */
	protected abstract String getObjectType();

	/**
	 * 注入维护 对象-资源 授权关系的 SQL 和 参数
	 * 
	 * @param mapSqlParameters
	 * @param arrAuthResources
	 */
	protected abstract void addObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] arrAuthResources);

	/**
	 * 注入删除 对象-资源 授权关系的 SQL 和 参数
	 * 
	 * @param mapSqlParameters
	 * @param arrAuthResources
	 */
	protected abstract void delObjectAuthority(LinkedHashMap mapSqlParameters,
			AuthResource[] arrAuthResources);

	/**
	 * 获得与 对象-资源 授权有关的参数
	 * 
	 * @param arrAuthResources
	 * @return
	 */
	private List getAddConditionByObjRes(AuthResource[] arrAuthResources) {
		List lstCondition = new ArrayList();
		int iLen = arrAuthResources.length;
		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			AuthResource auth = arrAuthResources[i];
			// Each row gets a new ID from Access.getUUID, so two calls with the same resources
			// produce rows with different IDs.
			list.add(Access.getUUID());
			list.add(auth.getObjectId());
			// When the resource carries no object type, the subclass's fixed code is used instead;
			// for example DeptAuthorityGarnt writes D for an untyped resource, while a type set on
			// the resource takes precedence.
			if (!StringUtil.hasValue(auth.getObjectType()))
				list.add(getObjectType());
			else
				list.add(auth.getObjectType());
			list.add(auth.getResId());
			// Primitive values are boxed so every row is a list of objects: the two type codes go
			// in as Integer and orderNo as Long.
			list.add(new Integer(auth.getResType()));
			list.add(new Long(auth.getOrderNo()));
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			lstCondition.add(list);
		}
		return lstCondition;
	}

	/**
	 * 获得租户代码
	 * 
	 * @return
	 */
	protected String getTenantCode() {
		// Read from the context on every call, so the tenant used is the one current when the
		// batch is executed, not when the helper was created.
		return ContextFactory.getContext().getTenantCode();
	}

	/**
	 * 删除对象与资源之间的授权的数据参数
	 * 
	 * @param arrAuthResources
	 * @return
	 */
	private List getDelConditionByObjRes(AuthResource[] arrAuthResources) {
		List lstCondition = new ArrayList();
		int iLen = arrAuthResources.length;
		for (int i = 0; i < iLen; i++) {
			AuthResource auth = arrAuthResources[i];
			List list = new ArrayList();
			// Four values per row in the order of SQL_DEL_OBJECT_RESOURCE: object id, resource id,
			// verify type, business id; the resource group plays no part in this delete.
			list.add(auth.getObjectId());
			list.add(auth.getResId());
			list.add(new Integer(auth.getVerifyType()));
			list.add(auth.getBizId());
			lstCondition.add(list);
		}
		return lstCondition;
	}

}
