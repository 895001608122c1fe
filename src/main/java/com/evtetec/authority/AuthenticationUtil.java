/*
 * Provides static entry points for authorization checks and for building the set of ids that stand
 * for a user. Request-based checks get an Authentication from getAuthentication(request), which
 * reuses one AuthenticationImpl4AllRole per thread and re-points it at each request; the
 * context-based overloads build a fresh AuthenticationImpl. Role lookups delegate to
 * ChecksUserRole. The id builders combine the organization service, AuthenticatorHelper and direct
 * queries scoped by the current context's tenant code into one comma-separated string. The SQL
 * helpers execute nothing: they add entries, keyed by SQL text, each holding a list of parameter
 * rows, to a caller-supplied LinkedHashMap.
 */
package com.evtetec.authority;

import com.evtetec.authority.authentication.AbstractAuthentication;
import com.evtetec.authority.authentication.Authentication;
import com.evtetec.authority.authentication.AuthenticationImpl;
import com.evtetec.authority.authentication.AuthenticationImpl4AllRole;
import com.evtetec.authority.authentication.authenticator.AuthenticatorHelper;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.organization.OrgOperFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationUtil {

	/**
	 * Holds one AuthenticationImpl4AllRole per thread, created on first use by
	 * getObjAuthentication and never cleared in this class. It is shared by every call on that
	 * thread, which is why getAuthentication(request) resets request and context each time.
	 */
	private static ThreadLocal threadLocalAuthentication = new ThreadLocal();

	/**	
	 * Checks the current request's user against a resource code.
	 * @param resCode
	 * @return true if the user is authorized
	 **/
	public static boolean validate(HttpServletRequest request, String resCode) {
		// Goes through the per-thread instance, so the returned object is re-pointed by the next
		// request-based call on the same thread.
		Authentication authentication = getAuthentication(request);
		return authentication.validate(resCode);
	}
	
	/**	Checks the current request's user against a resource id.
	 * @param resId
	 * @return true if the user is authorized
	 **/
	public static boolean validateResId(HttpServletRequest request, String resId) {
		Authentication authentication = getAuthentication(request);
		return authentication.validateResId(resId);
	}
	
	/**	Checks whether the user directly holds the role with the given code.
	 * @param userId
	 * @param roleCode
	 * @return true if the user has the role
	 */
	public static boolean validateUserRole(String userId, String roleCode) {
		return ChecksUserRole.validateUserRole(userId, roleCode);
	}

	/**	Gets the roles of a user.
	 * @param userId
	 * @param deptId
	 * @return the roles of this user
	 */
	public static List getUserRoles(String userId, String deptId){
		boolean isDeptStatus = true;
		// ChecksUserRole returns null when either id is blank, so callers of this method must
		// null-check the result.
		return ChecksUserRole.getUserRoles(userId, deptId, isDeptStatus);
	}

	/**	Adds the SQL that rewrites the authorization rows of a data record.
	 * Each auth object is given as "type_id".
	 * @param lhm : SQL statements and their parameters
	 * @return false if an auth object is missing or malformed
	 */
	public static boolean parseAuths2SQL(LinkedHashMap lhm,
			 String dataTablename, String dataId, String[] authObjects) {
		
		// A null array returns false before lhm is touched; an empty array still adds the delete
		// entry and an insert entry with no rows.
		if( authObjects == null )
			return false;

		// Auth rows live in a table named after the data table plus "_AUTH", e.g. DOC gives
		// DOC_AUTH.
		String authTablename = dataTablename + "_AUTH";
		
		String delSql = "delete " + authTablename + " where Data_Id=?";
		List delParameter = new ArrayList(1);
		delParameter.add(dataId);
		List delLists = new ArrayList(1);
		delLists.add(delParameter);
		// Put before the insert, so in the LinkedHashMap's iteration order the delete of existing
		// rows for dataId comes ahead of the new rows.
		lhm.put(delSql, delLists);
		
		String addSql = "INSERT INTO " + authTablename + "(ID,MAIN_ID,OBJECT_ID,OBJECT_TYPE,ORDER_NO) VALUES (?,?,?,?,?)";
		int objLen = authObjects.length;
		List addLists = new ArrayList(objLen);
		for( int i=0;i<objLen; i++) {
			
			String s = authObjects[i];
			// Only the presence of an underscore somewhere is checked; returning false here leaves
			// the delete entry already in lhm with no insert entry.
			if( s==null || s.indexOf("_") < 0 ) {
				return false;
			}
			
			
			// The type is the first character and the id starts at index 2, so the underscore is
			// expected at index 1: "U_abc" gives type U and id abc.
			String objectType = s.substring(0,1);
			String objectId = s.substring(2);
			List tmplist = new ArrayList(5);
			// Values follow the INSERT column order: a new UUID for ID, dataId as MAIN_ID, then
			// object id, type and a 1-based ORDER_NO from the array position.
			tmplist.add(Access.getUUID());
			tmplist.add(dataId);
			tmplist.add(objectId);
			tmplist.add(objectType);
			tmplist.add(new Integer(i + 1));			
			addLists.add(tmplist);
		}
		lhm.put(addSql, addLists);

		return true;
	}

	/**	Gets all ids related to the user, comma separated.
	 * @param userId
	 * @return
	 */
	public static String getUserAllIds( String userId ) {
		String splitor = ",";
		StringBuffer sbAllIds = new StringBuffer();
		// The result starts with the user id, then dept, role, position, part-time dept and
		// workgroup ids in that order, e.g. "u1,d1,r1,p1,g1". Ids are appended as found, without
		// removing duplicates.
		sbAllIds.append(userId);

		// dept ids of the user's dept
		Dept dept = OrgOperFactory.getInstence().getDeptByUserID(userId);
		String deptid = dept.getId();
		// The helper turns the user's default dept into a list of dept ids; a null result is
		// skipped.
		List deptIds = AuthenticatorHelper.getUserDeptIds(deptid);
		if(deptIds != null) {
			int len = deptIds.size();
			for(int i=0; i < len; ++i) {
				String s = (String) deptIds.get(i);
				sbAllIds.append(splitor).append(s);
			}
		}
	
		// role ids
		List roles = getUserRoles(userId, deptid);
		if(roles != null) {
			Iterator it = roles.iterator();
			while(it.hasNext()) {
				List role = (List) it.next();
				String s = (String) role.get(0);
				sbAllIds.append(splitor).append(s);
			}
		}

		// position ids
		String positionSql = "select position_id from tor_horizon_user_position where user_id =?";
		List positionCondition=new ArrayList(1);
		positionCondition.add(userId);
		// The tenant code from the current context scopes the three direct queries below.
		String tenanCode = ContextFactory.getContext().getTenantCode();
		List userPositions = Access.getMultiMap(positionSql,positionCondition,tenanCode);
		if(userPositions != null){
			Iterator it = userPositions.iterator();
			while(it.hasNext()){
				Map userPostion = (Map)it.next();
				String s = (String)userPostion.get("position_id");
				sbAllIds.append(splitor).append(s);
			}
		}
		
		// non-default (part-time) dept ids
		String partDeptSql = "select dept_id from tor_horizon_user_dept where isdefault='0' and user_id = ?";
		List<String> partCondition = new ArrayList<String>(1);
		partCondition.add(userId);
		List<Map<String,String>> partDept = Access.getMultiMap(partDeptSql, partCondition, tenanCode);
		if(partDept!=null){
			Iterator it = partDept.iterator();
			while(it.hasNext()){
				Map<String,String> partMap = (Map<String,String>)it.next();
				String s = partMap.get("dept_id");
				sbAllIds.append(splitor).append(s);
			}
		}
	
		// workgroup ids
		List lstCondition = new ArrayList(1);
		String sql = "select workgroup_id from TOR_HORIZON_USER_Group where user_id=?";
		lstCondition.add(userId);
		List userGroups = Access.getMultiList(sql, lstCondition, tenanCode);
		if(userGroups != null) {
			Iterator it = userGroups.iterator();
			while(it.hasNext()) {
				List userGroup = (List) it.next();
				String workgroupId = (String) userGroup.get(0);
				// Blank workgroup ids are skipped; each remaining id is expanded by the helper
				// into possibly several ids.
				if(workgroupId != null && workgroupId.trim().length() != 0) {
					List groupIds = AuthenticatorHelper.getUserWorkgroupIds(workgroupId);
					if(groupIds != null) {
						Iterator iterator = groupIds.iterator();
						while(iterator.hasNext()) {
							String s = (String) iterator.next();
							sbAllIds.append(splitor).append(s);
						}
					}
				}
			}
		}

		return sbAllIds.toString();
	}

	/**	Gets the user id with the ids of the user's depts, roles and workgroups, comma separated.
	 * @param userId
	 * @return
	 */
	public static String getOwnerIds(String userId) {

		String splitor = ",";
		StringBuffer sbAllIds = new StringBuffer();
		sbAllIds.append(userId);
		
		// Unlike getUserAllIds, every dept the organization service links to the user is appended
		// as is, without helper expansion. Positions and part-time dept rows are not queried.
		List deptlis = OrgOperFactory.getInstence().getDeptsByUserID(userId);
		if (deptlis != null) {
			int len = deptlis.size();
			for (int i = 0; i < len; ++i) {
				Dept dept = (Dept) deptlis.get(i);
				sbAllIds.append(splitor).append(dept.getId());
			}
		}
		
		Dept dept = OrgOperFactory.getInstence().getDeptByUserID(userId);
		String deptid = dept.getId();
		// Roles are still looked up from the user's single default dept returned by
		// getDeptByUserID.
		List roles = getUserRoles(userId, deptid);
		if (roles != null) {
			Iterator it = roles.iterator();
			while (it.hasNext()) {
				List role = (List) it.next();
				String s = (String) role.get(0);
				sbAllIds.append(splitor).append(s);
			}
		}
	
		List lstCondition = new ArrayList(1);
		String sql = "select workgroup_id from TOR_HORIZON_USER_Group where user_id=?";
		lstCondition.add(userId);
		String tenanCode = ContextFactory.getContext().getTenantCode();
		List userGroups = Access.getMultiList(sql, lstCondition, tenanCode);
	
		if (userGroups != null) {
			Iterator it = userGroups.iterator();
			while (it.hasNext()) {
				List userGroup = (List) it.next();
				String workgroupId = (String) userGroup.get(0);
	
				if (workgroupId != null && workgroupId.trim().length() != 0) {
					List groupIds = AuthenticatorHelper.getUserWorkgroupIds(workgroupId);
					if (groupIds != null) {
						Iterator iterator = groupIds.iterator();
						while (iterator.hasNext()) {
							String s = (String) iterator.next();
							sbAllIds.append(splitor).append(s);
						}
					}
				}
			}
		}
		return sbAllIds.toString();
	}

	/**
	 * Builds a new request-bound AuthenticationImpl on each call, unlike the single-argument
	 * overload, which reuses the per-thread instance.
	 */
	public static Authentication getAuthentication(HttpServletRequest request,boolean isCache) {

		AuthenticationImpl authentication = new AuthenticationImpl();

		authentication.setRequest(request);

		authentication.setContext(null);

		return authentication;
	}

	public static Authentication getAuthentication(HttpServletRequest request) {
		
		// For the shared per-thread object, setting the request and a null context here replaces
		// whatever the previous call on this thread left in it.
		AbstractAuthentication authentication = (AbstractAuthentication) getObjAuthentication();
		
		authentication.setRequest(request);
		authentication.setContext(null);
		
		return authentication;
	}

	/**
	 * Builds a new context-bound instance with a null request, in the same way as
	 * getAuthentication(context).
	 */
	public static Authentication getAuthentication(Context context,boolean isCache) {

		AuthenticationImpl authentication = new AuthenticationImpl();
		authentication.setRequest(null);
		authentication.setContext(context);

		return authentication;
	}

	public static Authentication getAuthentication(Context context) {
		
		AuthenticationImpl authentication = new AuthenticationImpl();
		authentication.setRequest(null);
		authentication.setContext(context);

		return authentication;
	}
	
	/** Grants view authority on a module menu to the given objects. */
	public static LinkedHashMap addMoudleMenuViewAuth (String menuId,String[] authObjectIds,LinkedHashMap mapSQLParameters) {
		ModuleMenuUtil menuUtil = new ModuleMenuUtil();
		// ModuleMenuUtil builds the grant argument from the menu and objects and is also handed
		// the map. grant2Object receives that result and the same map, which is then returned to
		// the caller.
		AuthorityFactory.getCommonInsance().grant2Object(menuUtil.addMoudleMenuViewAuth(menuId,authObjectIds,mapSQLParameters),mapSQLParameters);

		return mapSQLParameters;
	}

	/** Removes the authority of the given module menus. */
	public static LinkedHashMap removeModelMenuAuth(String[] menuIds,
			LinkedHashMap mapSQLParameters) {

		ModuleMenuUtil menuUtil = new ModuleMenuUtil();
		List lstParameter = null;
		// Each menu id gets a single-element parameter row, e.g. ["m1","m2"] gives [[m1],[m2]], so
		// each row fills one placeholder.
		List lstCondition = new ArrayList();
		int iLen = menuIds.length;
		for (int i = 0; i < iLen; i++) {
			lstParameter = new ArrayList(1);
			lstParameter.add(menuIds[i]);
			lstCondition.add(lstParameter);
		}
		menuUtil.removeModelMenuAuth(mapSQLParameters, lstCondition);

		return mapSQLParameters;
	}

	private static Object getObjAuthentication() {

		Object objAuthentication = threadLocalAuthentication.get();
		// The instance is created lazily on a thread's first call; later calls on the same thread
		// get that same instance back.
		if(objAuthentication == null) {
			objAuthentication = new AuthenticationImpl4AllRole();
			threadLocalAuthentication.set(objAuthentication);
		}
		
		return objAuthentication;
	}	
}
