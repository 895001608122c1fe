/*
 * Queues the SQL deletes and inserts that keep resource permissions consistent, and answers who
 * the current user is and what they administer. Callers pass a LinkedHashMap keyed by SQL text,
 * with parameter lists as values. The methods add entries in the order they must run, and
 * deleteResByObject(String, String[]) hands such a map to Access.executeMultiUpdate under the
 * context's tenant code. User, department and tenant come from ContextFactory's context. Session
 * values go through the request bound to the current thread, or through the context when none is
 * bound.
 */
package com.evtetec.resource;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.DeptManager;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.ClonedMemoryTreeGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <p>
 * 实现资源的基本功能:资源删除和判断权限的父类
 * </p>
 * <p>
 * 定义删除方法
 * </p>
 */
public class BaseResource implements Resource {

	private static Logger logger = Logger.getLogger(BaseResource.class);

	/**
	 * Per-thread slot for the current request. ResourceFactory hands out one cached instance per
	 * class, so a plain field would be shared by every caller of that instance. getRequest reads
	 * it back, and the factory stores null to clear it.
	 */
	private ThreadLocal requestContainerThreadLocal = new ThreadLocal();

	// obj--根据权限的业务对象ID进行删除
	private String DEL_TYPE_OBJ = "obj";
	// res--根据权限的业务资源ID进行删除
	private String DEL_TYPE_RES = "res";
	// other--根据业务表中的主键ID删除
	private String DEL_TYPE_OTHER = "other";

	// 资源所属人
	private String userId;

	// 资源所属部门ID
	private String deptId;

	// 创建资源所属部门关系(createOrgResource)
	private final String CREATE_ORG_RESOURCE = "INSERT INTO TPR_HORIZON_Resource_Org (ID,RES_ID,RES_TYPE,ORG_ID,CREATOR_ID,CREATE_TIME)VALUES(?,?,?,?,?,?)";
	/**
	 * Returns org_id for a resource type within one given department, so at most that department's
	 * id comes back; getDeptNameByResource uses it.
	 */
	private final String SQL_ORG_ID = "select distinct t.org_id from TPR_HORIZON_Resource_Org t where t.res_type=? and t.org_id=?";
	// 删除资源所属部门关系(deleteOrgResource)
	private final String SQL_ORG_RESOURCE = "DELETE FROM TPR_HORIZON_Resource_Org WHERE RES_ID=? AND RES_TYPE=?";

	protected void setHttpServletRequest(HttpServletRequest request) {
		requestContainerThreadLocal.set(request);
	}

	/**
	 * 
	 * <p>
	 * 判断是否系统管理员
	 * </p>
	 * 
	 * @return 是系统管理员true, 不是false
	 */
	public boolean validateSysAdmin() {
		boolean isSysAdmin = false;
		// Each role from getUserRoles is a row list, and a row containing SYSTEM_ADMINISTRATOR
		// decides at once. Otherwise the user-level role check for the same user is the fallback.
		List<List> roles = AuthenticationUtil.getUserRoles(getUserId(), getDeptId());
		for (List role : roles) {
			if (role.contains("SYSTEM_ADMINISTRATOR")) {
				isSysAdmin = true;
				break;
			}
		}
		if (isSysAdmin) {
			return isSysAdmin;
		}
		return AuthenticationUtil.validateUserRole(getUserId(), "SYSTEM_ADMINISTRATOR");
	}

	/**
	 * 
	 * <p>
	 * 判断指定用户是否系统管理员
	 * </p>
	 * 
	 * @param userid
	 * @return
	 */
	protected boolean validateSysAdmin(String userid) {
		boolean isSysAdmin = false;
		// A blank or null id returns false without any role lookup.
		if (StringUtil.hasValue(userid)) {
			isSysAdmin = AuthenticationUtil.validateUserRole(userid, "SYSTEM_ADMINISTRATOR");
		}
		return isSysAdmin;
	}

	/**
	 * 
	 * <p>
	 * 判断是否部门管理员
	 * </p>
	 * 
	 * @return 是部门管理员true, 不是false
	 */
	public boolean validateOrgAdmin() {
		return OrgCommonTool.isDeptAdmin(getUserId(), getDeptId(), "D", "A");
	}

	/**
	 * 部门的管理员创建部门的自定义资源
	 * 
	 * @param mapCondition
	 * @param res_id
	 * @param res_type
	 */
	protected void createOrgResource(LinkedHashMap mapCondition, String res_id, int res_type) {
		// Only an organization administrator gets the department link; for a system administrator
		// or anyone else nothing is queued.
		if (isCreatePrivateRes()) {
			createOrgResource(mapCondition, res_id, res_type, getDeptId());
		}
	}

