/*
 * Decides whether the session's current user may use a resource or menu, and lists the resources
 * and business grants that apply to that user. Session values such as user id, dept id, verify
 * type and dept-or-workgroup status come from the request bound to the calling thread by
 * setRequest, or from the Context when no request is bound. Single checks look the item up by code
 * or id, in the resource table first and then the menu table, and ask the subclass hooks
 * validateRole and then validateRes. Listing methods build SQL with one placeholder per object id,
 * run it through Access, and merge the rows from user, dept or workgroup, and role grants.
 * Business checks build a key from resource, business type and business id and test it against the
 * merged grants.
 */
package com.evtetec.authority.authentication;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.authentication.authenticator.AuthenticatorHelper;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.module.Resource;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resource.ResourceAccess;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 抽象认证类，提供缺省的验证方法
 */
public abstract class AbstractAuthentication implements Authentication {
	private static Logger logger = Logger.getLogger(AbstractAuthentication.class);
	/**
	 * Holds the HttpServletRequest per thread, so one shared instance can serve concurrent
	 * requests; setRequest must run on the same thread before any check, or session reads fall
	 * back to the Context.
	 */
	private ThreadLocal requestContainerThreadLocal = new ThreadLocal();

	/**
	 * Consulted only when the current thread has no request bound.
	 */
	private Context context;

	private boolean isCache;

