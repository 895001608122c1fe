/*
 * Handles role-management requests. Each public method reads request parameters from the Context
 * returned by ContextFactory and does its work through a new RoleAccess, RoleUtil helpers, or SQL
 * run through Access for the current tenant code. Results go back as request attributes, a
 * message, JavaScript snippets for the page (jsCodes, jsClose) or raw response content. Every
 * public method returns the string "success", even when the operation fails, so outcome is
 * signalled only through messages and attributes. Private helpers normalise department ids, count
 * members of the system administrator role, URL-encode parameters and merge department lists.
 */
package com.evtetec.resource.role.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.Dept;
import com.evtetec.module.DeptManager;
import com.evtetec.module.Role;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.organization.OrgOperFactory;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.role.RoleAccess;
import com.evtetec.resource.role.RoleUtil;
import com.evtetec.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * <b>class function:</b> 角色操作类
 * 
 */
public class RoleAction {

	//操作成功状态码
	private String ROLE_SUCCESS = "success";
	//操作失败状态码
	private String ROLE_ERROR ="error";
	/**
	 * 
	 * <b>description :</b> 保存角色信息<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String saveRole(){
		Context context = ContextFactory.getContext();
		Role role = context.getDataObject(Role.class);
		RoleAccess ra = this.getRoleAccess(context);
		// Normalises a prefixed department id such as "D_42" to "42" before the role is persisted.
		this.setDeptId(role);
		boolean isOk = false;
		context.getParameter("taskSystemFlag");
		// An empty id marks a new role: it gets a UUID and is created; any existing id leads to an
		// update instead.
		if(!StringUtil.hasValue(role.getId())){
			role.setId(Access.getUUID());
			isOk = ra.create(role);
		}else{
			isOk = ra.update(role);
		}		
		// On success the opener window reloads and this popup closes; on failure no message or
		// script is set, yet the method still returns success.
		if(isOk){
			context.setMessage("保存成功！");
			context.setRequestAttribute("jsCodes","parent.opener.location.reload();");
			context.setRequestAttribute("jsClose","true");
		}
		return ROLE_SUCCESS;
	}
	/**
	 * 
	 * <b>description :</b> 查询角色详细信息<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String findRole(){
		Context context = ContextFactory.getContext();
		String tenantCode = context.getTenantCode();
		//角色ID
		String roleId = context.getParameter("roleId");
		String searchPara = context.getParameter("txtSearch");
		
		RoleAccess ra = this.getRoleAccess(context);
		// Role may be null when no role matches roleId; every later use of role checks for null
		// first.
		Role role = (Role)ra.getResource(roleId);		
		
		String  sql = RoleUtil.getRoleUseresBySql(roleId);    
		StringBuffer sb = new StringBuffer("");
		List paraList = null;
		// Wrapping the member query as derived table t lets the name filter and the object_type,
		// name ordering apply whatever the inner query looks like.
		sb.append("select * from (");
		sb.append(sql);
		sb.append(") t ");
		if(StringUtil.hasValue(searchPara)){
			paraList = new ArrayList();
			// Search text is bound as a parameter with wildcards on both sides, e.g. "li" becomes
			// "%li%", and echoed back so the form keeps it; without a search paraList stays null.
			sb.append(" where name like ?");
			paraList.add("%"+searchPara+"%");
			context.setRequestAttribute("txtSearch", searchPara);
		}
		else{
			context.setRequestAttribute("txtSearch", "");
		}
		
		sb.append(" order by t.object_type,t.name");
		
		sql = sb.toString();
		List list = null;
		// The row count sizes the Pages object first, then the same SQL and parameters fetch only
		// the current page.
		Pages pages = context.getPages(Access.getRsCount(sql,paraList,tenantCode));
		list = Access.getPagingMap(sql,paraList,pages,tenantCode);
		
		boolean isOper = false;
		boolean isGrant = false;
		
		//判断是否系统管理员
		
		/** 添加系统管理员判断逻辑开始   **/
		String syssql = "select count(*) from TPR_HORIZON_OBJ_ROLE tor ,TO_HORIZON_ROLE r where tor.OBJECT_ID = ? and tor.OBJECT_TYPE = 'U' and tor.ROLE_ID = r.id and r.ROLE_TYPE ='sys'";
		List para = new ArrayList(1);
		para.add(context.getUserId());
		// Counts the current user's direct user-type assignments to roles whose ROLE_TYPE is
		// 'sys'.
		List lis = Access.getSingleList(syssql,para,tenantCode);
		// The user counts as system admin if RoleAccess says so or the first value of the count
		// result is anything other than the string "0".
		boolean isSysAdmin =ra.validateSysAdmin() || !"0".equals(lis.get(0));
		/**添加系统管理员判断逻辑结束**/
		