	/**
	 * @param mapCondition
	 * @param res_id
	 * @param res_type
	 * @param orgId
	 */
	protected void createOrgResource(LinkedHashMap mapCondition, String res_id, int res_type, String orgId) {
		List lstCondition = new ArrayList();
		// Values follow the column order of CREATE_ORG_RESOURCE: new id, resource id, type,
		// department, creator and current time.
		lstCondition.add(Access.getUUID());
		lstCondition.add(res_id);
		lstCondition.add(res_type);
		// 所属部门ID
		lstCondition.add(orgId);
		lstCondition.add(getUserId());
		lstCondition.add(DateUtil.getNow());
		// 删除之后再建立关系
		this.deleteOrgResource(mapCondition, res_id, res_type);
		// The delete for the same resource was put first, so in the map's insertion order it comes
		// before this insert. Because the map is keyed by SQL text, a second call on the same map
		// replaces the earlier parameters instead of adding rows.
		mapCondition.put(CREATE_ORG_RESOURCE, lstCondition);
	}

	/**
	 * <p>
	 * 删除资源所属部门ID<br/>
	 * </p>
	 * 
	 * @param mapCondition
	 * @param res_id
	 * @param res_type
	 */
	protected void deleteOrgResource(LinkedHashMap mapCondition, String res_id, int res_type) {
		List lstCondition = new ArrayList(3);
		// Binds RES_ID then RES_TYPE of SQL_ORG_RESOURCE; nothing runs until the caller executes
		// the map.
		lstCondition.add(res_id);
		lstCondition.add(res_type);
		mapCondition.put(SQL_ORG_RESOURCE, lstCondition);
	}

