/*
 * Creates, updates, deletes and queries roles, and keeps each role's link to an owning department
 * in step with its private flag. Writes collect SQL statements and their parameter lists in an
 * insertion-ordered map, add the department-link and permission statements to that same map, and
 * then run it against the current tenant's database in one call. Reads choose their query from the
 * caller's admin level: system admins see public roles (IS_PRIVATE=0), and org admins see private
 * roles tied to a department. Paging methods build SQL and a parameter list in step, count the
 * rows, ask the context for a Pages object, and then fetch that page.
 */
package com.evtetec.resource.role;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.Dept;
import com.evtetec.module.Role;
import com.evtetec.module.User;
import com.evtetec.permission.grant.AuthInitUtil;
import com.evtetec.permission.grant.PermissionGrantUtil;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.resource.BaseResource;
import com.evtetec.util.DateUtil;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.ClonedMemoryTreeGetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class RoleAccess extends BaseResource {
	private static Logger logger = Logger.getLogger(RoleAccess.class);
	/**
	 * Eleven placeholders, filled by createListCondition in "create" mode in exactly this column
	 * order.
	 */
	private final String ADD_ROLE = "INSERT INTO TO_HORIZON_ROLE(ID,ROLE_NAME,ROLE_CODE,ROLE_TYPE,ORDER_NO,COMMENTS,SIMPLE_NAME,CREATE_TIME,IS_PRIVATE,PARENT_ID,ROLE_CLASS)VALUES(?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Ten placeholders; ID comes last, so the "update" parameter list must end with the role id.
	 */
	private final String UPDATE_ROLE = "UPDATE TO_HORIZON_ROLE SET ROLE_NAME=?,ROLE_CODE=?,ROLE_TYPE=?,ORDER_NO=?,COMMENTS=?,SIMPLE_NAME=?,IS_PRIVATE=?,PARENT_ID=?,ROLE_CLASS=? WHERE ID=?";

	private final String DELETE_ROLE = "DELETE FROM TO_HORIZON_ROLE WHERE ID=?";

	private final String CHECK_ROLE_CODE = "select id from TO_HORIZON_ROLE where role_code=?";

	/**
	 * The left join keeps roles with no department link, in which case DEPT_ID comes back empty
	 * and getResource skips the name lookup.
	 */
	private final String FIND_ROLE = "SELECT RL.*,ORG.ORG_ID AS DEPT_ID FROM TO_HORIZON_ROLE RL LEFT JOIN TPR_HORIZON_Resource_Org ORG ON RL.ID = ORG.RES_ID WHERE RL.ID=?";

	/**
	 * Lists every role with only id, name and code, newest first; getManageRoles filters this list
	 * in memory.
	 */
	private final String FIND_ROLES = "SELECT R.ID,R.ROLE_NAME, R.ROLE_CODE FROM TO_HORIZON_ROLE R ORDER BY R.CREATE_TIME DESC";

	private final String FIND_GRANT_OBJECT = "SELECT R.ID,R.ROLE_NAME,R.ROLE_CODE FROM TPR_HORIZON_Obj_Role OBJR INNER JOIN TO_HORIZON_ROLE R ON OBJR.ROLE_ID = R.ID WHERE  OBJR.OBJECT_ID=? ORDER BY R.CREATE_TIME DESC";

	private final String FIND_ORG_ROLES = "SELECT R.ID,R.ROLE_NAME,R.ROLE_CODE FROM TPR_HORIZON_Resource_Org ORG_ INNER JOIN TO_HORIZON_ROLE R ON ORG_.RES_ID = R.ID WHERE ORG_.ORG_ID=? AND ORG_.RES_TYPE=?  ORDER BY R.CREATE_TIME DESC";

	/**
	 * The three count subqueries take their object types as bound parameters; getPagingRoles binds
	 * "U", "D" and "G" to them in that order, ahead of any filter values.
	 */
	private final String SQL_FOR_PAGING_OBJECT = "SELECT R.ID,R.ROLE_NAME,R.ROLE_CODE,R.ROLE_TYPE,R.ORDER_NO,R.COMMENTS,R.SIMPLE_NAME,R.CREATE_TIME,(SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE=?) AS USER_NUMBER,(SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE=?) AS DEPT_NUMBER,(SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE=?) AS WORKGROUP_NUMBER FROM TO_HORIZON_ROLE R WHERE 1=1";

	/**
	 * 建立角色。
	 * <p>
	 * 支持角色的组织资源初始化。设置角色时（新增或修改），如果设置了组织资源，则需同时建立（或更新）角色于组织机构或中心的归属关系。
	 * 
	 * @param objres 要建立的角色对象。
	 * @return true：操作成功。false：操作失败。
	 * @see #createListCondition(Role, String)
	 */
	public boolean create(Object objres) {
		/* 转型。 */
		Role role = (Role) objres;
		/* 校验是否有重复的代码 */
		if (checkRepeatCode(role)) {
			// Rejects the role before any SQL is queued, and leaves the message in the context for
			// the caller to show.
			logger.error("角色代码重复.");
			this.getContext().setMessage("角色编号重复.");
			return false;
		}

		/* 如果组织资源ID存有值。设置是否私有（origin = 1，创建组织级角色）为私有。 */
		String deptId = role.getDeptId();
		// linkToDept records whether a resource-org link (resource type 3) must be written alongside
		// the role. A user who is neither kind of admin and gave no dept keeps the role's existing
		// isPrivate value, and no link is written.
		boolean linkToDept = Boolean.FALSE;
		// Decision order: an explicit dept wins, then system admin, then org admin. An org admin
		// with no dept gets the role linked to the admin's own dept.
		if (StringUtil.hasValue(deptId)) {
			role.setIsPrivate(1);
			linkToDept = Boolean.TRUE;
		} else if (this.validateSysAdmin()) {// 无组织资源、且操作者为系统级管理员，则
			role.setIsPrivate(0);
		} else if (this.validateOrgAdmin()) {// 无组织资源、且操作者为组织级管理员，则
			role.setIsPrivate(1);
			deptId = this.getDeptId();
			linkToDept = Boolean.TRUE;
		}

		/* 执行SQL语句，新建角色。 */
		List lstCondition = this.createListCondition(role, "create");
		// The insertion order of this map is the order in which the statements are queued, so the
		// role insert sits ahead of the org link and permission statements added below.
		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		mapSqlParameters.put(ADD_ROLE, lstCondition);
		if (linkToDept)
			this.createOrgResource(mapSqlParameters, role.getId(), AuthConstant.AUTH_RES_TYPE_ROLE, deptId);

		/* 初始化角色授权的相关权限，确保操作者具备对该应用的授权权限。 */
		Context context = ContextFactory.getContext();
		// The tenant code selects which database the whole map of statements runs against.
		String dbIdentifier = context.getTenantCode();
		// The permission-init statements are added to the same map, so they run in the same
		// executeMultiUpdate call as the role insert.
		AuthInitUtil.authInit(context.getUserId(), "ROLEOPER", role.getId(),
				mapSqlParameters);
		// 执行sql
		return Access.executeMultiUpdate(mapSqlParameters,
				dbIdentifier);
	}

	/**
	 * 更新角色。
	 * <p>
	 * 支持角色的组织资源初始化。设置角色时（新增或修改），如果设置了组织资源，则需同时建立（或更新）角色于组织机构或中心的归属关系。
	 * @param objres 要更新的角色对象。
	 * @return true：操作成功。false：操作失败。
	 * @see #createListCondition(Role, String)
	 */
	public boolean update(Object objres) {
		/* 转型。 */
		Role role = (Role) objres;
		/* 校验是否有重复的代码 */
		if (checkRepeatCode(role)) {
			// Same duplicate-code guard as create; nothing is written when the code clashes.
			logger.error("角色代码重复.");
			this.getContext().setMessage("角色编号重复.");
			return false;
		}

		/* 如果组织资源ID存有值。设置是否私有（origin = 1，创建组织级角色）为私有。 */
		String deptId = role.getDeptId();
		// This first pass sets the private flag from the dept alone. The pass below can override
		// it, so a user who is neither kind of admin and gave no dept ends with 0 here, unlike
		// create, which leaves the flag as it was.
		if (StringUtil.hasValue(deptId)) { // 有组织资源
			role.setIsPrivate(1);
		} else {
			role.setIsPrivate(0);
		}

		// An org admin who gave no dept gets that admin's own dept as deptId, which then decides
		// whether a link is written below.
		if (StringUtil.hasValue(deptId)) {
			role.setIsPrivate(1);
		} else if (this.validateSysAdmin()) {// 无组织资源、且操作者为系统级管理员，则
			role.setIsPrivate(0);
		} else if (this.validateOrgAdmin()) {// 无组织资源、且操作者为组织级管理员，则
			role.setIsPrivate(1);
			deptId = this.getDeptId();
		}

		/* 执行SQL语句，更新角色。 */
		List lstCondition = this.createListCondition(role, "update");
		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		mapSqlParameters.put(UPDATE_ROLE, lstCondition);
		// With a dept, the role's org link is created or refreshed; without one, any existing link
		// is removed, so clearing the dept on the form drops the role's department ownership.
		if (StringUtil.hasValue(deptId)) {
			this.createOrgResource(mapSqlParameters, role.getId(), AuthConstant.AUTH_RES_TYPE_ROLE, deptId);
		} else {
			this.deleteOrgResource(mapSqlParameters, role.getId(), AuthConstant.AUTH_RES_TYPE_ROLE);
		}

		// 执行sql
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		// Unlike create and delete, this runs the map through executeUpdate rather than
		// executeMultiUpdate.
		return Access.executeUpdate(mapSqlParameters, dbIdentifier);
	}

	/**
	 * 删除角色。
	 * 
	 * @param resIds 要删除的角色对象的ID。
	 * @return true：操作成功。false：操作失败。
	 */
	public boolean delete(String[] resIds) {
		// Each id becomes its own one-element parameter list, so DELETE_ROLE runs once per id. For
		// example, {"a","b"} gives [["a"],["b"]]. An empty array queues no delete rows.
		List lstCondition = new ArrayList(resIds.length);
		LinkedHashMap mapSqlParameters = new LinkedHashMap();
		int iLen = resIds.length;

		for (int i = 0; i < iLen; i++) {
			List list = new ArrayList();
			list.add(resIds[i]);// 按照角色ID删除

			lstCondition.add(list);
		}

		mapSqlParameters.put(DELETE_ROLE, lstCondition);
		// The same per-id parameter lists are reused to queue removal of the roles' resource links
		// before the grants are released.
		this.deleteResByResource(mapSqlParameters, lstCondition, AuthConstant.AUTH_RES_TYPE_ROLE);
		PermissionGrantUtil.releaseRolePermission(resIds, mapSqlParameters);
		// 执行sql
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		return Access.executeMultiUpdate(mapSqlParameters,
				dbIdentifier);
	}

	/**
	 * 取得角色。
	 * <p>
	 * 如果资源属于组织机构或中心时，为其设置组织机构或中心名称。
	 * @param resId 指定的角色对象的ID
	 * @return role 角色
	 */
	public Object getResource(String resId) {
		/* 执行SQL语句，取得角色。 */
		Context context = ContextFactory.getContext();
		// The tenant code picks the database; a null id is bound as an empty string instead of
		// null.
		String dbIdentifier = context.getTenantCode();
		List lstConditions = new ArrayList();
		lstConditions.add(resId != null ? resId : "");
		Role role = Access.getSingleObject(FIND_ROLE, lstConditions,
				Role.class, dbIdentifier);

		/* 如果角色不为空，则取得角色的归属组织资源，并赋给该角色。 */
		if (role != null) {
			// DEPT_ID comes from the left join in FIND_ROLE and is empty when the role has no dept
			// link.
			String deptId = role.getDeptId();
			if (StringUtil.hasValue(deptId)) {
				// The dept name is read from a cloned in-memory dept tree rather than the
				// database. If the id has no node in the tree, deptName stays unset.
				Tree tree = ClonedMemoryTreeGetter.getClonedDeptMemoryTree();
				Node node = tree.getNode(deptId);
				if (node != null) {
					role.setDeptName(node.getNodeName());
				}
			}
		}

		return role;
	}

	/**
	 * 取得带分页信息的角色列表。
	 * <p>
	 * <li>系统管理员获取系统级角色列表
	 * <li>组织管理员获取组织级角色列表。
	 * @param pageSize 每页显示记录数
	 * @return List 带有分页信息的角色列表、null（非管理员）
	 * @see #getPagingRoles(int)
	 * @see #getPagingRoleByOrg(int)
	 */
	public List getPagingResource(int pageSize) {
		// A user who is neither kind of admin gets null, not an empty list.
		if (this.validateSysAdmin()) {// 系统级管理员，则
			return this.getPagingRoles(pageSize);
		} else if (this.validateOrgAdmin()) {// 组织级管理员
			return this.getPagingRoleByOrg(pageSize);
		}
		return null;
	}

	/**
	 * 获取角色参与者
	 */
	public List getPagingRoleOfUseres(Context context, String roleId) {

		String rid[] = { roleId };
		// Builds the SQL for role members of object type "U" for this one role; it takes no bound
		// parameters, so null is passed as the condition list.
		String sql = RoleUtil.getRoleObjectBySql(rid, "U");
		int rsSize = Access.getRsCount(sql, null, context.getTenantCode());

		// The row count runs first because the Pages object is sized from it before the page
		// itself is fetched.
		Pages pages = context.getPages(rsSize);

		return Access.getPagingObject(sql, null, pages, User.class,
				context.getTenantCode());
	}

	/**
	 * <p>获取角色管理权限范围内的角色</p>
	 * 已经考虑了租户的情况
	 */
	public List getManageRoles() {
		List lstAllRoles = Access.getMultiObject(FIND_ROLES, null, Role.class,
				getTenantCode());

		Context context = ContextFactory.getContext();

		// Ids of the roles the current user may manage under the "ROLEOPER" resource with "MANAGE"
		// access.
		List lstOrgRolesId = ResValidateUtil.getAuthResList(context, "ROLEOPER",
				"MANAGE");
		// When no such ids come back, the full role list is returned unfiltered.
		if (ListUtil.isEmpty(lstOrgRolesId))
			return lstAllRoles;
		Iterator it = lstAllRoles.iterator();

		while (it.hasNext()) {
			Role role = (Role) it.next();

			// Roles whose id is not in the manageable list are removed through the iterator, which
			// changes lstAllRoles in place.
			boolean notAuthorized = !isContains(lstOrgRolesId, role.getId());
			remove(lstOrgRolesId, it, notAuthorized);
		}

		return lstAllRoles;
	}

	/**
	 * <p>根据授权对象的标识取得授予该对象的角色列表</p> 
	 * 已经考虑了租户的情况
	 */
	public List getRolesByGrantObject(String objectId) {
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		List lstConditions = new ArrayList(1);
		lstConditions.add(objectId);
		// Returns every role granted to the object, whatever its object type, newest first.
		return Access.getMultiObject(FIND_GRANT_OBJECT, lstConditions,
				Role.class, dbIdentifier);
	}

	/**
	 * 获取带分页信息的角色列表
	 * 已经考虑了租户的情况
	 * @param pageSize 每页显示记录数
	 * @return List 带有分页信息的角色列表
	 */
	protected List getPagingRoles(int pageSize) {
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		// Filters come from request parameters on the context, not from method arguments.
		String roleName = this.getContext().getParameter("roleName");
		String roleType = this.getContext().getParameter("roleType");
		String roleCode = this.getContext().getParameter("roleCode");

		StringBuffer sbSql = new StringBuffer(SQL_FOR_PAGING_OBJECT);
		List lstConditions = new ArrayList(3);
		// These three values fill the count subqueries in SQL_FOR_PAGING_OBJECT, so they must stay
		// first and in this order.
		lstConditions.add("U");
		lstConditions.add("D");
		lstConditions.add("G");

		String sql = null;
		// Each optional filter appends its value and its SQL clause together, so placeholders and
		// values stay aligned. For example, roleName " adm " binds "%adm%" to role_name like ?.
		// roleType is matched exactly, not with LIKE.
		if (StringUtil.hasValue(roleName)) {
			lstConditions.add("%" + roleName.trim() + "%");
			sbSql.append(" and r.role_name like ?");
		}
		if (StringUtil.hasValue(roleType)) {
			lstConditions.add(roleType);
			sbSql.append(" and r.role_type=?");
		}
		if (StringUtil.hasValue(roleCode)) {
			lstConditions.add("%" + roleCode.trim() + "%");
			sbSql.append(" and r.role_code like ?");
		}
		sbSql.append(" ORDER BY R.CREATE_TIME DESC");
		sql = sbSql.toString();
		// The same SQL and conditions serve both the count and the page query, so they must not
		// diverge.
		int rsSize = Access.getRsCount(sql, lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, pageSize);
		List lstRoles = Access.getPagingObject(sql, lstConditions, pages,
				Role.class, dbIdentifier);
		return lstRoles;
	}
	/**
	 * <p>获取按照分页设置情况，部门管理员所拥有管理的角色列表</p>
	 * 每次只返回部门级角色
	 * 已经考虑了租户的情况
	 */
	private List getPagingRoleByOrg(int pageSize) {
		// The org admin's own dept, with no name or code filter.
		return getPagingRoleByOrg(pageSize, this.getDeptId(), null, null);
	}

	/**
	 * <p>获取有组织资源的角色ID列表</p>
	 */
	private List getOrgRoleIds() {
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		// Reads every role-to-org link of the role resource type.
		String sql = "select t.res_id,t.org_id from TPR_HORIZON_Resource_Org t where t.res_type=?";
		List lstConditions = new ArrayList(1);
		lstConditions.add(new Integer(AuthConstant.AUTH_RES_TYPE_ROLE));

		List lstOrgRoleIds = Access.getMultiList(sql, lstConditions,
				dbIdentifier);
		List lstResult = null;
		// Returns null rather than an empty list when no links exist. Only the first column
		// (res_id) of each row is kept.
		if (lstOrgRoleIds != null && !lstOrgRoleIds.isEmpty()) {
			lstResult = new ArrayList(lstOrgRoleIds.size());
			for (Iterator it = lstOrgRoleIds.iterator(); it.hasNext();) {
				List list = (List) it.next();

				lstResult.add(list.get(0));
			}
		}

		return lstResult;
	}

	/**
	 * 创建角色信息的List。
	 * 
	 * @param role 要存于List的角色信息。
	 * @param strType 进行增删改的类型。
	 * @return 按SQL语句字段顺序排列的参数列表
	 */
	private List createListCondition(Role role, String strType) {
		/* 按SQL语句对应字段的顺序，将角色信息存于List中。 */
		List lstCondition = new ArrayList();
		// The six shared values come first, matching the column order the two statements have in
		// common.
		lstCondition.add(role.getRoleName());
		lstCondition.add(role.getRoleCode());
		lstCondition.add(role.getRoleType());
		lstCondition.add(new Long(role.getOrderNo()));
		lstCondition.add((role.getComments() != null) ? role.getComments() : "");
		lstCondition.add(role.getSimpleName());

		if ("create".equals(strType)) {
			// In create mode the id is pushed to index 0 and the creation time, flag, parent and
			// class follow, giving the 11 values ADD_ROLE expects. Any strType other than "create"
			// or "update" yields only the six shared values.
			lstCondition.add(0, role.getId());
			lstCondition.add(DateUtil.getNow());
			lstCondition.add(new Integer(role.getIsPrivate()));
			lstCondition.add(role.getParentId());
			lstCondition.add(role.getRoleClass());
		} else if ("update".equals(strType)) {
			// In update mode the id goes last, to fill WHERE ID=?, giving the 10 values
			// UPDATE_ROLE expects.
			lstCondition.add(new Integer(role.getIsPrivate()));
			lstCondition.add(role.getParentId());
			lstCondition.add(role.getRoleClass());
			lstCondition.add(role.getId());
		}
		return lstCondition;
	}

	/**
	 * 检查是否有重复的角色代码。
	 * 
	 * @param role 角色。
	 * @return true：有重复的。false：无重复的。
	 * @see BaseResource#existedRepeatColumn(String, String, String)
	 */
	private boolean checkRepeatCode(Role role) {
		// The role's own id is passed along with the code and the check query.
		return this.existedRepeatColumn(role.getRoleCode(), role.getId(),
				CHECK_ROLE_CODE);
	}

	/**
	 * <p>根据已经对应的部门标识，分页取得该部门所拥有的系统角色列表</p> 
	 * 已经考虑了租户的情况
	 */
	public List getPagingSysRoles(int intPageSize, String deptId) {
		// Delegates with no name or code filter.
		return this.getPagingSysRoles(intPageSize, deptId, null, null);
	}

	/**
	 * <p>根据已经对应的部门标识，分页取得该部门所拥有的系统角色列表</p>
	 * 已经考虑了租户的情况
	 */
	public List getPagingSysRoles(int intPageSize, String deptId,
			String roleName, String roleCode) {
		// Delegates with no role-type filter.
		return this.getPagingSysRoles(intPageSize, deptId, roleName, roleCode,
				null);
	}
	
	/**
	 * <p>根据已经对应的部门标识，分页取得该部门所拥有的系统角色列表</p>
	 * 已经考虑了租户的情况
	 */
	public List getPagingSysRoles(int intPageSize, String deptId,
			String roleName, String roleCode, String roleType) {
		// With a dept, only that dept's private roles are listed. Without one, the public list is
		// chosen by admin level and by whether the user holds any "sys"-type role.
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		if (StringUtil.hasValue(deptId)) {
			return this.getPagingRoleByOrg(intPageSize, deptId, roleName,
					roleCode);
		} else {
			// The master list is queried before the decision below and is returned whenever the
			// granter list is not chosen.
			List lstRoles = this.getSysRolesByMaster(intPageSize, roleName,
					roleCode, roleType);

			// Counts the "sys"-type roles granted directly to the current user as a user object.
			String sql = "select count(*) from TPR_HORIZON_OBJ_ROLE tor ,TO_HORIZON_ROLE r"
					+ " where tor.OBJECT_ID = ? and tor.OBJECT_TYPE = 'U' and tor.ROLE_ID = r.id and r.ROLE_TYPE ='sys'";

			List para = new ArrayList(1);
			para.add(this.getUserId());

			List lis = Access.getSingleList(sql, para, dbIdentifier);

			// A caller who is not a system admin and whose count equals the string "0" gets only
			// the roles granted to them; everyone else gets the full public list.
			return !this.validateSysAdmin() && "0".equals(lis.get(0))
					? this.getSysRoleByGranter(intPageSize, roleName, roleCode,
							roleType)
					: lstRoles;
		}
	}

	/**
	 * <p>根据已经对应的部门标识，分页取得该部门所拥有的系统角色列表</p>
	 * 已经考虑了租户的情况
	 */
	public List getPagingSysRolesByTenantCode(int intPageSize, String deptId,
			String roleName, String roleCode, String roleType, String tenantCode) {
		// Same choice as the tenant-free five-argument overload, but each listing query also
		// filters by the given tenant code. The grant count still runs on the context tenant's
		// database.
		if (StringUtil.hasValue(deptId)) {
			return this.getPagingRoleByOrgByTenantCode(intPageSize, deptId,
					roleName, roleCode, tenantCode);
		} else {
			List lstRoles = this.getSysRolesByMasterByTenantCode(intPageSize,
					roleName, roleCode, roleType, tenantCode);

			String sql = "select count(*) from TPR_HORIZON_OBJ_ROLE tor ,TO_HORIZON_ROLE r"
					+ " where tor.OBJECT_ID = ? and tor.OBJECT_TYPE = 'U' and tor.ROLE_ID = r.id and r.ROLE_TYPE ='sys'";

			List para = new ArrayList(1);
			para.add(this.getUserId());
			Context context = ContextFactory.getContext();
			String dbIdentifier = context.getTenantCode();

			List lis = Access.getSingleList(sql, para, dbIdentifier);

			return !this.validateSysAdmin() && "0".equals(lis.get(0))
					? this.getSysRoleByGranterByTenantCode(intPageSize,
							roleName, roleCode, roleType, tenantCode)
					: lstRoles;
		}
	}

	/**
	 * <p>根据已经对应的部门标识，分页取得该部门所拥有的系统角色列表</p>
	 * 已经考虑了租户的情况
	 */
	public List getPagingSysRoles(int intPageSize, String deptId,
			String roleName, String roleCode, String roleType, String tenantCode) {
		// Here the tenantCode argument does not affect the query. A caller who is not a system
		// admin always gets the granter list, without the grant count check.
		if (StringUtil.hasValue(deptId)) {
			return this.getPagingRoleByOrg(intPageSize, deptId, roleName,
					roleCode);
		} else {
			List lstRoles = this.getSysRolesByMaster(intPageSize, roleName,
					roleCode, roleType);

			return validateSysAdmin()
					? lstRoles
					: this.getSysRoleByGranter(intPageSize, roleName, roleCode,
							roleType);
		}
	}

	/**
	 * <p>取得拥有角色资源的部门列表，非系统管理员只保留其管理的部门</p> 
	 * 已经考虑了租户的情况
	 */
	public List getDeptByResource() {
		// The role resource type, passed as a string to the dept lookup.
		String resType = String.valueOf(AuthConstant.AUTH_RES_TYPE_ROLE);

		// Only system admins get the unfiltered dept list. Org admins and all other users fall
		// through to the filtered path below.
		if (this.validateSysAdmin()) {// 如果是系统管理员
			return this.getDeptNameByResource(resType);
		} else if (this.validateOrgAdmin()) {// 如果是部门管理员
		}

		List lstDept = null;
		/* 取得有权限的部门ID列表. */
		lstDept = this.getDeptNameByResource(resType);

		if ((!ListUtil.isEmpty(lstDept))) {
			// Filters lstDept in place to the depts the user manages.
			splitDeptId(lstDept);
		}

		return lstDept;
	}

	/**
	 * <p>详细描述：处理组织资源有权限问题</p>
	 * @param lstDept
	 */
	private void splitDeptId(List lstDept) {
		// If this comes back null, remove() drops nothing and every dept is kept. If it comes back
		// empty, isContains is false for each dept and they are all removed.
		List lstDeptIdsByMag = this.lstDeptManager();
		Iterator iterator = lstDept.iterator();
		while (iterator.hasNext()) {
			Dept dept = (Dept) iterator.next();

			String deptId = dept.getId();
			boolean notManaged = (!isContains(lstDeptIdsByMag, deptId));
			remove(lstDeptIdsByMag, iterator, notManaged);
		}
	}

	/**
	 * <p>详细描述：判断参数是否在列表范围内</p>
	 * @param list
	 * @param item
	 * @return
	 */
	private boolean isContains(List list, Object item) {
		// Null and empty lists both count as not containing the item.
		if ((list == null) || (list.isEmpty()))
			return false;
		return list.contains(item);
	}

	/**
	 * <p>详细描述：删除列表bean里面的对象</p>
	 * @param list
	 * @param iterator
	 * @param shouldRemove
	 */
	private void remove(List list, Iterator iterator, boolean shouldRemove) {
		// A null list disables removal entirely, whatever shouldRemove says.
		if ((list != null) && (shouldRemove))
			iterator.remove();
	}

	/**
	 * <p>获取部门用户按照条件查询的结果</p>
	 * 已经考虑了租户的情况
	 * @param intPageSize
	 * @param deptId
	 * @return
	 */
	private List getPagingRoleByOrg(int intPageSize, String deptId,
			String roleName, String roleCode) {
		// The dept id goes to getSqlOfPagingRole, so the query joins the org link table rather
		// than the grant table.
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		StringBuffer buf = this
				.getSqlOfPagingRole(deptId, false, roleName, roleCode);

		List lstConditions = new ArrayList(3);
		// Binds in placeholder order: IS_PRIVATE=1 (private roles), then ORG.RES_TYPE, then the
		// dept id, then the name and code patterns.
		lstConditions.add(new Integer(1));
		lstConditions.add(new Integer(AuthConstant.AUTH_RES_TYPE_ROLE));

		if (StringUtil.hasValue(deptId)) {
			// The last "=?" in the SQL is ORG.RES_TYPE=?, because the LIKE clauses contain no
			// "=?". The dept filter is inserted right after it, so its value is bound third, after
			// the resource type, matching the order of the list.
			int offset = buf.lastIndexOf("=?");

			buf.insert(offset + 2, " AND ORG.ORG_ID=?");
			lstConditions.add(deptId);
		}

		if (StringUtil.hasValue(roleName)) {
			lstConditions.add("%" + roleName.trim() + "%");
		}
		if (StringUtil.hasValue(roleCode)) {
			lstConditions.add("%" + roleCode.trim() + "%");
		}

		String sql = buf.toString();
		int rsSize = Access.getRsCount(sql, lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);
		List lstRole = Access.getPagingObject(sql, lstConditions, pages,
				Role.class, dbIdentifier);
		return lstRole;
	}

	/**
	 * <p>获取部门用户按照条件查询的结果</p>
	 */
	private List getPagingRoleByOrgByTenantCode(int intPageSize, String deptId,
			String roleName, String roleCode, String tenantCode) {
		// The same flow as getPagingRoleByOrg, with an optional tenant join added to the query.
		StringBuffer buf = this.getSqlOfPagingRoleByTenantCode(deptId, false,
				roleName, roleCode, tenantCode);

		List lstConditions = new ArrayList(3);
		lstConditions.add(new Integer(1));
		// The tenant code is bound right after IS_PRIVATE, matching where the tenant clause is
		// appended in the SQL.
		if (StringUtil.hasValue(tenantCode)) {
			lstConditions.add(tenantCode);
		}
		lstConditions.add(new Integer(AuthConstant.AUTH_RES_TYPE_ROLE));

		if (StringUtil.hasValue(deptId)) {
			// Here too the last "=?" is ORG.RES_TYPE=?, so the dept id lands after the resource
			// type in both the SQL and the list.
			int offset = buf.lastIndexOf("=?");

			buf.insert(offset + 2, " AND ORG.ORG_ID=?");
			lstConditions.add(deptId);
		}

		if (StringUtil.hasValue(roleName)) {
			lstConditions.add("%" + roleName.trim() + "%");
		}
		if (StringUtil.hasValue(roleCode)) {
			lstConditions.add("%" + roleCode.trim() + "%");
		}

		String sql = buf.toString();
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		int rsSize = Access.getRsCount(sql, lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);
		List lstRole = Access.getPagingObject(sql, lstConditions, pages,
				Role.class, dbIdentifier);

		return lstRole;
	}

	/**
	 * <p>分页获取数据</p>
	 * @param intPageSize
	 * @return
	 */
	private List getSysRolesByMaster(int intPageSize, String roleName,
			String roleCode) {
		// Delegates with no role-type filter.
		return getSysRolesByMaster(intPageSize, roleName, roleCode, null);
	}

	/**
	 * 得到系统管理员取出的数据
	 * 已经考虑了租户的情况
	 */
	private List getSysRolesByMaster(int intPageSize, String roleName,
			String roleCode, String roleType) {
		// isAdmin=true and no dept, so the query has no join table and only IS_PRIVATE plus the
		// optional LIKE filters.
		StringBuffer sql = this.getSqlOfPagingRole(null, true, roleName,
				roleCode, roleType);
		List lstConditions = new ArrayList(3);
		// 0 selects public (non-private) roles.
		lstConditions.add(new Integer("0"));

		if (StringUtil.hasValue(roleName))
			lstConditions.add("%" + roleName.trim() + "%");
		if (StringUtil.hasValue(roleCode))
			lstConditions.add("%" + roleCode.trim() + "%");
		// roleType is wrapped in % and matched with LIKE; in this variant of the query builder it
		// is matched against ROLE_CLASS.
		if (StringUtil.hasValue(roleType))
			lstConditions.add("%" + roleType.trim() + "%");

		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();

		int rsSize = Access
				.getRsCount(sql.toString(), lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);
		List lstRoles = Access.getPagingObject(sql.toString(), lstConditions,
				pages, Role.class, dbIdentifier);
		return lstRoles;
	}

	/**
	 * 得到系统管理员取出的数据
	 * 已经考虑了租户的情况
	 */
	private List getSysRolesByMasterByTenantCode(int intPageSize,
			String roleName, String roleCode, String roleType, String tenantCode) {
		// The tenant variant of the master listing; its role-type filter is matched against
		// ROLE_TYPE instead.
		StringBuffer sql = this.getSqlOfPagingRoleByTenantCode(null, true,
				roleName, roleCode, roleType, tenantCode);
		List lstConditions = new ArrayList(3);
		lstConditions.add(new Integer("0"));
		// When present, the tenant code must be bound second, right after IS_PRIVATE.
		if (StringUtil.hasValue(tenantCode))
			lstConditions.add(tenantCode);

		if (StringUtil.hasValue(roleName))
			lstConditions.add("%" + roleName.trim() + "%");
		if (StringUtil.hasValue(roleCode))
			lstConditions.add("%" + roleCode.trim() + "%");
		if (StringUtil.hasValue(roleType))
			lstConditions.add("%" + roleType.trim() + "%");

		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();

		int rsSize = Access
				.getRsCount(sql.toString(), lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);
		List lstRoles = Access.getPagingObject(sql.toString(), lstConditions,
				pages, Role.class, dbIdentifier);
		return lstRoles;
	}

	/**
	 * <p>取控点系统列表 分页</p>
	 * @param intPageSize
	 * @return
	 */
	private List getSysRoleByGranter(int intPageSize, String roleName,
			String roleCode) {
		// Delegates with no role-type filter.
		return getSysRoleByGranter(intPageSize, roleName, roleCode, null);
	}

	/**
	 * 当前角色不是系统管理员
	 * 已经考虑了租户的情况
	 */
	private List getSysRoleByGranter(int intPageSize, String roleName,
			String roleCode, String roleType) {

		// isAdmin=false with no dept adds the grant-table join, whose two placeholders take the
		// user id and "U" below.
		StringBuffer sql = this.getSqlOfPagingRole(null, false, roleName,
				roleCode, roleType);
		List lstConditions = new ArrayList(3);
		// Order: IS_PRIVATE=0, JR.OBJECT_ID = the current user, JR.OBJECT_TYPE = "U", then the
		// optional LIKE filters. This limits the list to public roles granted directly to the
		// user.
		lstConditions.add(new Integer("0"));
		lstConditions.add(this.getUserId());
		lstConditions.add("U");

		if (StringUtil.hasValue(roleName))
			lstConditions.add("%" + roleName.trim() + "%");
		if (StringUtil.hasValue(roleCode))
			lstConditions.add("%" + roleCode.trim() + "%");
		if (StringUtil.hasValue(roleType))
			lstConditions.add("%" + roleType.trim() + "%");

		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();

		int rsSize = Access
				.getRsCount(sql.toString(), lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);

		List lstRoles = Access.getPagingObject(sql.toString(), lstConditions,
				pages, Role.class, dbIdentifier);
		return lstRoles;
	}

	/**
	 * 普通管理员登录时做的查询
	 * 已经考虑了租户的情况
	 */
	private List getSysRoleByGranterByTenantCode(int intPageSize,
			String roleName, String roleCode, String roleType, String tenantCode) {

		// Same as getSysRoleByGranter, with the tenant clause inserted.
		StringBuffer sql = this.getSqlOfPagingRoleByTenantCode(null, false,
				roleName, roleCode, roleType, tenantCode);
		List lstConditions = new ArrayList(3);
		lstConditions.add(new Integer("0"));
		// The tenant code sits between IS_PRIVATE and the user id, as the tenant clause is
		// appended before the grant-join clause.
		if (StringUtil.hasValue(tenantCode))
			lstConditions.add(tenantCode);
		lstConditions.add(this.getUserId());
		lstConditions.add("U");

		if (StringUtil.hasValue(roleName))
			lstConditions.add("%" + roleName.trim() + "%");
		if (StringUtil.hasValue(roleCode))
			lstConditions.add("%" + roleCode.trim() + "%");
		if (StringUtil.hasValue(roleType))
			lstConditions.add("%" + roleType.trim() + "%");

		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();

		int rsSize = Access
				.getRsCount(sql.toString(), lstConditions, dbIdentifier);
		Pages pages = this.getContext().getPages(rsSize, intPageSize);

		List lstRoles = Access.getPagingObject(sql.toString(), lstConditions,
				pages, Role.class, dbIdentifier);
		return lstRoles;
	}

	/**
	 * <p>分页参数设置条件处理</p>
	 * @param deptId
	 * @param isAdmin
	 * @param roleName
	 * @param roleCode
	 * @return
	 */
	private StringBuffer getSqlOfPagingRole(String deptId, boolean isAdmin,
			String roleName, String roleCode) {
		// Delegates with no role-type filter.
		return getSqlOfPagingRole(deptId, isAdmin, roleName, roleCode, null);
	}

	/**
	 * <p>分页参数设置条件处理</p>
	 * @param deptId
	 * @param isAdmin
	 * @param roleName
	 * @param roleCode
	 * @param tenantCode
	 * @return
	 */
	private StringBuffer getSqlOfPagingRoleByTenantCode(String deptId,
			boolean isAdmin, String roleName, String roleCode, String tenantCode) {
		// Delegates with no role-type filter.
		return getSqlOfPagingRoleByTenantCode(deptId, isAdmin, roleName,
				roleCode, null, tenantCode);
	}

	/**
	 * 取得组装带查询条件的分页信息的SQL语句
	 * @param deptId 条件中的组织机构的标识
	 * @param isAdmin 登录者是否是系统管理员 true （管理） /false
	 * @param roleCode 角色编号
	 * @param roleName 角色名称
	 * @return SQL语句
	 */
	private StringBuffer getSqlOfPagingRole(String deptId, boolean isAdmin,
			String roleName, String roleCode, String roleType) {
		// Placeholders appear in this order: IS_PRIVATE, then either ORG.RES_TYPE (with a dept) or
		// JR.OBJECT_ID and JR.OBJECT_TYPE (no dept and not an admin), then the name, code and
		// role-type LIKE filters. Callers must add their values in that order. distinct collapses
		// the duplicate rows the extra joins can produce.
		StringBuffer buf = new StringBuffer();
		buf.append("select distinct R.ID,R.ROLE_NAME,R.ROLE_CODE,R.ROLE_TYPE,R.ORDER_NO,R.COMMENTS,R.SIMPLE_NAME,R.CREATE_TIME,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='U') AS USER_NUMBER,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='D') AS DEPT_NUMBER,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='G') AS WORKGROUP_NUMBER");
		buf.append(" FROM TO_HORIZON_ROLE R");
		// A dept takes precedence over isAdmin, so isAdmin only matters when deptId is empty.
		if (StringUtil.hasValue(deptId)) {// 如果分页条件中有值,则
			buf.append(", TPR_HORIZON_Resource_Org ORG");
		} else if (!isAdmin) {// 如果登录者不是系统管理员,则
			buf.append(", TPR_HORIZON_Obj_Role JR ");
		}
		// Callers bind the dept id themselves: getPagingRoleByOrg inserts its clause after the
		// last "=?" of this SQL.
		buf.append(" WHERE R.IS_PRIVATE=?");
		if (StringUtil.hasValue(deptId)) {// 如果分页条件中有值,则
			buf.append(" AND ORG.RES_ID = R.ID AND ORG.RES_TYPE=?");
		} else if (!isAdmin) {
			buf.append(" AND JR.ROLE_ID=R.ID AND JR.OBJECT_ID=? AND JR.OBJECT_TYPE=?");
		}
		if (StringUtil.hasValue(roleName)) {
			buf.append(" AND R.ROLE_NAME LIKE ?");
		}
		if (StringUtil.hasValue(roleCode)) {
			buf.append(" AND R.ROLE_CODE LIKE ?");
		}
		// The role-type filter is left out whenever a dept is given, and it matches ROLE_CLASS
		// with LIKE.
		if ((!StringUtil.hasValue(deptId)) && (StringUtil.hasValue(roleType))) {
			buf.append(" AND R.ROLE_CLASS LIKE ?");
		}
		buf.append(" ORDER BY R.CREATE_TIME DESC");
		// The finished SQL is printed to standard output on every call.
		System.out.println("角色查询的SQL语句为：" + buf.toString());
		return buf;
	}

	/**
	 * 取得组装带查询条件的分页信息的SQL语句
	 * @param deptId 条件中的组织机构的标识
	 * @param isAdmin 登录者是否是系统管理员 true （管理） /false
	 * @param roleCode 角色编号
	 * @param roleName 角色名称
	 * @return SQL语句
	 */
	private StringBuffer getSqlOfPagingRoleByTenantCode(String deptId,
			boolean isAdmin, String roleName, String roleCode, String roleType,
			String tenantCode) {
		StringBuffer buf = new StringBuffer();
		buf.append("select distinct R.ID,R.ROLE_NAME,R.ROLE_CODE,R.ROLE_TYPE,R.ORDER_NO,R.COMMENTS,R.SIMPLE_NAME,R.CREATE_TIME,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='U') AS USER_NUMBER,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='D') AS DEPT_NUMBER,");
		buf.append(" (SELECT COUNT(O.ID) FROM TPR_HORIZON_Obj_Role O WHERE O.ROLE_ID=R.ID AND O.OBJECT_TYPE='G') AS WORKGROUP_NUMBER");
		buf.append(" FROM TO_HORIZON_ROLE R");
		// The tenant table is always listed, but its join and tenant filter are added only when
		// tenantCode has a value.
		buf.append(",TSR_HORIZON_TENANT_MODULE te");
		if (StringUtil.hasValue(deptId)) {// 如果分页条件中有值,则
			buf.append(", TPR_HORIZON_Resource_Org ORG");
		} else if (!isAdmin) {// 如果登录者不是系统管理员,则
			buf.append(", TPR_HORIZON_Obj_Role JR ");
		}
		// The tenant placeholder, when present, directly follows IS_PRIVATE, ahead of the dept or
		// grant placeholders.
		buf.append(" WHERE R.IS_PRIVATE=?");
		if (StringUtil.hasValue(tenantCode)) {
			// 租户编号作为绑定参数，紧随 IS_PRIVATE 之后
			buf.append(" AND TE.USSD_ID=R.ID AND TE.TENANT_CODE=?");
		}
		if (StringUtil.hasValue(deptId)) {// 如果分页条件中有值,则
			buf.append(" AND ORG.RES_ID = R.ID AND ORG.RES_TYPE=?");
		} else if (!isAdmin) {
			buf.append(" AND JR.ROLE_ID=R.ID AND JR.OBJECT_ID=? AND JR.OBJECT_TYPE=?");
		}
		if (StringUtil.hasValue(roleName)) {
			buf.append(" AND R.ROLE_NAME LIKE ?");
		}
		if (StringUtil.hasValue(roleCode)) {
			buf.append(" AND R.ROLE_CODE LIKE ?");
		}
		// In this variant the role-type filter matches ROLE_TYPE, not ROLE_CLASS, and it is
		// likewise skipped when a dept is given.
		if ((!StringUtil.hasValue(deptId)) && (StringUtil.hasValue(roleType))) {
			buf.append(" AND R.ROLE_TYPE LIKE ?");
		}
		buf.append(" ORDER BY R.CREATE_TIME DESC");
		System.out.println("角色查询的SQL语句为：" + buf.toString());
		return buf;
	}
}