		boolean isOrgAdmin = ra.validateOrgAdmin();
		// Either kind of admin may grant, except on a role whose code is
		// ORGANIZATION_ADMINISTRATOR.
		if(isSysAdmin||isOrgAdmin){
			isGrant = true;
			if( null!= role && role.getRoleCode().equals("ORGANIZATION_ADMINISTRATOR")) //组织管理员不能授权其管理的其他用户角色
				isGrant = false;
		}
		// System admins may always operate; org admins only on private roles (isPrivate 1) or when
		// no role was found, in which case granting is off. Example: an org admin viewing a
		// non-private role gets isOper false and isGrant true.
		if(isSysAdmin){
			isOper = true;
		}else if(isOrgAdmin){
			if(null != role){
				if(role.getIsPrivate() == 1 ){
					isOper = true;
					if(role.getRoleCode().equals("ORGANIZATION_ADMINISTRATOR")) //组织管理员不能授权其管理的其他用户角色
						isGrant = false;
				}
			}else{
				isOper =true;
				isGrant = false;
			}
		}
		
		// Runs last, so a role of type "sys" is never operable, even for a system admin.
		if(null != role && StringUtil.hasValue(role.getRoleType()) && role.getRoleType().equals("sys")){
			isOper = false;
		}
		
		// Flags reach the page as the strings "true" or "false".
		context.setRequestAttribute("isOper",Boolean.valueOf(isOper).toString());
		context.setRequestAttribute("isGrant",Boolean.valueOf(isGrant).toString());
		context.setRequestAttribute("isSysAdmin",Boolean.valueOf(isSysAdmin).toString());
		context.setRequestAttribute("role",role);
		context.setRequestAttribute("lstUserByRole",list);
		String ownDeptId = context.getParameter("ownDeptId");
		context.setRequestAttribute("ownDeptId",ownDeptId);
		
