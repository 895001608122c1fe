/*
 * Looks up a user's roles with SQL through Access on behalf of AuthenticationUtil.
 * validateUserRole counts direct user grants for a role code. getUserRoles gathers roles granted
 * to the user, to the user's dept and its parents in the in-memory dept tree, and to the user's
 * workgroups, then adds the direct parent roles of those roles. Blank ids are logged and answered
 * with false or null without querying.
 */
package com.evtetec.authority;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**	User role checks used by {@link AuthenticationUtil}.
 **/
class ChecksUserRole  {
	private final static Logger logger = Logger.getLogger(ChecksUserRole.class);
	
	/**
	 * Matches only grants whose object_type is 'U', so roles reached through a dept or workgroup
	 * are not counted. Placeholders take the role code first, then the user id.
	 */
	private static final String FIND_ROLE_COUNT_WITH_USERID = "select o.id from TPR_HORIZON_Obj_Role o, TO_HORIZON_ROLE r where o.role_id=r.id and o.object_type='U' and r.role_code=? and o.object_id=?";
	
	/**
	 * Selects the roles granted to one object id, highest order_no first.
	 */
	protected final static String FIND_ROLES_WITH_OBJECT_ID = 
		"select r.id,r.role_name, r.role_code,r.order_no, r.role_type"
		+ " from TO_HORIZON_ROLE r where r.id in"
		+ " (select o.role_id from TPR_HORIZON_Obj_Role o where object_id=?)"
		+ " order by r.order_no desc";
	
/**	Checks whether the user directly holds the role with the given code.
 * @param userId
 * @param roleCode
 * @return
 */
	protected static boolean validateUserRole(String userId, String roleCode) {

		if( !StringUtil.hasValue(userId) ) {
			logger.error(" \u7528\u6237 ID \u4e3a\u7a7a\u6216\u8005\u4e3a null \u503c.");
			return false;
		}
		if( !StringUtil.hasValue(roleCode) ) {
			logger.error(" \u89d2\u8272code \u4e3a\u7a7a\u6216\u8005\u4e3a null \u503c.");
			return false;
		}

		// Parameter order must follow the placeholders: role code, then user id.
		List lstConditions = getSqlVarList(roleCode, userId);			
		int iCount = Access.getRsCount(FIND_ROLE_COUNT_WITH_USERID, lstConditions);
		
		// Any matching grant row makes the result true; this count query is issued without a
		// tenant code, unlike the queries in getUserRoles.
		return iCount > 0;
	}

	/**	Gets the roles of the user, its dept chain and its workgroups, plus their parent roles.
	 * @param userId
	 * @param deptId
	 * @param isDeptStatus
	 * @return
	 */
	protected static List getUserRoles(String userId, String deptId, boolean isDeptStatus) {

		if( !StringUtil.hasValue(userId) ) {
			logger.error(" userId \u4e3a\u7a7a\u6216\u8005\u4e3aNULL");
			return null;
		}
		if( !StringUtil.hasValue(deptId) ) {
			logger.error(" deptId \u4e3a\u7a7a\u6216\u8005\u4e3aNULL");
			return null;
		}

		List objectIds = new ArrayList();
		StringBuffer sb = new StringBuffer("");
		sb.append("select r.id,r.role_name, r.role_code,r.order_no, r.role_type ");
		sb.append("from TPR_HORIZON_Obj_Role obj_  left join TO_HORIZON_ROLE r ");
		sb.append("on obj_.role_id=r.id ");
		// The IN list gets one placeholder per id added to objectIds, keeping SQL and parameters
		// aligned. E.g. user u1, dept d3 whose parents come back as d1,d2, and workgroup g1 give
		// "in (?,?,?,?,?)" with [u1,d1,d2,d3,g1].
		sb.append("where obj_.object_id in (");
		sb.append("?");
		objectIds.add(userId);

		// the dept and all its parent depts
		Tree tree = MemoryTree.getInstance().getDeptTree();
		Node deptNode = tree.getNode(deptId);
		
		List lstParent = deptNode.getParents();
		// The dept node itself is appended after its parents so its own grants count too; every
		// entry is then cast to Dept for its id.
		lstParent.add(deptNode);
		
		int iLen = lstParent.size();
		for (int i = 0; i < iLen; i++) {
			Dept dept = (Dept)lstParent.get(i);
			sb.append(",?");
			objectIds.add(dept.getId());
		}

		// the user's workgroups
		Context context = ContextFactory.getContext();
		String tenantCode = context.getTenantCode();
		String sql = "select w.id  from TOR_HORIZON_USER_Group uw left join TO_HORIZON_Group w on uw.workgroup_id=w.id where uw.user_id=?";
		List lstConditions = new ArrayList();
		lstConditions.add(userId);
		List list = Access.getMultiList(sql, lstConditions,tenantCode);
		// No workgroup rows, whether null or empty, just leaves the IN list with the user and dept
		// ids.
		if(list!=null&&!list.isEmpty()){
			int iLen1 = list.size();
			for(int i=0;i<iLen1;i++){
				String groupId = (String)((List)list.get(i)).get(0);
				sb.append(",?");
				objectIds.add(groupId);
			}
		}
		
		sb.append(") ");
		sb.append("order by r.order_no desc");
		List lstUserRoles = Access.getMultiList(sb.toString(), objectIds, tenantCode);		

		List<String> childIds = new ArrayList<String>();
		// Collects role ids in query order with duplicates dropped, since one role can be granted
		// to several of the objects.
		for (Object obj : lstUserRoles) {
			List<String> tmp = (List<String>)obj;
			String child = tmp.get(0);
			if (!childIds.contains(child)) {
				childIds.add(child);
			}
		}

		// parent roles of the roles found
		StringBuffer parentSql = new StringBuffer();
		parentSql.append("select r.id,r.role_name, r.role_code,r.order_no, r.role_type ");
		parentSql.append("from TO_HORIZON_ROLE r where r.id in");
		// The leading '' keeps the IN list valid when no roles were found: with no ids, the comma
		// removed below is the one after '', giving "in (''))"; with ids a1 and a2 it gives "in
		// ('',?,?))".
		parentSql.append("(select distinct parent_id from TO_HORIZON_ROLE where id in ('',");

		for (String id:childIds) {
			parentSql.append("?,");
		}
		parentSql.deleteCharAt(parentSql.lastIndexOf(","));
		parentSql.append("))");

		// Only direct parents of the found roles are fetched, one level up.
		List lstParentRoles = Access.getMultiList(parentSql.toString(), childIds, tenantCode);
		// Rows equal to a parent row are removed first, so each parent role appears once, after
		// the directly granted roles.
		lstUserRoles.removeAll(lstParentRoles);
		lstUserRoles.addAll(lstParentRoles);

		return lstUserRoles;
	}

	/**	Builds the SQL parameter list.
	 * @param roleCode
	 * @param userId
	 * @return
	 */
	private static List getSqlVarList(String roleCode, String userId) {
		List lstConditions = new ArrayList(2);
		lstConditions.add(roleCode);				
		lstConditions.add(userId);
		return lstConditions;
	}
}
