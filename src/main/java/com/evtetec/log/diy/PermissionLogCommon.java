/*
 * Builds and saves audit records for permission checks and permission administration. Each static
 * method fills an OperatorTotalLog header with a new id, the operator's identity (null values
 * become ""), the current time, and log-definition and module codes. It then attaches one or two
 * OperatorSQLLog detail rows that carry the header id as their logId. The header and its details
 * go to the OperatorLogFactory singleton's saveLog in a single call. The authLog overloads differ
 * only in where identity and request data come from, and no state is kept between calls.
 */
package com.evtetec.log.diy;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.api.OperatorLogFactory;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PermissionLogCommon {
	
	//权限验证日志记录方法
	public static void authLog(String userId,String bizId,String resCode,boolean result,String dbIdentifier){
		// In this variant only the user id is known, so user name and department are stored as
		// empty strings and no request fields are set.
		OperatorTotalLog log = new OperatorTotalLog();
		if(userId==null)
			userId ="";
		// The id is generated before the detail row is built because the detail copies it through
		// getId as its logId, which links the two records.
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName("");
		log.setDeptName("");
		log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_RES_VALIDATE");
		log.setModuleName("权限验证");
		// The result flag picks both the log name and operResult: true gives "1", false gives "2".
		log.setLogName(result?"权限验证日志(验证成功)":"权限验证日志(验证失败)");
		log.setOperResult(result?"1":"2");
		String infoTitle = "";
		String infoMemo = "";
		// Example: bizId "B1", resCode "R9" and result false give memo "B1,R9"; a null bizId or
		// resCode is concatenated as the text "null".
		infoTitle = "访问资源"+bizId+" 权限CODE："+resCode+"验证返回 "+result;
		infoMemo = bizId+","+resCode;
		OperatorSQLLog sqlLog = new OperatorSQLLog();
		sqlLog.setSqllogSql(infoTitle);
		sqlLog.setSqlParameter(infoMemo);
		sqlLog.setLogId(log.getId());
		// The header and its single detail are saved together in one call.
		OperatorLogFactory.getInstance().saveLog(log,new OperatorSQLLog[]{sqlLog});
	}
	
	
	//权限验证日志记录方法
	public static void authLog(HttpServletRequest request,String bizId ,String resCode,boolean result,String dbIdentifier){
		OperatorTotalLog log = new OperatorTotalLog();
		// getSession() with no argument creates a session if the request has none, so the identity
		// lookups below can return null, which is handled next.
		HttpSession session = request.getSession();
		String userId = SessionUtil.getUserId(session);
		String userName = SessionUtil.getUserName(session);
		String deptName = SessionUtil.getDeptName(session);
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		// Stored as the URI and the method joined by a colon, for example "/app/res:GET".
		log.setHttpRequest(request.getRequestURI() + ":"  + request.getMethod());
		// The Referer header is stored as returned and is not replaced when absent.
		log.setHttpReferrer(request.getHeader("Referer"));
		// getContentLength returns -1 when the length is unknown, so that case is stored as "-1".
		log.setHttpBytes(request.getContentLength()+"");
		log.setIp(request.getRemoteAddr());
		log.setUserAgent(request.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_RES_VALIDATE");
		log.setModuleName("权限验证");
		log.setLogName(result?"权限验证日志(验证成功)":"权限验证日志(验证失败)");
		log.setOperResult(result?"1":"2");
		String infoTitle = "";
		String infoMemo = "";
		infoTitle = "访问资源"+bizId+" 权限CODE："+resCode+"验证返回 "+result;
		infoMemo = bizId+","+resCode;
		OperatorSQLLog sqlLog = new OperatorSQLLog();
		sqlLog.setSqllogSql(infoTitle);
		sqlLog.setSqlParameter(infoMemo);
		sqlLog.setLogId(log.getId());
		OperatorLogFactory.getInstance().saveLog(log,new OperatorSQLLog[]{sqlLog});
	}
	
	//权限验证日志记录方法
	public static void authLog(Context context,String bizId ,String resCode,boolean result,String dbIdentifier){
		OperatorTotalLog log = new OperatorTotalLog();
		// Identity comes from the Context; unlike the request variant, httpRequest and
		// httpReferrer are not set.
		String userId = context.getUserId();
		String userName = context.getUserName();
		String deptName = context.getDeptName();
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		// The Content-Length header is stored as raw text without parsing.
		log.setHttpBytes(context.getHeader("Content-Length"));
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_SECURITY_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_RES_VALIDATE");
		log.setModuleName("权限验证");
		log.setLogName(result?"权限验证日志(验证成功)":"权限验证日志(验证失败)");
		log.setOperResult(result?"1":"2");
		String infoTitle = "";
		String infoMemo = "";
		infoTitle = "访问资源"+bizId+" 权限CODE："+resCode+"验证返回 "+result;
		infoMemo = bizId+","+resCode;
		OperatorSQLLog sqlLog = new OperatorSQLLog();
		sqlLog.setSqllogSql(infoTitle);
		sqlLog.setSqlParameter(infoMemo);
		sqlLog.setLogId(log.getId());
		OperatorLogFactory.getInstance().saveLog(log,new OperatorSQLLog[]{sqlLog});
	}
	
	
	//角色授权日志记录方法
	public static void grantLog(List oldPer,List newPer,Context context,String roleId){
		// Records a role's permissions before and after a grant, always with operResult "1".
		OperatorTotalLog log = new OperatorTotalLog();
		String userId = context.getUserId();
		String userName = context.getUserName();
		String deptName = context.getDeptName();
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		log.setHttpBytes(context.getHeader("Content-Length"));
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_RES_GRANT");
		log.setModuleName("角色授权");
		log.setLogName("角色授权日志");
		log.setOperResult("1");
		String infoTitle = "";
		// The prefix carries the role id; the old permission entries are appended after it.
		StringBuffer infoMemo = new StringBuffer("roleId="+roleId+",grantInfo=");
		infoTitle = "原权限信息";
		// The slots are fixed: index 0 holds the old permissions and index 1 the new ones, and
		// both point at table tp_horizon_role.
		OperatorSQLLog[] sqlLogs = new OperatorSQLLog[2];
		OperatorSQLLog logOld = new OperatorSQLLog();
		logOld.setTableId("tp_horizon_role");
		logOld.setSqllogSql(infoTitle);
		logOld.setLogId(log.getId());
		// A null or empty old list leaves sqlParameter unset, but the row is still saved with its
		// title.
		if(oldPer!=null&&!oldPer.isEmpty()){
			int len = oldPer.size();
			for(int i=0;i<len;i++){
				// Each element must be an AuthResource; any other type throws ClassCastException
				// and nothing is saved.
				AuthResource resource = (AuthResource)oldPer.get(i);
				// Example: roleId "7" with entries B~R1 and B~R2 gives
				// "roleId=7,grantInfo=B~R1;B~R2;".
				infoMemo.append(resource.getBizId()+"~"+resource.getResId()+";");
			}
			logOld.setSqlParameter(infoMemo.toString());
		}
		sqlLogs[0] = logOld;
		
		OperatorSQLLog logNew = new OperatorSQLLog();
		
		infoTitle = "新权限信息";
		logNew.setLogId(log.getId());
		logNew.setSqllogSql(infoTitle);
		logNew.setTableId("tp_horizon_role");
		if(newPer!=null&&!newPer.isEmpty()){
			int len = newPer.size();
			// The buffer is rebuilt here so that the new entries are not appended after the old
			// ones.
			infoMemo = new StringBuffer("roleId="+roleId+",grantInfo=");
			for(int i=0;i<len;i++){
				AuthResource resource = (AuthResource)newPer.get(i);
				infoMemo.append(resource.getBizId()+"~"+resource.getResId()+";");
			}
			logNew.setSqlParameter(infoMemo.toString());
		}
		sqlLogs[1] = logNew;
		OperatorLogFactory.getInstance().saveLog(log,sqlLogs);
	}
	
	//权限审核日志记录方法
	public static void authCheckLog(String ids,String type,Context context,String roleId){
		// Only type "1" counts as a pass; any other value, including null, is logged as a failure,
		// while operResult stays "1" in both cases.
		OperatorTotalLog log = new OperatorTotalLog();
		String userId = context.getUserId();
		String userName = context.getUserName();
		String deptName = context.getDeptName();
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		log.setHttpBytes(context.getHeader("Content-Length"));
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_RES_CHECK");
		log.setModuleName("权限审核");
		log.setLogName("权限审核日志"+("1".equals(type)?"通过":"不通过"));
		log.setOperResult("1");
		String infoTitle = "";
		infoTitle = "权限审核-"+("1".equals(type)?"通过":"不通过");
		OperatorSQLLog[] sqlLogs = new OperatorSQLLog[1];
		OperatorSQLLog sqlLog = new OperatorSQLLog();
		sqlLog.setLogId(log.getId());
		sqlLog.setSqllogSql(infoTitle);
		// The ids string is stored exactly as passed.
		sqlLog.setSqlParameter(ids);
		sqlLogs[0] = sqlLog;
		OperatorLogFactory.getInstance().saveLog(log,sqlLogs);
	}
	
	
	//角色成员变更日志记录
	public static void roleMemberChangeLog(List oldPer,String[] objects,Context context){
		// Records a role's members before and after a change; the old members come as row maps and
		// the new ones as plain strings.
		OperatorTotalLog log = new OperatorTotalLog();
		String userId = context.getUserId();
		String userName = context.getUserName();
		String deptName = context.getDeptName();
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		log.setHttpBytes(context.getHeader("Content-Length"));
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_ROLE_OBJ_CHANGE");
		log.setModuleName("角色成员");
		log.setLogName("角色成员变更日志");
		log.setOperResult("1");
		String infoTitle = "";
		StringBuffer infoMemo = new StringBuffer("memberInfo=");
		infoTitle = "原成员信息";
		OperatorSQLLog[] sqlLogs = new OperatorSQLLog[2];
		OperatorSQLLog logOld = new OperatorSQLLog();
		logOld.setTableId("tpr_horizon_obj_role");
		logOld.setSqllogSql(infoTitle);
		logOld.setLogId(log.getId());
		// A null or empty old list leaves sqlParameter unset on the first row.
		if(oldPer!=null&&!oldPer.isEmpty()){
			int len = oldPer.size();
			for(int i=0;i<len;i++){
				 // Each element must be a Map keyed by object_type and object_id; a missing key
				 // prints "null". Example: "U" and "42" append "U_42;".
				 Map resource = (Map)oldPer.get(i);
				 infoMemo.append(resource.get("object_type")+"_"+resource.get("object_id")+";");
			}
			logOld.setSqlParameter(infoMemo.toString());
		}
		sqlLogs[0] = logOld;
		
		OperatorSQLLog logNew = new OperatorSQLLog();
		
		infoTitle = "新成员信息";
		logNew.setLogId(log.getId());
		logNew.setSqllogSql(infoTitle);
		logNew.setTableId("tpr_horizon_obj_role");
		if(objects!=null&&objects.length>0){
			int len = objects.length;
			// The buffer is reset so that the new members are not mixed with the old ones.
			infoMemo = new StringBuffer("memberInfo=");
			for(int i=0;i<len;i++){
				// Each new member string is appended as given and followed by ";".
				infoMemo.append(objects[i]+";");
			}
			logNew.setSqlParameter(infoMemo.toString());
		}
		sqlLogs[1] = logNew;
		OperatorLogFactory.getInstance().saveLog(log,sqlLogs);
	}
	
	//角色成员变更审核日志记录方法
	public static void authRoleMemberCheckLog(String ids,String type,Context context,String roleId){
		// This method repeats authCheckLog's pass/fail rule and detail title, but under module
		// HZ_AUTH_ROLE_CHANGE_CHECK.
		OperatorTotalLog log = new OperatorTotalLog();
		String userId = context.getUserId();
		String userName = context.getUserName();
		String deptName = context.getDeptName();
		if(userId==null)
			userId ="";
		if(userName == null)
			userName = "";
		if(deptName == null)
			deptName = "";
		log.setId(Access.getUUID());
		log.setUserId(userId);
		log.setUserName(userName);
		log.setDeptName(deptName);
		log.setOperTime(DateUtil.getNow());
		log.setHttpBytes(context.getHeader("Content-Length"));
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setModuleId("HZ_AUTH_ROLE_CHANGE_CHECK");
		log.setModuleName("角色成员变更审核");
		log.setLogName("角色成员变更日志"+("1".equals(type)?"通过":"不通过"));
		log.setOperResult("1");
		String infoTitle = "";
		infoTitle = "权限审核-"+("1".equals(type)?"通过":"不通过");
		OperatorSQLLog[] sqlLogs = new OperatorSQLLog[1];
		OperatorSQLLog sqlLog = new OperatorSQLLog();
		sqlLog.setLogId(log.getId());
		sqlLog.setSqllogSql(infoTitle);
		// The ids string is stored exactly as passed, as the only detail row.
		sqlLog.setSqlParameter(ids);
		sqlLogs[0] = sqlLog;
		OperatorLogFactory.getInstance().saveLog(log,sqlLogs);
	}
}