		//显示module模块提需要父角色定义
		String parentRoleListSql = "select * from TO_HORIZON_ROLE where role_class='no_extended'";
		// Loads every role whose role_class is 'no_extended' for the parent-role choice on the
		// page.
		List parentList = Access.getMultiMap(parentRoleListSql, null, tenantCode);
		context.setRequestAttribute("parentList", parentList);
		return ROLE_SUCCESS;
	}
	/**
	 * 
	 * <b>description :</b> 删除角色信息<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String delete(){
		Context context = ContextFactory.getContext();
		String tenantCode = ContextFactory.getContext().getTenantCode();
		String[] roleId = context.getParameterValues("roleId");
		RoleAccess ra = this.getRoleAccess(context);
		// Missing ids stop here with a message, before any deletion is attempted.
		if (roleId == null || roleId.length ==0){
			context.setMessage(" 未获得参数值：角色id数组 ");
			return ROLE_SUCCESS;
		}
		String flag = context.getParameter("flag");
		boolean isOk = ra.delete(roleId);
		if (isOk){
			LinkedHashMap saveMap = new LinkedHashMap();
			Access.executeUpdate(saveMap,tenantCode);
			context.setMessage("操作成功！");
			String flashUrl = "";
			// No flag reloads the parent frame; flag "single" reloads the opener and closes the
			// popup; any other flag value sets no script.
			if(!StringUtil.hasValue(flag)){
				flashUrl = "parent.location.reload();";
				context.setRequestAttribute("jsCodes",flashUrl);
			}
			if(StringUtil.hasValue(flag) && flag.equals("single")){
				flashUrl = "parent.opener.location.reload();";
				context.setRequestAttribute("jsCodes",flashUrl);
				context.setRequestAttribute("jsClose","true");
			}
		}else{
			context.setMessage(" 删除失败! ");
		}
		return ROLE_SUCCESS;
	}
	/**
	 * 取得按角色的分页用户集合(用户权限)<br>
	 * @param 无
	 * @return 字符串
	 */	
	public String getPagingRoleByUser(){
		Context context = ContextFactory.getContext();
		RoleAccess ra = this.getRoleAccess(context);
	    String roleId = context.getParameter("roleId");
		// RoleAccess handles the paging itself from the context.
		List list = ra.getPagingRoleOfUseres(context,roleId);
		context.setRequestAttribute("userList",list);
		return ROLE_SUCCESS;
	}
	/**
	 * 
	 * <b>description :</b> 解除用户的角色<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String roleReleaseUser(){
		Context context = ContextFactory.getContext();
		String[] userId = context.getParameterValues("userId");
		String roleId = context.getParameter("roleId");
		// roleId may hold several comma-separated ids; only the first is checked by the guard
		// below, but all are released.
		String[] rid= roleId.split(",");
		//系统管理员角色至少保留一个成员
		int iCount = countSysAdminMembers(rid[0]);
		// Refuses when the number of users sent equals the member row count of a
		// SYSTEM_ADMINISTRATOR role. Example: 3 member rows and 3 users sent is refused; 2 users
		// sent proceeds.
		if(userId.length == iCount){
			context.setMessage("系统管理员角色 至少存在一个元素");
			context.setRequestAttribute("jsCodes","parent.location.reload();");
			return ROLE_SUCCESS;
		}
		//解除角色
		boolean isOkU = RoleUtil.getObjectReleaseRole(rid,userId,"U","0");
		boolean isOkD = RoleUtil.getObjectReleaseRole(rid,userId,"D","0");
		boolean isOkG = RoleUtil.getObjectReleaseRole(rid,userId,"G","0");
		String ownDeptId = context.getParameter("ownDeptId");
		String roleType = context.getParameter("roleType");
		if (isOkU && isOkD && isOkG){
			// Each value is URL-encoded so commas or special characters in it cannot break the
			// reload query string.
			String actinUrl = "parent.location.href = 'role.find.do?roleId="+encodeUrlParam(roleId)+"&ownDeptId="+encodeUrlParam(ownDeptId)+"&roleType="+encodeUrlParam(roleType)+"'";
			context.setRequestAttribute("jsCodes",actinUrl);
			context.setMessage(" 删除成功! ");
		}
		context.setRequestAttribute("ownDeptId",ownDeptId);
		return ROLE_SUCCESS;
	}
	/**
	 * 取得数据权限用户角色信息<br>
	 * @param 无
	 * @return 字符串
	 */
	public String getObjectesByRoleId(){
		Context context = ContextFactory.getContext();
		String roleId = context.getParameter("roleId");
		String sql = RoleUtil.getRoleUseresBySql(roleId);
		
		List lstUsers = null ;
		String tenantCode = ContextFactory.getContext().getTenantCode();
		//得到角色下的所有用户
		lstUsers = Access.getMultiMap(sql,null,tenantCode);
		StringBuffer bufId = new StringBuffer();
		StringBuffer bufName = new StringBuffer();
		// Builds "type_id;" entries, then "/", then "name;" entries, e.g. "U_1;D_7;/Ann;Sales;".
		// No members yields an empty string.
		if(lstUsers != null && !lstUsers.isEmpty()){
			Iterator it = lstUsers.iterator();
			while(it.hasNext()){
				Map user = (Map)it.next();
				bufId.append(user.get("object_type")).append("_").append(user.get("id")).append(";");
				bufName.append(user.get("name")).append(";");
			}
			bufId.append("/");
			bufId.append(bufName);
		}
		String strUsers = bufId.toString();
		try {
			// The text is written as UTF-8 bytes for the client to parse.
			context.setResponseContent(strUsers.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ROLE_SUCCESS;
	}
	/**
	 * 取得分页角色信息<br>
	 * @param 无
	 * @return 字符串
	 */
	public String getPagingRole(){
		Context context = ContextFactory.getContext();
		RoleAccess ra= this.getRoleAccess(context);
		
		// Fixed page size of 15 roles.
		List list =  ra.getPagingResource(15);
		String isAdmin = "false";
		if(ra.validateSysAdmin()||ra.validateOrgAdmin()){
			isAdmin = "true";
		}
		context.setRequestAttribute("isAdmin",isAdmin);
		context.setRequestAttribute("pagingRole", list);
		return ROLE_SUCCESS;
	}
	/**
	 * 
	 * <b>description :</b> 用户分配角色<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String saveUserToRole(){
		Context context = ContextFactory.getContext();
		String tempObjectId = context.getParameter("objid");
		String roleId = context.getParameter("roleId");
		String verifyType = context.getParameter("verifyType");
		String[] objIds = null;
		String[] rid = null;
		// objid holds object ids separated by ";", and roleId holds role ids separated by ","; rid
		// stays null when roleId is empty.
		objIds = tempObjectId.split(";");
		if(roleId != null && roleId.length() > 0){
			rid =roleId.split(",");
		}
		// verifyType defaults to "0" when absent.
		if(!StringUtil.hasValue(verifyType)){
			verifyType = "0";
		}
		//权限类型（R:操作权限,D:数据权限）
		RoleUtil.getObjectGrantRole(rid,objIds,"U",verifyType,"R");
		return ROLE_SUCCESS;
	}
	/**
	 * <b>description :</b> 取得需管理的角色列表<br>
	 * @param 无
	 * @return 字符串
	 */
	public String getManageRoleList() {
		Context context = ContextFactory.getContext();
		RoleAccess ra = this.getRoleAccess(context);
		List roles = ra.getManageRoles();
		context.setRequestAttribute("roles", roles);
		return "success";
	}
	/**
	 * <b>description :</b> 角色树结构界面<br>
	 * @param 无
	 * @return 字符串
	 */
	public String roleManager() {
		Context context = ContextFactory.getContext();
		RoleAccess roleacc =this.getRoleAccess(context);
		
		//用户可以管理的部门
		List lstDept = roleacc.getDeptByResource();
		
		String isAdmin = "false";
		boolean isASysAdmin = roleacc.validateSysAdmin();
		if(isASysAdmin || roleacc.validateOrgAdmin()){
			isAdmin = "true";
		}
		
		String isSysAdmin = "false";
	
		if(isASysAdmin){
			isSysAdmin = "true";
		}
		// Combines departments the user administers with those RoleAccess returned.
		List lstTotalDept = this.getUserAllAdminDept(lstDept , context.getUserId());
		
		context.setRequestAttribute("lstTotalDept",lstTotalDept);
		context.setRequestAttribute("isAdmin",isAdmin);
		context.setRequestAttribute("isSysAdmin",isSysAdmin);
		context.setRequestAttribute("lstdept", lstDept);
		return "success";
	}
	/**
	 * <b>description :</b> 查询系统角色<br>
	 * @param 无
	 * @return 字符串
	 */
	public String getPagingRolesBySort() {
		Context context = ContextFactory.getContext();
		RoleAccess roleacc =this.getRoleAccess(context);
		String deptId = context.getParameter("did");
		String roleName = context.getParameter("roleName");
		String roleCode = context.getParameter("roleCode");
		String roleType = context.getParameter("roleType");
		List lstRole = new ArrayList();
		// Page size 15, filtered by department, name, code and type.
		lstRole = roleacc.getPagingSysRoles(15, deptId, roleName, roleCode, roleType);
		
		/** 添加系统管理员判断逻辑开始   **/
		String syssql = "select count(*) from TPR_HORIZON_OBJ_ROLE tor ,TO_HORIZON_ROLE r where tor.OBJECT_ID = ? and tor.OBJECT_TYPE = 'U' and tor.ROLE_ID = r.id and r.ROLE_TYPE ='sys'";
		List para = new ArrayList(1);
		para.add(context.getUserId());
		String tenantCode = ContextFactory.getContext().getTenantCode();
		List lis = Access.getSingleList(syssql,para,tenantCode);
		// Same system admin test as in findRole: the RoleAccess check or a non-"0" count of 'sys'
		// role assignments.
		boolean isSysAdmin =roleacc.validateSysAdmin() || !"0".equals(lis.get(0));
		/**添加系统管理员判断逻辑结束**/
		
		
		boolean isOrgAdmin = roleacc.validateOrgAdmin();
		boolean isOper = false;
		// The isOrgAdmin attribute actually carries this value: true only for an org admin who has
		// a department selected.
		if(isOrgAdmin&&StringUtil.hasValue(deptId)){
			isOper = true;
		}
		
		
		context.setRequestAttribute("isSysAdmin",Boolean.valueOf(isSysAdmin).toString());
		context.setRequestAttribute("isOrgAdmin",Boolean.valueOf(isOper).toString());
		context.setRequestAttribute("pagingRole",lstRole);
		context.setRequestAttribute("ownDeptId", deptId);
		// Tells the page whether the list was requested for role type "sys".
		if(StringUtil.hasValue(roleType) && roleType.equals("sys")){
			context.setRequestAttribute("isSysRole", String.valueOf(Boolean.TRUE));
		}else{
			context.setRequestAttribute("isSysRole", String.valueOf(Boolean.FALSE ));
		}
		
		return "success";
	}
	/**
	 * 
	 * <b>method name:</b> setDeptId<br>
	 * <b>method function:</b> 设置role中的部门id<br>
	 * <b>param :</b> 角色对象<br>
	 * <b>return :</b> void<br>
	 */
	private void setDeptId(Role role){
		String deptId = role.getDeptId();
		if(StringUtil.hasValue(deptId)){
			// Only an underscore after the first character counts. The second segment is kept:
			// "A_B_C" becomes "B", and "_42" stays as it is.
			if(deptId.indexOf("_")>0){
				String[] id = deptId.split("_");
				role.setDeptId(id[1]);
			}else{
				role.setDeptId(deptId);
			}
		}
	}
	/**
	 * 
	 * <b>method name:</b> countSysAdminMembers<br>
	 * <b>method function:</b> 获得系统管理员角色下的成员数，其他角色返回0<br>
	 * <b>param :</b> 角色id<br>
	 * @return int
	 */
	private  int countSysAdminMembers(String roleId){
		int iCount = 0;
		Role role = RoleUtil.getSingleRoleById(roleId);
		// Only SYSTEM_ADMINISTRATOR roles are counted; the query counts assignment rows of every
		// object type for the role, not only users.
		if(role.getRoleCode().equals("SYSTEM_ADMINISTRATOR")){
			List list = new ArrayList(1);
			list.add(roleId);
			String sql  = "select t.id from TPR_HORIZON_Obj_Role t where t.role_id=?";
			String tenantCode = ContextFactory.getContext().getTenantCode();
			iCount = Access.getRsCount(sql, list,tenantCode );
		}
		return iCount ;
	}
	/**
	 * 
	 * <b>description :</b> 实例化 RoleAccess<br>
	 * <b>param :</b> 上下文<br>
	 * <b>return :</b> RoleAccess实例<br>
	 */
	private  RoleAccess getRoleAccess(Context context){
		return (RoleAccess)ResourceFactory.getNewInstance(RoleAccess.class);
	}
	/**
	 * 对URL参数值进行编码<br>
	 * @param value 参数值
	 * @return 编码后的字符串
	 */
	private String encodeUrlParam(String value){
		if(value == null){
			// A null value becomes the text "null", which matches what plain string concatenation
			// of null would give.
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this empty-string branch is not reached in practice.
			return "";
		}
	}
	/**
	 * 取得用户树状图管理部门<br>
	 * @param List<?> deptID（部门权限下的列）,String userId(用户id)
	 * @return List
	 */
	private  List getUserAllAdminDept(List lstDept , String userId){
		List  lstTotalDept = new ArrayList();
		//用户可管理的部门权限
		List lstAdminDept = OrgCommonTool.getUserOperDepts(userId, "D", "A");
      
		if(lstAdminDept != null && !lstAdminDept.isEmpty()){
			for(int i= 0 ; i < lstAdminDept.size();i++){
				DeptManager deptM = (DeptManager)lstAdminDept.get(i);
				Dept dept = new Dept();
				dept.setId(deptM.getDeptId());
				dept.setDeptName(OrgOperFactory.getInstence().getDeptByID(deptM.getDeptId()).getDeptName());
				lstTotalDept.add(dept);
			}
		}
		if(lstDept != null && !lstDept.isEmpty()){
			for(int i = 0 ; i < lstDept.size() ; i++){
				Dept dept = (Dept)lstDept.get(i);
				// Duplicates from lstDept are skipped only when Dept.equals matches. Administered
				// departments come first, followed by the remaining ones in their given order.
				if(!lstTotalDept.contains(dept)){
					lstTotalDept.add(dept);
				}
			}
		}
		return lstTotalDept;
	}
	/**
	 * <b>description :</b> 工作流获得系统角色列表<br>
	 * <b>param :</b> 无<br>
	 * <b>return :</b> 字符串<br>
	 */
	public String getRoleList(){
		Context context = ContextFactory.getContext();
		getRoleAccess(context);
		context.getParameter("did");
		String roleType = context.getParameter("roleType");
		Pages pages = context.getPages();
		String sql = "select * from to_horizon_role where role_class=?";
		List list = new ArrayList();
		list.add(roleType);
		
		// All roles of the requested role_class, which are then kept only if their id is among the
		// user's ROLEOPER resources with MANAGE rights.
		List roles = Access.getMultiObject(sql,list,Role.class,context.getTenantCode());
		
		//权限控制，只取当前用户拥有ROLEOPER资源，管理管理权限的角色。
		List resRoleIds = ResValidateUtil.getAuthResList(context, "ROLEOPER", "MANAGE");
		List authList = new ArrayList();
		if(roles!=null&&!roles.isEmpty()){
			int len = roles.size();
			for(int i=0;i<len;i++){
				Role role = (Role)roles.get(i);
				if(resRoleIds.contains(role.getId()))
					authList.add(role);
			}
		}
		
		//分页
		int len = authList.size();
		int pageIndex = pages.getPage();
		int pageSize = pages.getPageSize();
		// Pages in memory. Example: 35 roles, size 15: page 2 gives items 15 to 30, page 3 gives
		// 30 to 35, page 5 gives an empty list. A list no longer than one page is returned whole.
		if(len>pageSize){
			if(len<=pageIndex*pageSize)
				authList = authList.subList(Math.min((pageIndex-1)*pageSize,len),len);
			else
				authList = authList.subList((pageIndex-1)*pageSize,pageIndex*pageSize);
		}
		// The total is the full filtered count, not the size of the current page.
		pages.setTotalRecordNumber(len);

		context.setRequestAttribute("pagingRole", authList);
		
		return "success";
	}
	
	/**
	 * 设置授权给组织向下范围
	 * @return 字符串
	 */
	public String setOrgDownAuth(){
		Context context = ContextFactory.getContext();
		String tenantCode = ContextFactory.getContext().getTenantCode();
		String tprId = context.getParameter("tprId");
		String verifyType = context.getParameter("verifyType");
		String sql = "update tpr_horizon_obj_role set verify_type=? where id=?";
		List<Object> para = new ArrayList<Object>();
		// The response is "1" or "0" mirroring the stored verifyType, or "2" when the update
		// throws.
		para.add(Integer.valueOf(verifyType));
		para.add(tprId);
		try{
			Access.executeUpdate(sql, para, tenantCode);
			if("1".equals(verifyType))
				context.setResponseContent("1");
			else
				context.setResponseContent("0");
		}catch(Exception e){
			context.setResponseContent("2");
		}
		
		return "success";
	}
	/**
	 * 设置包含的部门
	 * @return 字符串
	 */
	public String downAuthManage(){
		Context context = ContextFactory.getContext();
		String tenantCode = context.getTenantCode();
		String ownDeptId = context.getParameter("ownDeptId");
		String[] deptIds = context.getParameterValues("userId");
		String verifyType = context.getParameter("verifyType");
		String roleId = context.getParameter("roleId");
		String roleType = context.getParameter("roleType");
		StringBuilder builder = new StringBuilder();
		builder.append("update tpr_horizon_obj_role set verify_type=?");
		builder.append(" where object_type='D' ");
		builder.append(" and role_id=? ");
		List<Object> para = new ArrayList<Object>();
		para.add(Integer.valueOf(verifyType));
		para.add(roleId);
		//如果是部分包含
		if(deptIds!=null&&deptIds.length>0){
			builder.append(" and object_id in (");
			for(String deptId : deptIds){
				builder.append("?").append(",");
				para.add(deptId);
			}
			// Removes the trailing comma left after the last placeholder.
			builder.deleteCharAt(builder.lastIndexOf(","));
			builder.append(")");
		}
		boolean result = Access.executeUpdate(builder.toString(), para, tenantCode);
		// On success the parent frame goes back to the role detail page with its parameters
		// URL-encoded; on failure no message is set.
		if(result){
			String actinUrl = "parent.location.href = 'role.find.do?roleId="+encodeUrlParam(roleId)+"&ownDeptId="+encodeUrlParam(ownDeptId)+"&roleType="+encodeUrlParam(roleType)+"'";
			context.setRequestAttribute("jsCodes",actinUrl);
			context.setMessage("设置部门包含成功! ");
		}
		return "success";
	}
}
