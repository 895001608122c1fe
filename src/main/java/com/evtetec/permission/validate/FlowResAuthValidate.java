/*
 * Static checks on flow grants for a flow id and user, each passing a fixed resource code (START,
 * MANAGE or DESIGN) to a validator kept per thread. The list methods ask for flow ids of business
 * type FLOWOPER under those codes. The role queries read which role ids hold a code on a flow, and
 * which objects hold the flow's MANAGE roles.
 */
package com.evtetec.permission.validate;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.List;

public class FlowResAuthValidate {


	/**
	 * Holds one ResValidateImpl per thread, created on first use and reused by later calls on that
	 * thread.
	 */
	private static ThreadLocal threadLocalAuthentication=new ThreadLocal();

	private static ResValidateInteface getValidateObject()
	{
		//从threadlocal中获得第一次调用存放到threadlocal中的object
		ResValidateInteface  objAuthentication=(ResValidateInteface)threadLocalAuthentication.get();

		if(objAuthentication==null)
		{
			objAuthentication=new ResValidateImpl();
			//将新生成的校验对象存入threadlocal
			threadLocalAuthentication.set(objAuthentication);
		}

		return objAuthentication;


	}

	/**
	 * Decided by ResValidateImpl.validateBizAuth with the flow id as the business id; a user with
	 * no roles gets false.
	 */
	public static boolean authFlowStart(String flowid,String userid,String dbIdentifier)
	{

		ResValidateInteface resValidate=getValidateObject();

		return resValidate.validateBizAuth(userid, flowid, "START", dbIdentifier);
	}

	public static boolean authFlowManage(String flowid,String userid,String dbIdentifier)
	{
		ResValidateInteface resValidate=getValidateObject();

		return resValidate.validateBizAuth(userid, flowid, "MANAGE", dbIdentifier);

	}

	public static boolean authFlowDesign(String flowid,String userid,String dbIdentifier)
	{
		ResValidateInteface resValidate=getValidateObject();

		return resValidate.validateBizAuth(userid, flowid, "DESIGN", dbIdentifier);
	}

	/**
	 * These list methods go through ResValidateImpl's SQL query, so only grants with status '1' in
	 * resource group FLOWOPER are returned.
	 */
	public static List getFlowDesignList(String userid,String dbIdentifier)
	{
		ResValidateInteface resValidate=getValidateObject();

		return resValidate.getResList(userid, "FLOWOPER","DESIGN", dbIdentifier);
	}

	public static List getFlowManageList(String userid,String dbIdentifier)
	{
		ResValidateInteface resValidate=getValidateObject();

		return resValidate.getResList(userid, "FLOWOPER","MANAGE", dbIdentifier);
	}

	public static List getFlowStartList(String userid,String dbIdentifier)
	{
		ResValidateInteface resValidate=getValidateObject();

		return resValidate.getResList(userid, "FLOWOPER","START", dbIdentifier);
	}

	/**
	 *
	 * @param flowId 流程的ID
	 * @param resCode 流程资源类型，DESIGN，START，MANAGE
	 * @param dbIdentifier 应用所属数据源
	 * @return results flowRoles 流程角色列表
	 */
	public static List<String> getFlowRoles(String flowId, String resCode,
			String dbIdentifier){
		// Reads every role granted this code on this flow, with no status filter.
		String sql = "select object_id from tp_horizon_role role,tp_horizon_resource res where role.res_id=res.id and res.res_code=? and  role.biz_id=?";
		List<String> para = new ArrayList<String>();
		para.add(resCode);
		para.add(flowId);
		List<List<String>> list = Access.getMultiList(sql, para, dbIdentifier);
		// No grant returns null, not an empty list, so callers must check for null.
		if(list == null || list.isEmpty()){
			return null;
		}
		List<String> result = new ArrayList<String>();
		int len = list.size();
		for(int i = 0; i< len; i++){
			List<String> values = list.get(i);
			result.add(values.get(0));
		}
		return result;
	}
	/**
	 * 获取流程的管理角色列表
	 * @param flowId
	 * @param dbIdentifier
	 * @return
	 */
	public static List getFlowManageRoles(String flowId, String dbIdentifier){
		return FlowResAuthValidate.getFlowRoles(flowId, "MANAGE", dbIdentifier);
	}

	/**
	 * 取得流程管理角色下的用户列表数据, 从TPR_HORIZON_OBJ_ROLE获得
	 * @param flowId 流程ID
	 * @param dbIdentifier 数据源
	 * @return List<List<String>>( object_id, object_type, verify_type)
	 */
	public static List<List<String>> getFlowManageUserIds(String flowId, String dbIdentifier){
		//获得流程的管理角色
		List roles = FlowResAuthValidate.getFlowRoles(flowId, "MANAGE", dbIdentifier);
		List<List<String>> list = null;
		// Without MANAGE roles the result stays null and no query runs.
		if(null != roles && !roles.isEmpty()){
			list = new ArrayList<List<String>>();
			//获得流程角色下的用户ID 和 组织ID
			StringBuilder roleUserSQL = new StringBuilder("SELECT OBJECT_ID, OBJECT_TYPE, VERIFY_TYPE FROM TPR_HORIZON_OBJ_ROLE T WHERE ROLE_ID IN( ");
			List<String> para = new ArrayList<String>();
			// Each role id adds one placeholder and a trailing comma, and the last comma is
			// removed after the loop. Roles r1,r2 give "IN( ?,? )".
			for (Object object : roles) {
				roleUserSQL.append("?");
				roleUserSQL.append(",");
				para.add((String)object);
			}
			roleUserSQL.deleteCharAt(roleUserSQL.lastIndexOf(","));
			roleUserSQL.append(" )");
			list = Access.getMultiList(roleUserSQL.toString(), para, dbIdentifier);
		}
		return list;
	}

}
