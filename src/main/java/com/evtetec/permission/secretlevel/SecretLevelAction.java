/*
 * Manages per-user secret levels stored in TP_USER_SECRETLEVEL and checks recipients against the
 * level of the forms being routed. A row's STATUS is '100' once its level is in force and '900'
 * after rejection. When authInit.authCheck is '1', setUserSecretLevel stages the new level in
 * STATUS, and examineUserSecretLevel later approves it into SECRETLEVEL or rejects it.
 * isSecretLevel combines getMaxSecretLevel, the secretlevelsafe switch and a count query to decide
 * whether every user of the receiving organizations reaches the level. The static methods write
 * operator log records for setting, examining and access checks.
 */
package com.evtetec.permission.secretlevel;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.api.OperatorLogFactory;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.organization.IOrganizationQuery;
import com.evtetec.organization.OrganizationFactory;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecretLevelAction {
	/**
	 * Organization query service that resolves the receiving organization ids to user ids.
	 */
	private IOrganizationQuery orgQueryInterface = OrganizationFactory.getOrgQueryInstance();
	/**
	 * 获取当前用户的密级
	 * @return 密级记录(SECRETLEVEL)
	 */
	public Map<String,String> getUserSecretLevel(){
		Context context = ContextFactory.getContext();
		String userId = context.getUserId();
		
		// Rows whose STATUS holds a staged level awaiting examination are excluded, while a
		// rejected row ('900') still returns the level it had before.
		String sql = "SELECT SECRETLEVEL FROM TP_USER_SECRETLEVEL WHERE USERID=? AND (STATUS='100' or STATUS='900')";
		List<String> list = new ArrayList<String>();
		list.add(userId);
		return Access.getSingleMap(sql, list, context.getTenantCode());
	}
	
	/**
	 * 判断接收机构下的人员密级是否都满足要求，满足返回true,否则false
	 * @param orgIdStr
	 * @return
	 */
	public boolean isSecretLevel(String orgIdStr){
		// This is -1 when no form carries a level, and that makes the check below pass.
		int level = getMaxSecretLevel();
		return isSecretLevel(level, orgIdStr);
	}
	
	public boolean isSecretLevel(int level,String orgIdStr){
		// Defaults to true, so the check passes when level is 0 or less, when the switch is off,
		// when orgIdStr is empty or when the organizations have no users.
		boolean allMeetLevel = true;
		if(level>0){
			boolean isStart = getSecretLevelStart();
			if(isStart&&StringUtil.hasValue(orgIdStr)){
				//获取接收人机构的人员
				List<String> userIdList = orgQueryInterface.getUserIdsByOrgIds(orgIdStr);
				if(null!=userIdList&&!userIdList.isEmpty()){
					// A user in several of the organizations appears only once, so the count is
					// compared with distinct users. Example: level 3 and users [a, b, a] become
					// [a, b]; if only a has a row at level 3 or above, the count is 1 and the
					// result is false.
					userIdList = removeDuplicateWithOrder(userIdList);
							int userCount = getSecretLevelCount(level,userIdList);
							allMeetLevel = userCount==userIdList.size();
				}
			}
		}
		return allMeetLevel;
	}
	
	/**
	 * 获取userId在接收人范围内并且密级级别大于等于level的记录数
	 * @param level
	 * @param userIdList
	 * @return
	 */
	private int getSecretLevelCount(int level,List<String> userIdList){
		Context context = ContextFactory.getContext();
		String tenantCode = context.getTenantCode();
		if(null!=userIdList&&!userIdList.isEmpty()){
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT T.ID FROM TP_USER_SECRETLEVEL T ");
			// The level is placed into the SQL text, while the user ids are bound as parameters.
			sql.append("WHERE T.SECRETLEVEL >= '");
			sql.append(level);
			sql.append("' AND USERID IN ( ");
			int le = userIdList.size();
			for(int i=0;i<le;i++){
				sql.append("?,");
			}
			// Drops the comma after the last placeholder, so two ids give 'IN ( ?,?)'.
			sql.deleteCharAt(sql.lastIndexOf(","));
			sql.append(")");
			// Matching rows are counted, so a user is counted once for each row it has in the
			// table.
			return Access.getRsCount(sql.toString(), userIdList, tenantCode);
		}
		return 0;
	}
	
	
	/**
	 * 移除集合中重复元素，并保持顺序
	 * @param list	需要移除重复元素的原始list
	 * @return 移除后的list
	 */
	private List<String> removeDuplicateWithOrder(List<String> list){
		List<String> newList = null;
		if(null!=list&&!list.isEmpty()){
			newList = new ArrayList<String>();
			for( String userId : list){
				if(!newList.contains(userId)){
					newList.add(userId);
				}
			}
		}
		// Returns null for null or empty input; isSecretLevel only calls it with a non-empty list.
		return newList;
	}
	
	/**
	 * 获取流转表单中最高的密级级别
	 * @return
	 */
	public int getMaxSecretLevel(){
		int maxSecretLevel = -1;
		Context context = ContextFactory.getContext();
		// Each FORMID value names a form, and that form's level is read from the parameter named
		// by the form id plus the secret-level suffix. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException. Example: two forms at 2 and 3 give 3.
		String[] formids = context.getParameterValues("FORMID");
		if(formids!=null){
			for(String tempFormid : formids){
				String tempSecretLevel = context.getParameter(tempFormid+"_HORIZON_SECRETLEVEL");
				if(StringUtil.hasValue(tempSecretLevel)){
					if(Integer.parseInt(tempSecretLevel)>maxSecretLevel){
						maxSecretLevel = Integer.parseInt(tempSecretLevel);
					}
				}
			}
		}
		return maxSecretLevel;
	}
	
	private boolean getSecretLevelStart(){
		boolean isOn = false;
		ConfigurationInfo configInfo =  ConfigurationInfoFactory.getConfigurationInfo();
		Map map = configInfo.getProjectConfigItems("secretlevelsafe");
		if(map!=null&&!map.isEmpty()){
			String secretlevelstart = (String)map.get("secretlevelstart");
			// Only the exact lowercase 'on' enables checking, and a missing section or key leaves
			// it off.
			isOn = "on".equals(secretlevelstart);
		}
		return isOn;
	}
	
	/**
	 * Applies the level in parameter miji to each '|'-separated user id in idsList, updating the
	 * user's row when one exists and inserting one otherwise. With authInit.authCheck equal to
	 * '1', the level goes into STATUS for later examination and an inserted row gets a null
	 * SECRETLEVEL. Otherwise it is written to SECRETLEVEL with STATUS '100' at once.
	 */
	public String setUserSecretLevel(){
		Context context = ContextFactory.getContext();
		String userIds = context.getParameter("idsList");
		boolean isOk = false;
		if(StringUtil.hasValue(userIds)){
			
			String[] userIdArr = userIds.split("\\|");
			if(userIdArr != null && userIdArr.length > 0)
			{
				ConfigurationInfo configInfo =  ConfigurationInfoFactory.getConfigurationInfo();
				Map map = configInfo.getProjectConfigItems("authInit");
				String authCheck = null;
				if(map != null && !map.isEmpty()){
					authCheck = (String)map.get("authCheck");
				}
				int len = userIdArr.length;
				String sql;
				String selSql;
				List list;
				List selList;
				List li;
				String miji = context.getParameter("miji");
				for(int i=0;i<len;i++)
				{
					selSql = "select id from TP_USER_SECRETLEVEL where userid = ?";
					selList = new ArrayList(1);
					selList.add(userIdArr[i]);
					li = Access.getSingleList(selSql, selList,context.getTenantCode());
					
					if(li != null && li.size() != 0)
					{
						if("1".equals(authCheck))
						{
							sql = "update TP_USER_SECRETLEVEL set status = ? where userid = ?";
							list = new ArrayList();
							list.add(miji);
							list.add(userIdArr[i]);
							isOk = Access.executeUpdate(sql, list,context.getTenantCode());
						}
						else
						{
							sql = "update TP_USER_SECRETLEVEL set SECRETLEVEL = ?,status = '100' where userid = ?";
							list = new ArrayList();
							list.add(miji);
							list.add(userIdArr[i]);
							isOk = Access.executeUpdate(sql, list,context.getTenantCode());
						}
					}
					else
					{
						if("1".equals(authCheck))
						{
							sql = "INSERT INTO TP_USER_SECRETLEVEL (ID, USERID, SECRETLEVEL, STATUS) VALUES (?,?,?,?)";
							list = new ArrayList();
							list.add(Access.getUUID());
							list.add(userIdArr[i]);
							list.add(null);
							list.add(miji);
							isOk = Access.executeUpdate(sql, list,context.getTenantCode());
						}
						else
						{
							sql = "INSERT INTO TP_USER_SECRETLEVEL (ID, USERID, SECRETLEVEL, STATUS) VALUES (?,?,?,?)";
							list = new ArrayList();
							list.add(Access.getUUID());
							list.add(userIdArr[i]);
							list.add(miji);
							list.add("100");
							isOk = Access.executeUpdate(sql, list,context.getTenantCode());
						}
					}
					// The first failed write stops the loop with an error message. Users handled
					// before it stay written and logged, and the success message below is not set.
					if(!isOk)
					{
						context.setMessage("操作失败,请重试或联系管理员!");
						break;
					}
					else
					{
						//记录人员机密等级设置日志
						setUserSecretLevelLog(context.getUserId(), userIdArr[i],context,miji);
					}
				}
			}
				
		}
		// isOk stays false when idsList is empty, so no message is set in that case.
		if(isOk){
			context.setMessage("操作成功!");
		}
		context.setRequestAttribute("type", "secretlevel");
		
		return "success";
		
	}
	
	/**
	 * Approves the staged levels of the '|'-separated users in idsList when flag is '1', and
	 * rejects them for any other flag.
	 */
	public String examineUserSecretLevel(){
		Context context = ContextFactory.getContext();
		String userIds = context.getParameter("idsList");
		String flag = context.getParameter("flag");
		boolean isOk = false;
		if(StringUtil.hasValue(userIds)){
			
			String[] userIdArr = userIds.split("\\|");
			if(userIdArr != null && userIdArr.length > 0){
				int len = userIdArr.length;
				String sql = null;
				List para = new ArrayList();
				List list;
				for(int i=0;i<len;i++)
				{
					// One parameter list is built per user, each holding a single id for the
					// single placeholder of the statement.
					list = new ArrayList();
					list.add(userIdArr[i]);
					para.add(list);
				}
				
				if("1".equals(flag))
				{
					// Approval copies the level staged in STATUS into SECRETLEVEL and resets
					// STATUS to '100'; a row already approved ('100') or rejected ('900') has no
					// staged level and is left as it is. Rejection sets STATUS '900' and leaves
					// SECRETLEVEL unchanged.
					sql = "update TP_USER_SECRETLEVEL set SECRETLEVEL = STATUS, STATUS = '100' where userid in (?) and STATUS not in ('100','900')";
				}
				else
				{
					sql = "update TP_USER_SECRETLEVEL set status='900' where userid in (?)";
				}
				LinkedHashMap map = new LinkedHashMap();
				map.put(sql, para);	
				// All user ids go to executeMultiUpdate in one call, and logs are written for
				// every user only when that call reports success.
				isOk = Access.executeMultiUpdate(map,context.getTenantCode());
				if(!isOk)
				{
					context.setMessage("操作失败,请重试或联系管理员!");
				}
				else
				{
					context.setMessage("操作成功!");
					//记录人员机密等级审核日志
					for(int j=0;j<len;j++)
					{
						examineUserSecretLevelLog(context.getUserId(), userIdArr[j],context,flag);
					}
				}
			}
			
		}
		context.setRequestAttribute("type", "secretlevel");
		
		return "success";
		
	}
	
	
	/**
	 * 记录人员机密等级设置日志
	 * @param curUserid
	 * @param userid
	 * @param context
	 * @param miji
	 */
	public static void setUserSecretLevelLog(String curUserid,String userid,Context context,String miji){
		// Records the setting with result '1'. The operator's name and department come from the
		// organization service, and the IP, user agent and Content-Length come from the request
		// context.
		OperatorTotalLog log = new OperatorTotalLog();
		Map curUsermap = OrganizationCommonFactory.getOrgSelectInstance().getUserByID(curUserid,context.getTenantCode());
		Map userMap = OrganizationCommonFactory.getOrgSelectInstance().getUserByID(userid,context.getTenantCode());
		log.setId(Access.getUUID());
		log.setUserId(curUserid);
		log.setUserName((String)curUsermap.get("name"));
		log.setDeptName((String)curUsermap.get("deptName"));
		log.setLogdefId("HZ_SYSTEM_SECRETLEVELSET_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setOperResult("1");
		log.setModuleId("HZtO2XiTSBH3GRAAi8tUQtUnc1r1QVCe");
		// 填充模块中文名字
		log.setModuleName("系统日志");
		log.setLogName("人员涉密等级设置日志");
		log.setHttpBytes(context.getHeader("Content-Length"));
		
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		OperatorLogFactory.getInstance().saveLog(log,null);
	}
	
	
	
	/**
	 * 记录人员机密等级审核日志
	 * @param curUserid
	 * @param userid
	 * @param context
	 * @param flag
	 */
	public static void examineUserSecretLevelLog(String curUserid,String userid,Context context,String flag){
		OperatorTotalLog log = new OperatorTotalLog();
		Map curUsermap = OrganizationCommonFactory.getOrgSelectInstance().getUserByID(curUserid,context.getTenantCode());
		Map userMap = OrganizationCommonFactory.getOrgSelectInstance().getUserByID(userid,context.getTenantCode());
		log.setId(Access.getUUID());
		log.setUserId(curUserid);
		log.setUserName((String)curUsermap.get("name"));
		log.setDeptName((String)curUsermap.get("deptName"));
		log.setLogdefId("HZ_SYSTEM_SECRETLEVELEXAMINE_LOG");
		log.setOperTime(DateUtil.getNow());
		// '1' marks approval and '2' marks rejection.
		log.setOperResult("1".equals(flag)?"1":"2");
		log.setModuleId("HZtO2XiTSBH3GRAAi8tUQtUnc1r1QVCe");
		// 填充模块中文名字
		log.setModuleName("系统日志");
		flag = "1".equals(flag)?"通过":"不通过";
		log.setLogName("人员涉密等级审核日志");
		log.setHttpBytes(context.getHeader("Content-Length"));
		
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		OperatorLogFactory.getInstance().saveLog(log,null);
	}
	
	
	/**
	 * 非流程表单数据涉密访问记入日志
	 * @param identifier
	 * @param curUserid
	 * @param formid
	 * @param dataid
	 */
	public static void checkUserSecretLevelLog(String identifier,String curUserid,String formid,String dataid){
		OperatorTotalLog log = new OperatorTotalLog();
		// The user record is looked up with the given identifier, while the request details come
		// from the current context.
		Map curUsermap = OrganizationCommonFactory.getOrgSelectInstance().getUserByID(curUserid,identifier);
		log.setId(Access.getUUID());
		log.setUserId(curUserid);
		log.setUserName((String)curUsermap.get("name"));
		log.setDeptName((String)curUsermap.get("deptName"));
		log.setLogdefId("HZ_SYSTEM_SECRETLEVELCHECK_LOG");
		log.setOperTime(DateUtil.getNow());
		// Access checks are logged with result '2'.
		log.setOperResult("2");
		log.setModuleId("HZtO2XiTSBH3GRAAi8tUQtUnc1r1QVCe");
		// Stores the form request path with formid and dataid so the accessed record can be
		// identified.
		log.setHttpRequest("form.template.default.jsp?formid="+formid+"&dataid="+dataid);
		// 填充模块中文名字
		log.setModuleName("系统日志");
		log.setLogName("数据访问密级安全校验日志");
		Context context = ContextFactory.getContext();
		log.setHttpBytes(context.getHeader("Content-Length"));
		
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		OperatorLogFactory.getInstance().saveLog(log,null);
	}
	
	/**
	 * 流程表单数据涉密访问记入日志
	 * @param curUserid
	 * @param curUserName
	 * @param curUserDeptName
	 * @param workid
	 * @param trackid
	 * @param nodeName
	 * @param actionName
	 */
	public static void checkWorkFlowUserSecretLevelLog(String curUserid,String curUserName,String curUserDeptName,String workid,String trackid,String nodeName,String actionName){
		// Takes the user's name and department from the caller instead of looking them up, and
		// records the work and track ids as the request.
		OperatorTotalLog log = new OperatorTotalLog();
		log.setId(Access.getUUID());
		log.setUserId(curUserid);
		log.setUserName(curUserName);
		log.setDeptName(curUserDeptName);
		log.setLogdefId("HZ_SYSTEM_SECRETLEVELFLOW_LOG");
		log.setOperTime(DateUtil.getNow());
		log.setOperResult("2");
		log.setModuleId("HZtO2XiTSBH3GRAAi8tUQtUnc1r1QVCe");
		log.setHttpRequest("WORKID："+workid+"  TRACKID："+trackid);
		// 填充模块中文名字
		log.setModuleName("系统日志");
		log.setLogName("流程密级安全校验日志");
		Context context = ContextFactory.getContext();
		log.setHttpBytes(context.getHeader("Content-Length"));
		
		log.setIp(context.getIP());
		log.setUserAgent(context.getHeader("User-Agent"));
		OperatorLogFactory.getInstance().saveLog(log,null);
	}
}