	/**
	 * <p>
	 * 部门管理员获得本部门下定义资源列表<br/>
	 * </p>
	 * 
	 * @param res_type
	 */
	protected List getResourceOfManager(int res_type) {
		// Callers that are not department administrators receive null, not an empty list.
		if (this.validateOrgAdmin()) {
			return getPrivateResList(res_type, getDeptId());
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * 删除资源ID所对应的所有权限关系
	 * </p>
	 * 
	 * @param mapConditions
	 * @param lstCondition
	 * @param iResType
	 */
	protected void deleteResByResource(LinkedHashMap mapConditions, List lstCondition, int iResType) {
		// 角色资源
		if (iResType == AuthConstant.AUTH_RES_TYPE_ROLE) {
			// The same lstCondition is bound to every statement here, so each takes the role id as
			// its one parameter. It matches role grants by RES_ID and this type, object links by
			// ROLE_ID, the department link by RES_ID, and object-resource rows where the role is
			// the OBJECT_ID.
			mapConditions.put(this.getDelAuthSql(DEL_TYPE_RES, iResType, "R"), lstCondition);
			// 删除(资源)对象角色关系
			mapConditions.put(RelationHelper.delObjRole(DEL_TYPE_RES), lstCondition);
			// 删除资源所属部门ID
			mapConditions.put(RelationHelper.delOrgResource(DEL_TYPE_RES), lstCondition);
			// 删除资源对象资源关系
			mapConditions.put(RelationHelper.delObjResource(DEL_TYPE_OBJ, iResType), lstCondition);
			return;
		} else {
			// Types 0, 2 and 10 also drop their resource-group links. Type 0 matches those links
			// by the group id, type 10 through RES_CODE rather than the resource id.
			if (iResType == AuthConstant.AUTH_RES_TYPE_GROUP || iResType == AuthConstant.AUTH_RES_TYPE_RESOURCE || iResType == AuthConstant.AUTH_RES_TYPE_OTHER) {
				// 删除资源组资源关系
				mapConditions.put(RelationHelper.delResGroupSql(iResType), lstCondition);
			}
			// Ordinary types match grant rows by RES_ID plus this type as a literal, and also drop
			// the department link. The other type matches by BIZ_ID and leaves department links in
			// place.
			if (iResType != AuthConstant.AUTH_RES_TYPE_OTHER) {
				// 删除对象部门权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_RES, iResType, "D"), lstCondition);
				// 删除对象用户权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_RES, iResType, "U"), lstCondition);
				// 删除对象角色权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_RES, iResType, "R"), lstCondition);
				// 删除对象工作组权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_RES, iResType, "G"), lstCondition);
				// 删除资源对象资源关系
				mapConditions.put(RelationHelper.delObjResource(DEL_TYPE_RES, iResType), lstCondition);
				// 删除资源所属部门ID
				mapConditions.put(RelationHelper.delOrgResource(DEL_TYPE_RES), lstCondition);
			} else {
				// 删除对象部门权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_OTHER, iResType, "D"), lstCondition);
				// 删除对象用户权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_OTHER, iResType, "U"), lstCondition);
				// 删除对象角色权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_OTHER, iResType, "R"), lstCondition);
				// 删除对象工作组权限关系
				mapConditions.put(this.getDelAuthSql(DEL_TYPE_OTHER, iResType, "G"), lstCondition);
				// 删除资源对象资源关系
				mapConditions.put(RelationHelper.delObjResource(DEL_TYPE_OTHER, iResType), lstCondition);
			}
		}
	}

	/**
	 * 删除一个或者多个对象ID的权限关系
	 * 
	 * @param objectType
	 * @param ObjectIds
	 * @return
	 */
	public boolean deleteResByObject(String objectType, String[] ObjectIds) {
		LinkedHashMap mapConditions = new LinkedHashMap();
		// Only queues the statements; they then run together in one executeMultiUpdate call for
		// the context's tenant, whose boolean is returned as is.
		this.deleteResByObject(mapConditions, objectType, ObjectIds);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeMultiUpdate(mapConditions, tenantCode);
	}

	/**
	 * 
	 * @param mapConditions
	 * @param objectType
	 * @param ObjectIds
	 */
	public void deleteResByObject(LinkedHashMap mapConditions, String objectType, String[] ObjectIds) {
		if (null != ObjectIds && ObjectIds.length != 0) {
			// Each id becomes its own one-element row, so every queued statement is bound once per
			// id; for ids a and b the value is [[a], [b]].
			List lstConditions = new ArrayList(ObjectIds.length);
			for (int i = 0, iLen = ObjectIds.length; i < iLen; i++) {
				List list = new ArrayList(1);
				list.add(ObjectIds[i]);
				lstConditions.add(list);
			}
			// 删除对象部门,用户权限关系
			mapConditions.put(this.getDelAuthSql(DEL_TYPE_OBJ, -1, objectType), lstConditions);
			// 删除对象角色关系
			mapConditions.put(RelationHelper.delObjRole(DEL_TYPE_OBJ), lstConditions);
			// 删除资源对象资源关系
			mapConditions.put(RelationHelper.delObjResource(DEL_TYPE_OBJ, -1), lstConditions);
			// 删除资源所属部门ID
			mapConditions.put(RelationHelper.delOrgResource(DEL_TYPE_OBJ), lstConditions);
		} else {
			// Nothing is queued in this case, so the caller's map is left unchanged.
			logger.error(" 需要删除的对象ID数组为空.");
		}
	}

	/**
	 * <p>
	 * 更据资源类型获取对应资源列表<br>
	 * </p>
	 * 
	 * @param res_type
	 * @return
	 */
	public List getPrivateResList(int res_type) {
		// A null department adds no ORG_ID filter, so links from every department are listed.
		return getPrivateResList(res_type, null);
	}

	/**
	 * 验证资源的ID是否唯一.
	 * 
	 * @param column
	 * @param id
	 * @param checkSql
	 * @return 资源ID取值合法, false; 资源ID取值不合法, true.<br/>
	 */
	protected boolean existedRepeatColumn(final String column, String id, String checkSql) {
		// A blank value is never reported as a duplicate, and no query runs.
		if (StringUtil.hasValue(column)) {
			List lstConditions = new ArrayList(2);
			lstConditions.add(column.trim());

			if (StringUtil.hasValue(id)) {
				// With an id, the row being edited is excluded. For example, a checkSql ending in
				// code=?, with column ' A1 ' and id '7', counts rows with code 'A1' and an id
				// other than '7'. Any count above zero means the value is taken.
				checkSql = checkSql + " and id != ?";
				lstConditions.add(id.trim());
			}
			int count = Access.getRsCount(checkSql, lstConditions, this.getTenantCode());
			return count > 0;
		}
		return false;
	}

	/**
	 * <p>
	 * 获取用户ID
	 * </p>
	 * 
	 * @return
	 */
	protected String getUserId() {
		Context context = ContextFactory.getContext();
		return context.getUserId();
	}

	/**
	 * 获取部门ID
	 * 
	 * @return
	 */
	public String getDeptId() {
		Context context = ContextFactory.getContext();
		return context.getDeptId();
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 设置部门ID
	 * 
	 * @param deptId
	 */
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	protected Context getContext() {
		return ContextFactory.getContext();
	}

	protected HttpServletRequest getRequest() {
		// Null when no request was bound on this thread, which sends the session helpers to the
		// context instead.
		return (HttpServletRequest) requestContainerThreadLocal.get();
	}

	/**
	 * <p>
	 * 获得删除对象对应关系的SQL
	 * </p>
	 * 
	 * @param delType
	 * @param resType
	 * @param objectType
	 * @return
	 */
	private String getDelAuthSql(String delType, int resType, String objectType) {
		// For example, ('res', 5, 'U') gives DELETE FROM TP_HORIZON_User WHERE RES_ID=? AND
		// RES_TYPE=5.
		return RelationHelper.delAuthObjResult(delType, resType, objectType);
	}

	/**
	 * 获取session的指定属性
	 * 
	 * @param attrName
	 * @return
	 */
	protected Object getAttributeFromSession(String attrName) {
		HttpServletRequest request = this.getRequest();
		Object value = null;
		if (null != request) {
			HttpSession session = request.getSession();
			value = SessionUtil.getAttribute(session, attrName);
		} else {
			value = this.getContext().getSessionAttribute(attrName);
		}
		return value;
	}

	/*
	 * 部门管理员获取资源
	 */
	protected List getPrivateResList(int res_type, String orgId) {
		StringBuffer sb = new StringBuffer("SELECT");
		// Menu types read TS_HORIZON_Menu and role types TO_HORIZON_ROLE; each returns id, name,
		// department name, link creation time and department id.
		if (res_type == AuthConstant.AUTH_RES_TYPE_MENU) {
			sb.append(" R.ID, R.MENU_NAME,D.DEPT_NAME,ORG_.CREATE_TIME,D.ID FROM TS_HORIZON_Menu R");
		} else if (res_type == AuthConstant.AUTH_RES_TYPE_ROLE) {
			sb.append(" R.ID, R.ROLE_NAME,D.DEPT_NAME,ORG_.CREATE_TIME,D.ID FROM TO_HORIZON_ROLE R");
		}
		// 资源所属部门关系
		sb.append(" INNER JOIN TPR_HORIZON_Resource_Org ORG_ ON R.ID=ORG_.RES_ID");
		// 资源所属部门
		sb.append(" INNER JOIN TO_HORIZON_dept D ON ORG_.ORG_ID=D.ID");
		// RES_TYPE is always bound, so only links of the requested type come back; a non-blank
		// orgId adds a second parameter.
		sb.append(" WHERE ORG_.RES_TYPE=?");
		List lstCondition = new ArrayList();
		lstCondition.add(res_type);
		if (StringUtil.hasValue(orgId)) {
			sb.append(" AND ORG_ID=?");
			lstCondition.add(orgId);
		}
		return Access.getMultiList(sb.toString(), lstCondition, this.getTenantCode());
	}

	/**
	 * <p>
	 * 判断是否创建私有资源<br/>
	 * 如果当前登录为系统管理员创建公共资源<br/>
	 * 如果当前登录为部门管理员创建私有资源<br/>
	 * </p>
	 * 
	 * @return true创建私有false创建公共
	 */
	private boolean isCreatePrivateRes() {
		// NONCEROLE caches the decision in the session; once it is set, later calls trust it
		// without asking the role services again.
		String rolename = (String) this
				.getAttributeFromSession("NONCEROLE");
		// A cached SYSTEM_ADMINISTRATOR, or any value other than ORGANIZATION_ADMINISTRATOR, means
		// a public resource.
		if (StringUtil.hasValue(rolename)) {
			if (rolename.equals("SYSTEM_ADMINISTRATOR")) {
				return Boolean.FALSE;
			} else {
				if (rolename.equals("ORGANIZATION_ADMINISTRATOR")) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		} else {
			// With nothing cached, system administrator is checked first, so a user who is both is
			// cached as system administrator. A user who is neither caches nothing and is checked
			// again on the next call.
			if (this.validateSysAdmin()) {
				this.setSessionAttribute("NONCEROLE",
						"SYSTEM_ADMINISTRATOR");
				return Boolean.FALSE;
			} else {
				if (this.validateOrgAdmin()) {
					this.setSessionAttribute("NONCEROLE",
							"ORGANIZATION_ADMINISTRATOR");
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		}
	}
	private void setSessionAttribute(String attrname, Object object) {
		// Writes to the same place getAttributeFromSession reads from: the bound request's
		// session, or else the context.
		HttpServletRequest request = this.getRequest();
		if (null != request) {
			HttpSession session = request.getSession();
			SessionUtil.setAttribute(session, attrname, object);
		} else {
			this.getContext().setSessionAttribute(attrname, object);
		}
	}
	/**
	 * 判定资源拥有部门
	 * 
	 * @param res_type
	 * @return
	 */
	protected List getDeptNameByResource(String res_type) {
		// The resource type, passed as a string, and the context's department are the two
		// parameters of SQL_ORG_ID.
		String orgId = this.getDeptId();
		List lstDept = null;
		List lstConditions = new ArrayList(1);
		lstConditions.add(res_type);
		lstConditions.add(orgId);
		List lstDeptId = Access.getMultiList(SQL_ORG_ID, lstConditions, this
				.getTenantCode());
		if (lstDeptId != null && !lstDeptId.isEmpty()) {
			lstDept = new ArrayList(lstDeptId.size());
			// Ids are mapped to nodes of the cloned department tree. An id with no node is
			// skipped, so the list can be empty, while it is null when no link row exists at all.
			Tree tree = ClonedMemoryTreeGetter.getClonedDeptMemoryTree();
			for (int i = 0, iLen = lstDeptId.size(); i < iLen; i++) {
				String id = (String) ((List) lstDeptId.get(i)).get(0);
				Node dept = tree.getNode(id);
				if (dept != null) {
					lstDept.add(dept);
				}
			}
		}
		return lstDept;
	}
	/**
	 * 获得当前登陆用户管理的部门ID
	 * 
	 * @return
	 */
	protected List lstDeptManager() {
		List lstDeptIds = null;
		// Collects the department id from each DeptManager the user manages; when there are none,
		// an error is logged and null is returned.
		List lstDeptManager = OrgCommonTool.getUserOperDepts(getUserId(),
				"D", "A");
		if (null != lstDeptManager && !lstDeptManager.isEmpty()) {
			lstDeptIds = new ArrayList(lstDeptManager.size());
			for (int i = 0, iLen = lstDeptManager.size(); i < iLen; i++) {
				DeptManager deptMag = (DeptManager) lstDeptManager.get(i);
				lstDeptIds.add(deptMag.getDeptId());
			}
		} else {
			logger.error("当前登陆用户是部门管理员, 但未设置管理部门");
		}
		return lstDeptIds;
	}

	public void deleteObjectAuth(LinkedHashMap mapCondition, String biz_type,
			String[] biz_ids) {
		// Without ids nothing is queued and the map is left unchanged.
		if (null == biz_ids || biz_ids.length == 0) {
			logger.error("未获得业务数据ID");
			return;
		}
		if (!StringUtil.hasValue(biz_type)) {
			logger.error("未获得业务类型");
		}
		// 删除用户资源关系
		String del_obj_res = "delete from TPR_HORIZON_Obj_Resource "
				+ " where biz_id=?";
		// 删除对象用户权限关系
		String del_auth_user = "delete from TP_HORIZON_User "
				+ " where biz_type=? and biz_id=?";

		// 删除对象部门权限关系
		String del_auth_dept = "delete from TP_HORIZON_Dept "
				+ " where biz_type=? and biz_id=?";

		// 删除对象角色权限关系
		String del_auth_role = "delete from TP_HORIZON_Role "
				+ " where biz_type=? and biz_id=?";
		// 删除对象工作组权限关系
		String del_auth_workgroup = "delete from TP_HORIZON_Group "
				+ " where biz_type=? and biz_id=?";
		// Each row carries [biz_type, biz_id] for the four grant tables; the object-resource
		// table, which has no biz_type, takes rows of [biz_id] alone.
		List lstCondition = new ArrayList();
		List lstBizIds = new ArrayList();
		// For biz_type 'doc' and ids a, b, the grant rows are [[doc,a],[doc,b]] and the
		// object-resource rows are [[a],[b]].
		for (int i = 0, iLen = biz_ids.length; i < iLen; i++) {
			List list = new ArrayList();
			list.add(biz_type);
			list.add(biz_ids[i]);
			lstCondition.add(list);
			lstBizIds.add(Collections.singletonList(biz_ids[i]));
		}
		// 删除用户对象关系
		mapCondition.put(del_obj_res, lstBizIds);
		// 删除对象用户权限关系
		mapCondition.put(del_auth_user, lstCondition);
		// 删除对象部门权限关系
		mapCondition.put(del_auth_dept, lstCondition);
		// 删除对象角色权限关系
		mapCondition.put(del_auth_role, lstCondition);
		// 删除对象工作组权限关系
		mapCondition.put(del_auth_workgroup, lstCondition);
	}

	/**
	 * Every query in this class runs against the tenant named by the current context.
	 */
	protected String getTenantCode() {
		return ContextFactory.getContext().getTenantCode();
	}
}