	public void setRequest(HttpServletRequest request) {
		requestContainerThreadLocal.set(request);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAuthCache(boolean isCache) {
		this.isCache = isCache;
	}

	/**
	 * Treats the argument as a resource or menu code.
	 */
	@Override
	public boolean validate(final String resCode) {
		// 资源属性，平台资源信息
		final boolean isResCode = Boolean.TRUE;

		return validateResource(resCode, isResCode);
	}

	/**
	 * Treats the argument as a resource or menu id rather than a code.
	 */
	@Override
	public boolean validateResId(String resId) {
		// 资源属性，平台资源信息
		final boolean isResCode = Boolean.FALSE;

		return validateResource(resId, isResCode);
	}

	/**
	 * Merges grants from three sources in order: the user's own grants, dept or workgroup grants,
	 * then role grants; duplicates are removed only within each query, so one resource can appear
	 * more than once.
	 */
	@Override
	public List getResList(int resType) {
		final String userId = getUserId();

		// A blank or missing user gets an empty list and no query runs.
		if (userId == null || userId.trim().length() == 0) {
			return new ArrayList(0);
		}

		// 资源对象
		Class resObjectClass;
		String resTableName;
		// Menu type reads the menu table and maps rows to Menu; every other type reads the
		// resource table into Resource.
		if (resType == AuthConstant.AUTH_RES_TYPE_MENU) {
			resObjectClass = Menu.class;
			resTableName = "TS_HORIZON_Menu";
		} else {
			resObjectClass = Resource.class;
			resTableName = "TP_HORIZON_resource";
		}

		final List lstConditions = new ArrayList(5);

		// 从用户权限中获取资源列表
		int objectIdNum = 1;
		String sqlUserRes = getResSql4Object(resTableName, "TP_HORIZON_User", "object_id", objectIdNum);

		// Bind order must match the placeholders of getResSql4Object: res_type, the user id in the
		// exception subquery, verify_type, then the object ids, which here is the user id again.
		lstConditions.add(new Integer(resType));
		lstConditions.add(userId);
		// The session verify type is parsed as an integer, so a missing or non-numeric value
		// throws NumberFormatException.
		lstConditions.add(Integer.valueOf(this.getVerifyType()));
		lstConditions.add(userId);

		List lstUserRes = Access.getMultiObject(sqlUserRes, lstConditions, resObjectClass);

		final List lstResources = new ArrayList();

		if (lstUserRes != null && !lstUserRes.isEmpty()) {
			lstResources.addAll(lstUserRes);
			lstUserRes.clear();
		}

		// 尽快释放对象
		lstUserRes = null;

		// 从部门权限中获取资源列表
		int deptIdsNum = 0;
		// 从工作组权限中获取资源列表
		int workgroupIdsNum = 0;

		// Both id lists stay null unless filled below; the role step reads only the one matching
		// isDeptStatus, which is always set on that path.
		List lstDeptIds = null;
		List lstWorkGroupIds = null;
		final boolean isDeptStatus = isDeptStatus();
		final String deptId = getDeptId();

		// The dept id picks the hierarchy: in dept status its dept ids are used, otherwise
		// workgroup ids derived from the same dept id.
		if (deptId != null && deptId.trim().length() > 0) {
			if (isDeptStatus) {
				lstDeptIds = AuthenticatorHelper.getUserDeptIds(deptId);
				deptIdsNum = lstDeptIds.size();

				if (!lstDeptIds.isEmpty()) {
					lstConditions.clear();

					// Same placeholder order as the user query, with one object-id placeholder per
					// dept id. For example, 3 dept ids give "ar_.object_id in (?,?,?)" and 6 bound
					// values.
					String sqlDeptRes = getResSql4Object(resTableName, "TP_HORIZON_Dept", "object_id", deptIdsNum);

					lstConditions.add(new Integer(resType));
					lstConditions.add(userId);
					lstConditions.add(Integer.valueOf(this.getVerifyType()));

					// 如果部门id列表内为有效部门id，则从部门权限中获取资源列表
					lstConditions.addAll(lstDeptIds);

					List lstDeptRes = Access.getMultiObject(sqlDeptRes, lstConditions, resObjectClass);
					lstConditions.clear();

					if (lstDeptRes != null && !lstDeptRes.isEmpty()) {
						lstResources.addAll(lstDeptRes);
						lstDeptRes.clear();
					}
					// 尽快释放对象
					lstDeptRes = null;
				}
			} else {
				lstWorkGroupIds = AuthenticatorHelper.getUserWorkgroupIds(deptId);
				workgroupIdsNum = lstWorkGroupIds.size();

				if (!lstWorkGroupIds.isEmpty()) {
					lstConditions.clear();

					String sqlWorkgroupRes = getResSql4Object(resTableName, "TP_HORIZON_Group", "object_id", workgroupIdsNum);

					lstConditions.add(new Integer(resType));
					lstConditions.add(userId);
					lstConditions.add(Integer.valueOf(this.getVerifyType()));

					// 如果工作组id列表内为有效工作组id，则从工作组权限中获取资源列表
					lstConditions.addAll(lstWorkGroupIds);

					List lstWorkgroupRes = Access.getMultiObject(sqlWorkgroupRes, lstConditions, resObjectClass);
					lstConditions.clear();

					lstResources.addAll(lstWorkgroupRes);

					lstWorkgroupRes.clear();
					// 尽快释放对象
					lstWorkgroupRes = null;
				}
			}
		} else {
			// Empty lists let the role step run with the user id as its only object id when the
			// session has no dept.
			lstDeptIds = new ArrayList(0);
			lstWorkGroupIds = new ArrayList(0);
		}

		String sqlRes4Role = null;

		// The role query binds res_type, then the user id, then the dept or workgroup ids, so its
		// object-id count is one more than the list size.
		lstConditions.clear();
		lstConditions.add(new Integer(resType));
		lstConditions.add(userId);

		if (isDeptStatus) {
			// 部门id要加1，因为，不只传入id了，而是先取得角色id，再通过角色获得资源信息
			final int totalObjectIdNum = deptIdsNum + 1;
			lstConditions.addAll(lstDeptIds);
			// For example, two dept ids give "r.object_id in (?,?,?)" bound to the resType,
			// userId, d1 and d2.
			sqlRes4Role = getResSql4Role(resTableName, totalObjectIdNum);
		} else {
			// 工作组id要加1，因为，不只传入id了，而是先取得角色id，再通过角色获得资源信息
			final int totalObjectIdNum = workgroupIdsNum + 1;
			lstConditions.addAll(lstWorkGroupIds);
			sqlRes4Role = getResSql4Role(resTableName, totalObjectIdNum);
		}

		List lstRoleRes = Access.getMultiObject(sqlRes4Role, lstConditions, resObjectClass);

		if (lstRoleRes != null && !lstRoleRes.isEmpty()) {
			lstResources.addAll(lstRoleRes);
			lstRoleRes.clear();
			// 尽快释放对象
			lstRoleRes = null;
		}

		return lstResources;
	}

	@Override
	public List getViewResList() {
		logger.error("no implements");
		return null;
	}

	@Override
	public List getModuleViewList(String parentId) {

		// Takes the VIEW grants of business type MODULEOPERRES, replaces a null result with an
		// empty list, and returns the same list object after passing it and parentId to
		// getPublicMenu.
		List list = getResList("MODULEOPERRES", "VIEW");

		if (null == list) {
			list = new ArrayList();
		}

		AuthenticationPublicRes authPublicRes = new AuthenticationPublicRes();

		authPublicRes.getPublicMenu(list, "MODULEOPERRES", "VIEW", parentId);

		return list;
	}

	@Override
	public List getResList(String resType) {
		// Blank resType returns null, not an empty list.
		if (!StringUtil.hasValue(resType)) {
			logger.error("resType  为空或者为 NULL");
			return null;
		}
		String userId = this.getUserId();

		String deptId = this.getDeptId();

		final boolean isDeptStatus = this.isDeptStatus();

		List lstObjectIds = new ArrayList();
		// The user's own grants list also collects every later grant and is the returned list.
		List lstResByUser = this.getResListByUser(resType, userId);

		List lstDeptIds = AuthenticatorHelper.getUserDeptIds(deptId);

		// Workgroup ids come from the user id here, unlike getResList(int), which derives them
		// from the dept id.
		List lstWorkGroupIds = AuthenticatorHelper.getWorkgroupIdsByUserId(userId);

		// In workgroup status neither dept nor workgroup grants are added and the role lookup uses
		// the user id alone; in dept status the dept ids also feed the role lookup.
		if (isDeptStatus) {
			lstObjectIds.addAll(lstDeptIds);
			lstResByUser.addAll(this.getResListByDept(resType, lstDeptIds));
			lstResByUser.addAll(this.getResListByWrokGroup(resType, lstWorkGroupIds));

		}
		lstObjectIds.add(userId);
		List lstResByRoel = this.getResListByRole(resType, this.getAllRoleIds(lstObjectIds));

		lstResByUser.addAll(lstResByRoel);

		return lstResByUser;

	}

	/**
	 * 获取业务类型下与指定资源代码对应的授权列表
	 */
	@Override
	public List getResList(String bizType, String resCode) {
		// Resolves resCode to a resource id within bizType and keeps the grants of that business
		// type whose resource id matches.
		if (!StringUtil.hasValue(bizType)) {
			logger.error("bizType  为空或者为NULL");
			return null;
		}
		if (!StringUtil.hasValue(resCode)) {
			logger.error("resCode  为空或者为NULL");
			return null;
		}

		String resourceId = this.getResourceId(bizType, resCode);
		List lstAllRes = this.getResList(bizType);

		List lstRes = null;
		// Returns null, not an empty list, when there are no grants or the code does not resolve.
		if (lstAllRes != null && !lstAllRes.isEmpty() && StringUtil.hasValue(resourceId)) {
			lstRes = new ArrayList();
			for (Iterator it = lstAllRes.iterator(); it.hasNext();) {
				AuthResource auth = (AuthResource) it.next();
				if (auth.getResId().equals(resourceId)) {
					lstRes.add(auth);
				}
			}
		}

		return lstRes;

	}

	/**
	 * Creates a ResourceAccess through ResourceFactory and looks the resource up by code within
	 * the business type; a miss logs an error and yields null.
	 */
	private String getResourceId(String bizType, String resCode) {
		ResourceAccess ra = (ResourceAccess) ResourceFactory.getNewInstance(ResourceAccess.class);
		com.evtetec.module.Resource resource = ra.getResource(resCode, bizType);

		if (resource != null) {
			return resource.getId();
		}
		logger.error("无法获得所需要资源对象");

		return null;
	}

	/**
	 * 获取对指定业务拥有权限的用户、部门、角色和工作组
	 */
	@Override
	public List getObjectListByBizId(String bizId) {
		// Four SELECTs, one each for users, depts, roles and workgroups, are joined by UNION,
		// which also drops duplicate rows; each row carries id, name and object type.
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT U.ID,U.NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
		sb.append("INNER JOIN TO_HORIZON_USER U ON T.OBJECT_ID=U.ID WHERE T.BIZ_ID=? ");
		sb.append("UNION ");
		sb.append("SELECT D.ID,D.DEPT_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
		sb.append("INNER JOIN TO_HORIZON_dept D ON T.OBJECT_ID=D.ID WHERE T.BIZ_ID=? ");
		sb.append("UNION ");
		sb.append("SELECT R.ID,R.ROLE_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
		sb.append("INNER JOIN TO_HORIZON_ROLE R ON T.OBJECT_ID=R.ID WHERE T.BIZ_ID=? ");
		sb.append("UNION ");
		sb.append("SELECT G.ID,G.GROUP_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
		sb.append("INNER JOIN TO_HORIZON_Group G ON T.OBJECT_ID=G.ID WHERE T.BIZ_ID=? ");

		List lstCondition = new ArrayList();

		// One bizId binding per SELECT, in the same order.
		lstCondition.add(bizId);
		lstCondition.add(bizId);
		lstCondition.add(bizId);
		lstCondition.add(bizId);

		return Access.getMultiList(sb.toString(), lstCondition);
	}

	/**
	 * 验证资源
	 * 
	 * @param resCode 资源代码
	 * @param bizId 业务id
	 * @param bizType 业务类型
	 * @return 有权限时返回true
	 */
	@Override
	public boolean validate(String resCode, String bizId, String bizType) {
		if (!StringUtil.hasValue(resCode)) {
			logger.error(" resCode 为空或者为NULL");
			return false;
		}
		if (!StringUtil.hasValue(bizId)) {
			logger.error(" bizId 为空或者为NULL");
			return false;
		}

		if (!StringUtil.hasValue(bizType)) {
			logger.error(" bizType 为空或者为NULL");
			return false;
		}

		// Keys are plain concatenations with no separator, for example resCode "A", bizType "B",
		// bizId "C" give "ABC", matched against getResCode + getBizType + getBizId of each grant.
		String key = resCode + bizType + bizId;

		// Each call queries the full grant list for the business type again.
		Map map = this.getResListByValidate(bizType);

		return map.containsKey(key);
	}

	/**
	 * 表格中按钮限制
	 */
	@Override
	public boolean validateByTable(String buttonId, String formId) {

		// Table buttons are checked by resource id under the fixed business type MODULESTABLE.
		return this.validateResId(buttonId, formId, "MODULESTABLE");

	}

	/**
	 * 视点中功能按钮显示限制
	 */
	@Override
	public boolean validateByView(String buttonId, String viewId) {
		// View buttons are checked by resource id under the fixed business type MODULESVIEW.
		return this.validateResId(buttonId, viewId, "MODULESVIEW");
	}

	@Override
	public boolean validateResId(String resId, String bizId, String bizType) {
		// Same membership test as validate(resCode, bizId, bizType), but keyed on resource id
		// instead of resource code.
		String validatekey = resId + bizType + bizId;

		List list = this.getResList(bizType);
		// The map serves as a set; only its keys matter and every value is null.
		Map map = new HashMap();

		if (list != null && !list.isEmpty()) {
			int iLen = list.size();
			for (int i = 0; i < iLen; i++) {
				AuthResource res = (AuthResource) list.get(i);

				String key = res.getResId() + res.getBizType() + res.getBizId();

				map.put(key, null);

			}

		}

		return map.containsKey(validatekey);
	}

	/**
	 * Builds the same key set keyed on resource code, for validate(resCode, bizId, bizType).
	 */
	private Map getResListByValidate(String bizType) {
		List list = this.getResList(bizType);

		Map map = new HashMap();

		if (list != null && !list.isEmpty()) {
			int iLen = list.size();
			for (int i = 0; i < iLen; i++) {
				AuthResource res = (AuthResource) list.get(i);

				String key = res.getResCode() + res.getBizType() + res.getBizId();

				map.put(key, null);

			}

		}
		return map;
	}

	/**
	 * Binds the business type and the user id read from the session through getUserId, with a
	 * single object-id placeholder.
	 */
	private List getResListByUser(String bizType, String userId) {
		List lstCondition = new ArrayList();
		lstCondition.add(bizType);
		lstCondition.add(this.getUserId());

		String sqlUser = getResSql4Object("TP_HORIZON_User", 1);
		return Access.getMultiObject(sqlUser, lstCondition, AuthResource.class);
	}

	private List getResListByDept(String bizType, List lstDeptIds) {
		// An empty or null id list returns an empty list without querying, since a placeholder
		// count of zero would drop the object filter entirely.
		if (lstDeptIds == null || lstDeptIds.isEmpty()) {
			return new ArrayList(0);
		}

		int objectIdNum = lstDeptIds.size();
		List lstCondition = new ArrayList();

		lstCondition.add(bizType);
		lstCondition.addAll(lstDeptIds);

		String sqlDept = getResSql4Object("TP_HORIZON_Dept", objectIdNum);
		return Access.getMultiObject(sqlDept, lstCondition, AuthResource.class);
	}

	private List getResListByWrokGroup(String bizType, List lstWorkGroupIds) {
		if (lstWorkGroupIds == null || lstWorkGroupIds.isEmpty()) {
			return new ArrayList(0);
		}

		int objectIdNum = lstWorkGroupIds.size();
		List lstCondition = new ArrayList();

		lstCondition.add(bizType);
		lstCondition.addAll(lstWorkGroupIds);

		String sqlWork = getResSql4Object("TP_HORIZON_Group", objectIdNum);
		return Access.getMultiObject(sqlWork, lstCondition, AuthResource.class);
	}

	private List getResListByRole(String bizType, List lstRoleIds) {
		if (lstRoleIds == null || lstRoleIds.isEmpty()) {
			return new ArrayList(0);
		}

		// Role ids bind after the business type, one placeholder each.
		int objectIdNum = lstRoleIds.size();
		List lstCondition = new ArrayList();

		lstCondition.add(bizType);
		lstCondition.addAll(lstRoleIds);

		String sqlRole = getResSql4Object("TP_HORIZON_Role", objectIdNum);
		return Access.getMultiObject(sqlRole, lstCondition, AuthResource.class);
	}

	/**
	 * For example, objectIdNum 3 gives "... where biz_type=? and object_id in (?,?,?)", 1 gives
	 * "object_id=?", and 0 keeps only the biz_type filter.
	 */
	private String getResSql4Object(String authTable, int objectIdNum) {
		StringBuffer sb = new StringBuffer();

		sb.append("select au.*, r_.res_code from ");
		sb.append(authTable).append(" au ");
		sb.append("left join TP_HORIZON_resource r_ ").append("on au.res_id=r_.id");

		sb.append(" where biz_type=?");

		if (objectIdNum > 0) {
			sb.append(" and object_id");

			if (objectIdNum > 1) {
				sb.append(" in (?");

				for (int i = 1; i < objectIdNum; i++) {
					sb.append(",?");
				}

				sb.append(")");
			} else {
				sb.append("=?");
			}
		}

		String sql = sb.toString();

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		return sql;
	}

	/**
	 * Subclass decides role-based access; validateResource calls it first and calls validateRes
	 * only when it returns false.
	 */
	protected abstract boolean validateRole(Resource res, String userId, final String deptId, final boolean isDeptStatus);

	protected abstract boolean validateRes(Resource res, String userId, final String deptId, final boolean isDeptStatus);

	/**
	 * The thread's request takes precedence; request.getSession() creates a session if none
	 * exists.
	 */
	protected Object getAttributeFromSession(String attrKey) {
		HttpServletRequest request = getRequest();

		Object obj = null;
		if (request != null) {
			HttpSession session = request.getSession();
			obj = SessionUtil.getAttribute(session, attrKey);
		} else {
			obj = context.getSessionAttribute(attrKey);
		}

		return obj;
	}

	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) requestContainerThreadLocal.get();
	}

	private boolean validateResource(final String res, final boolean isResCode) {
		// Blank input is rejected before any lookup.
		if (res == null || res.trim().length() == 0) {
			return Boolean.FALSE;
		}

		final String userId = getUserId();

		// Only a null user id is rejected here; a blank one goes on to the lookups.
		if (userId == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("会话过期或非法访问(user session timeout or invalid access)");
			}

			return Boolean.FALSE;
		}

		final String deptId = getDeptId();

		final boolean isDeptStatus = isDeptStatus();

		Menu menu = null;
		// 系统资源
		com.evtetec.module.Resource resource = isResCode ? getResourceByCode(res) : getResourceById(res);

		if (resource != null) {
			// 判断是否有角色授权
			if (validateRole(resource, userId, deptId, isDeptStatus)) {
				return Boolean.TRUE;
			} else {
				// 判断是否有资源授权
				if (validateRes(resource, userId, deptId, isDeptStatus)) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		} else {
			// 菜单资源
			menu = isResCode ? getMenuByCode(res) : getMenuById(res);

			if (menu != null) {
				// The menu is wrapped as a Resource carrying only its id and the menu resource
				// type, so both subclass hooks handle menus like resources.
				resource = new com.evtetec.module.Resource();
				resource.setId(menu.getId());
				resource.setResType(AuthConstant.AUTH_RES_TYPE_MENU);

				// 判断是否有角色授权（菜单权限）
				if (validateRole(resource, userId, deptId, isDeptStatus)) {
					return Boolean.TRUE;
				} else {
					// 判断是否有资源授权
					if (validateRes(resource, userId, deptId, isDeptStatus)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}
			}
		}

		// Reached only when neither table matches.
		if (isResCode) {
			logger.error("不可识别的资源代码: " + res);
		} else {
			logger.error("不可识别的资源ID: " + res);
		}

		return Boolean.FALSE;
	}

	/**
	 * 从session中获取用户id
	 * 
	 * @return 返回用户id
	 */
	private String getUserId() {
		// Reads the session key HZ_SESSION_USER_ID.
		return (String) getAttributeFromSession("HZ_SESSION_USER_ID");
	}

	/**
	 * 从session中获取部门id
	 * 
	 * @return 返回部门id
	 */
	private String getDeptId() {
		return (String) getAttributeFromSession("HZ_SESSION_DEPT_ID");

	}

	/**
	 * 从session中获取验证方式
	 * 
	 * @return 返回验证方式
	 */
	protected String getVerifyType() {
		return (String) getAttributeFromSession("HZ_SESSION_VERIFY_TYPE");
	}

	/**
	 * 判断用户是工作组还是部门状态
	 * 
	 * @return 如果部门状态，则为true; 反之，则返回false
	 */
	private boolean isDeptStatus() {
		// Trims and compares case-insensitively, so " dept " counts as dept status; null or any
		// other value means workgroup status.
		boolean isDeptStatus = Boolean.FALSE;

		String isUserDeptStatus = (String) getAttributeFromSession("HZ_SESSION_USER_DEPT_STATUS");

		if (isUserDeptStatus != null) {
			isUserDeptStatus = isUserDeptStatus.trim();
			isDeptStatus = "DEPT".equals(isUserDeptStatus.toUpperCase());
		}

		return isDeptStatus;
	}

	/**
	 * 根据代码获取资源对象
	 * 
	 * @param resCode
	 * @return 如果没有，则返回null值
	 */
	private com.evtetec.module.Resource getResourceByCode(String resCode) {
		final String sql = "select * from TP_HORIZON_resource where res_code=?";

		final List lstCondition = new ArrayList(1);
		lstCondition.add(resCode);

		// Returns null when no row matches.
		return Access.getSingleObject(sql, lstCondition,
				com.evtetec.module.Resource.class);
	}

	/**
	 * 根据代码获取菜单对象
	 * 
	 * @param resCode
	 * @return 如果没有，则返回null值
	 */
	private Menu getMenuByCode(String resCode) {
		final String sql = "select * from TS_HORIZON_Menu where menu_code=?";

		final List lstCondition = new ArrayList(1);
		lstCondition.add(resCode);

		return Access.getSingleObject(sql, lstCondition, Menu.class);
	}

	/**
	 * 根据id获取资源对象
	 * 
	 * @param resId
	 * @return 如果没有，则返回null值
	 */
	private com.evtetec.module.Resource getResourceById(String resId) {
		final String sql = "select * from TP_HORIZON_resource where id=?";

		final List lstCondition = new ArrayList(1);
		lstCondition.add(resId);

		return Access.getSingleObject(sql, lstCondition,
				com.evtetec.module.Resource.class);
	}

	/**
	 * 根据id获取菜单对象
	 * 
	 * @param menuId
	 * @return 如果没有，则返回null值
	 */
	private Menu getMenuById(String menuId) {
		final String sql = "select * from TS_HORIZON_Menu where id=?";

		final List lstCondition = new ArrayList(1);
		lstCondition.add(menuId);

		return Access.getSingleObject(sql, lstCondition, Menu.class);
	}

	/**
	 * Same shape as the four-argument getResSql4Object, except that it selects no grant columns
	 * and matches verify_type exactly.
	 */
	private String getMenuSql4Object(String resTable, String authTable, String authColumnObjectId, int objectIdNum) {
		StringBuffer sb = new StringBuffer();

		sb.append("select distinct res_.id, res_.* from ");
		sb.append(resTable).append(" res_, ");
		sb.append(authTable).append(" ar_ where res_.id=ar_.res_id");
		sb.append(" and ar_.res_type=?");

		// 过滤菜单权限无效
		sb.append(" and res_.id not in(");
		sb.append("select objRes_.id ")
				.append("from TPR_HORIZON_Obj_Resource objRes_, TO_HORIZON_ROLE_except ex ")
				.append("where ex.role_id=objRes_.object_id and ex.user_id=?");
		sb.append(")");

		// Accepts only the exact session verify type, while getResSql4Object also accepts -1.
		sb.append(" and ar_.verify_type=?");

		if (objectIdNum > 0) {
			sb.append(" and ar_.").append(authColumnObjectId);

			if (objectIdNum > 1) {
				sb.append(" in (?");

				for (int i = 1; i < objectIdNum; i++) {
					sb.append(",?");
				}

				sb.append(")");
			} else {
				sb.append("=?");
			}
		}

		String sql = sb.toString();

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		return sql;
	}

	/**
	 * 获取资源sql
	 * 
	 * @param resTable 资源表
	 * @param authTable 授权表
	 * @param authColumnObjectId 授权对象id列
	 * @param objectIdNum 授权对象id个数
	 * @return 查询sql
	 */
	private String getResSql4Object(String resTable, String authTable, String authColumnObjectId, int objectIdNum) {
		StringBuffer sb = new StringBuffer();

		sb.append("select distinct res_.id, res_.*, ar_.res_group_id, ar_.biz_id from ");
		sb.append(resTable).append(" res_, ");
		sb.append(authTable).append(" ar_ where res_.id=ar_.res_id");
		sb.append(" and ar_.res_type=?");

		// 过滤功能权限无效
		sb.append(" and res_.id not in(");
		sb.append("select objRes_.id ")
				.append("from TPR_HORIZON_Obj_Resource objRes_, TO_HORIZON_ROLE_except ex ")
				.append("where ex.role_id=objRes_.object_id and ex.user_id=?");
		sb.append(")");

		// Grants with verify_type -1 match alongside the session's verify type.
		sb.append(" and ar_.verify_type in(-1,?)");

		if (objectIdNum > 0) {
			sb.append(" and ar_.").append(authColumnObjectId);

			if (objectIdNum > 1) {
				sb.append(" in (?");

				for (int i = 1; i < objectIdNum; i++) {
					sb.append(",?");
				}

				sb.append(")");
			} else {
				sb.append("=?");
			}
		}

		String sql = sb.toString();

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		return sql;
	}

	/**
	 * 获取角色授权资源sql
	 * 
	 * @param resTableName 资源表
	 * @param objectIdNum 授权对象id个数
	 * @return 查询sql
	 */
	private String getResSql4Role(String resTableName, int objectIdNum) {
		// Role grants are joined to objects through TPR_HORIZON_Obj_Role and filtered on
		// r.object_id; no exception or verify_type filter applies, so only res_type and the object
		// ids are bound.
		StringBuffer sb = new StringBuffer();

		sb.append("select distinct res_.id, res_.*, ar_.res_group_id, ar_.biz_id from ").append(resTableName).append(" res_, TP_HORIZON_Role ar_")
				.append(" inner join TPR_HORIZON_Obj_Role r")
				.append(" on ar_.object_id=r.role_id ");

		sb.append(" where res_.id=ar_.res_id and ar_.res_type=?");

		if (objectIdNum > 0) {
			sb.append(" and r.object_id");

			if (objectIdNum > 1) {
				sb.append(" in (?");

				for (int i = 1; i < objectIdNum; i++) {
					sb.append(",?");
				}

				sb.append(")");
			} else {
				sb.append("=?");
			}
		}

		String sql = sb.toString();

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		return sql;
	}

	/**
	 * 根据用户id、部门id等对象id获取角色id列表
	 * 
	 * @return 返回角色列表
	 */
	private List getAllRoleIds(final List objectIds) {
		List lstResult = new ArrayList(0);

		// Empty input returns early, since "in ()" would not be valid SQL.
		if (objectIds == null || objectIds.isEmpty()) {
			return lstResult;
		}

		final int idNum = objectIds.size();

		final StringBuffer sb = new StringBuffer("select distinct t.role_id from TPR_HORIZON_Obj_Role t");
		sb.append(" where t.object_id in (?");

		// idNum 1 leaves "in (?)"; idNum 3 gives "in (?,?,?)".
		if (idNum > 1) {
			for (int i = 1; i < idNum; i++) {
				sb.append(",?");
			}
		}

		sb.append(")");

		final List lstRoleIds = Access.getMultiList(sb.toString(), objectIds);

		if (lstRoleIds != null && !lstRoleIds.isEmpty()) {
			final int iLen = lstRoleIds.size();

			for (int i = 0; i < iLen; i++) {
				// Each row from getMultiList is a List whose first column is role_id.
				final String roleId = (String) ((List) lstRoleIds.get(i)).get(0);
				lstResult.add(roleId);
			}
		}

		return lstResult;
	}

	/**
	 * Mirrors getAttributeFromSession: writes to the thread's request session if one is bound,
	 * otherwise to the Context.
	 */
	private void setAttributeFromSession(String attrKey, Object object) {
		HttpServletRequest request = getRequest();

		if (request != null) {
			HttpSession session = request.getSession();
			SessionUtil.setAttribute(session, attrKey, object);
		} else {
			context.setSessionAttribute(attrKey, object);
		}
	}

}
