/*
 * Creates, updates, deletes and reads system menus in the tenant database, and builds the menu
 * trees shown to users and administrators. Each write collects its SQL statements in an
 * insertion-ordered map, adds the organization-link, auth-URI and permission statements, and runs
 * them all in one Access.executeMultiUpdate call. Only when that call succeeds does it change the
 * in-memory tree kept by MenuTreeHelper, so that tree keeps pace with the committed rows. The tree
 * readers start from a cloned or freshly built menu tree and clip it to the menu IDs the caller
 * may see.
 */
package com.evtetec.resource.menu;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.authority.authentication.Authentication;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.components.uri.authconfig.validator.AuthURIFactory;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.module.Pages;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.module.Menu;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.permission.grant.AuthInitUtil;
import com.evtetec.permission.grant.PermissionGrantUtil;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.resource.BaseResource;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MenuAccess extends BaseResource {
	private static Logger logger = Logger.getLogger(MenuAccess.class);
	
	private static String funType="menu";

	/**
	 * Fifteen placeholders, filled in the order createListCondition builds for "create", with the
	 * ID first.
	 */
	private final String ADD_MENU = "INSERT INTO TS_HORIZON_Menu (ID,MENU_NAME,MENU_CODE,MENU_IDENTITY,PARENT_ID,URLTYPE,MENU_LEVEL,ACTIVE,ORDER_NO,FUNC,LINK,TARGET,IS_PRIVATE,MENU_IMG,MENU_CATEGORY)"
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private final String UPDATE_MENU = "UPDATE TS_HORIZON_Menu SET MENU_NAME=?,MENU_CODE=?,MENU_IDENTITY=?,PARENT_ID=?,URLTYPE=?,MENU_LEVEL=?,ACTIVE=?,ORDER_NO=?,FUNC=?,LINK=?,TARGET=?,IS_PRIVATE=?,MENU_IMG=?,MENU_CATEGORY=? WHERE ID=?";
	/**
	 * Same statement as ADD_MENU with LINK double-quoted, used when the default database type is
	 * "dm".
	 */
	private  final String ADD_MENU_DM = "INSERT INTO TS_HORIZON_Menu (ID,MENU_NAME,MENU_CODE,MENU_IDENTITY,PARENT_ID,URLTYPE,MENU_LEVEL,ACTIVE,ORDER_NO,FUNC,\"LINK\",TARGET,IS_PRIVATE,MENU_IMG,MENU_CATEGORY)"
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private  final String UPDATE_MENU_DM = "UPDATE TS_HORIZON_Menu SET MENU_NAME=?,MENU_CODE=?,MENU_IDENTITY=?,PARENT_ID=?,URLTYPE=?,MENU_LEVEL=?,ACTIVE=?,ORDER_NO=?,FUNC=?,\"LINK\"=?,TARGET=?,IS_PRIVATE=?,MENU_IMG=?,MENU_CATEGORY=? WHERE ID=?";
	/**
	 * Run once per affected menu, with each row's parameters being its new level and its ID.
	 */
	private final String SQL_UPDATE_MENU_LEVEL = "UPDATE TS_HORIZON_Menu SET MENU_LEVEL=? WHERE ID=?";

	/**
	 * Finds system menus (MENU_IDENTITY 'root_sys_menu') that carry a given code; used by the
	 * duplicate-code check.
	 */
	private final String CHECK_MENU_NAME = "SELECT ID FROM TS_HORIZON_Menu WHERE MENU_CODE=? AND MENU_IDENTITY='root_sys_menu'";
	/**
	 * The left join fills DEPT_ID from the resource-to-organization link, so a menu with no link
	 * still loads, with DEPT_ID empty.
	 */
	private String FIND_MENU = "SELECT M.*, T.ORG_ID AS DEPT_ID FROM TS_HORIZON_Menu M LEFT JOIN TPR_HORIZON_Resource_Org T ON M.ID = T.RES_ID WHERE M.ID=?";
	private String FIND_ALL_MENU = "SELECT * FROM TS_HORIZON_Menu WHERE MENU_IDENTITY='root_sys_menu' ORDER BY ORDER_NO";
	/**
	 * Only rows with the system-menu identity are deleted, even if an ID from another identity is
	 * passed.
	 */
	private final String DELETE_MENU = "DELETE FROM TS_HORIZON_Menu WHERE ID=? AND MENU_IDENTITY='root_sys_menu'";
	private final String FIND_MENU_CODE = "SELECT T.* FROM TS_HORIZON_Menu T WHERE T.MENU_CODE=?";
	
	private String FIND_ALL_MENU_BY_CATEGORY = "SELECT * FROM TS_HORIZON_Menu WHERE MENU_IDENTITY='root_sys_menu' and MENU_CATEGORY=? ORDER BY ORDER_NO";
	/**
	 * 添加菜单
	 */
	public boolean create(Object object) {
		// The duplicate-code check runs before any SQL is queued, so a repeated code returns false
		// with a context message and writes nothing.
		Menu menu = (Menu) object;
		if (checkRepeatCode(menu)) {
			logger.error("菜单编码重复");
			getContext().setMessage("菜单编码重复");
			return false;
		}
		
		
		List lstCondition = createListCondition(menu, "create");

		LinkedHashMap mapSqlParameters = new LinkedHashMap();
		
		if ("1".equals(menu.getMenuCategory())){
			
		}
		
		
		String dbType;
		try {
			dbType = DBConfigInfoHelper
					.getDatabaseType(DBConfigInfoHelper
							.getDefaultDatabaseIdentifier());

			// The insert is keyed by the dialect-specific SQL text. If the type lookup throws, the
			// trace is printed and no insert statement is added to the batch.
			if (dbType.equalsIgnoreCase("dm")) {
				mapSqlParameters.put(ADD_MENU_DM, lstCondition);
			} else {
				mapSqlParameters.put(ADD_MENU, lstCondition);
			}
		} catch (InvalidIdentifierException e) {
			e.printStackTrace();
		}
		

			// The statements below join the same batch, so the menu row, its department link, its
			// auth URI and its initial grants commit or fail together.
			if (StringUtil.hasValue(menu.getDeptId())) {
				createOrgResource(mapSqlParameters, menu.getId(),AuthConstant.AUTH_RES_TYPE_MENU, menu.getDeptId());
			}
			if("url".equalsIgnoreCase(menu.getUrltype())){
				AuthURIFactory.getNewInstance("SM").addAuthURI(menu, mapSqlParameters);
			}
			//增加权限分配
			String menuCategory=menu.getMenuCategory();
			// Category "1" seeds the creator's grants under USERMENUOPER and "2" under
			// ADMINMENUOPER. Any other category gets no initial grant.
			if("1".equals(menuCategory)){
				AuthInitUtil.authInit(ContextFactory.getContext().getUserId(), "USERMENUOPER", menu.getId(), mapSqlParameters);
			}else if("2".equals(menuCategory)){
				AuthInitUtil.authInit(ContextFactory.getContext().getUserId(), "ADMINMENUOPER", menu.getId(), mapSqlParameters);
			}
			
			String tenantCode = ContextFactory.getContext().getTenantCode();
			boolean isOk = Access.executeMultiUpdate(mapSqlParameters, tenantCode);
			if (isOk) {
				// The cached tree is touched only after the batch succeeds. On failure the tree
				// still matches the database.
				MenuTreeHelper.addMenuNode(menu);
			}

			return isOk;
	}

	/**
	 * 更新菜单信息
	 * @return 若更新成功则返回true,否则为false
	 */
	public boolean update(Object objres) {
		Menu menu = (Menu) objres;
		if(checkRepeatCode(menu)){
			logger.error("菜单编码重复");
			getContext().setMessage("菜单编码重复");
			return false;
		}
		// For "update" the parameter list ends with the ID for the WHERE clause, and IS_PRIVATE
		// comes from whether a department is set.
		List lstCondition = createListCondition(menu, "update");

		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);

		// MenuTreeHelper returns the menus whose level changes when this menu moves under
		// parentId. A null or empty result means no level rows are written.
		List allNodes = MenuTreeHelper.updateMenuLevel(menu.getParentId(), menu
				.getId());
		if (allNodes == null || allNodes.isEmpty()) {
			// 如果父菜单关系不大，就不需要设置菜单level
		} else {
			List lstMenuLevelConditions = new ArrayList(allNodes.size());
			Iterator it = allNodes.iterator();
			Menu tmpMenu = null;
			while (it.hasNext()) {
				tmpMenu = (Menu) it.next();
				List tmpCondition = new ArrayList(2);
				tmpCondition.add(new Integer(tmpMenu.getMenuLevel()));
				tmpCondition.add(tmpMenu.getId());
				lstMenuLevelConditions.add(tmpCondition);
			}

			// This goes into the ordered map ahead of the menu row update, so level changes run
			// first within the batch.
			mapSqlParameters.put(SQL_UPDATE_MENU_LEVEL, lstMenuLevelConditions);
		}
		List singleUpdate = new ArrayList(1);
		singleUpdate.add(lstCondition);
		String dbType;
		try {
			dbType = DBConfigInfoHelper
					.getDatabaseType(DBConfigInfoHelper
							.getDefaultDatabaseIdentifier());
			if (dbType.equalsIgnoreCase("dm")) {
				mapSqlParameters.put(UPDATE_MENU_DM, lstCondition);
			} else {
				mapSqlParameters.put(UPDATE_MENU, lstCondition);
			}
		} catch (InvalidIdentifierException e) {
			e.printStackTrace();
		}

		// A department makes the menu an organization resource. Clearing the department deletes
		// that link, so the link always mirrors the form.
		if (StringUtil.hasValue(menu.getDeptId())) {
			createOrgResource(mapSqlParameters, menu.getId(),AuthConstant.AUTH_RES_TYPE_MENU, menu.getDeptId());
		} else {
			deleteOrgResource(mapSqlParameters, menu.getId(),AuthConstant.AUTH_RES_TYPE_MENU);
		}
		
		// Unlike create, the auth URI is updated whatever the URL type is.
		AuthURIFactory.getNewInstance("SM").updateAuthURI(menu, mapSqlParameters);
		
		
		String tenantCode = ContextFactory.getContext().getTenantCode();
		boolean isOk = Access.executeMultiUpdate(mapSqlParameters, tenantCode);

		if (isOk) {
			MenuTreeHelper.updateMenuNode(menu);
		}
		return isOk;
	}

	/**
	 * 获取菜单对象
	 * 
	 * @param menuId
	 *            数据ID
	 * @return 菜单对象实例，如有异常返回NULL
	 */
	public Object getResource(String menuId) {

		List lstCondition = new ArrayList(1);
		lstCondition.add(menuId);
		// Returns the single Menu mapped from the joined row, queried against the current tenant.
		return Access.getSingleObject(FIND_MENU, lstCondition, Menu.class,
				getTenantCode());
	}

	/**
	 * 
	 * 获取按照查询条件查询分页查询而得的菜单列表，每页包含的数量由pageSize设定
	 * 
	 * @param pageSize：每页记录数
	 * @return List类型的菜单列表（Menu类型），如果无纪要，则返回一个空的list
	 */
	public List getPagingResource(int pageSize) {
		// The parameter list grows in step with each "like ?" appended, so the placeholders and
		// values stay in the same order.
		List lstParmer = new ArrayList(2);
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select m.*,d.dept_name from TS_HORIZON_Menu m ");
		sbSql.append("left join TO_HORIZON_dept d on m.dept_id=d.id ");
		sbSql.append("where m.id<>'root_node_id' ");
		sbSql.append("and identity='root_sys_menu' ");
		String strMenuName = getContext()
				.getParameter("menuName");
		String strMenuCode = getContext()
				.getParameter("menuCode");

		if (StringUtil.hasValue(strMenuName)) {
			sbSql.append(" and m.menu_name like ?");
			// The filters are substring matches, so menuName "sys" binds "%sys%".
			lstParmer.add("%" + strMenuName + "%");
		}

		if (StringUtil.hasValue(strMenuCode)) {
			sbSql.append(" and m.menu_code like ?");
			lstParmer.add("%" + strMenuCode + "%");
		}

		sbSql.append(" order by m.menu_level, m.order_no");

		String sql = sbSql.toString();

		// 计算分页数及当前页并写入context
		Pages pages = getContext().getPages(
				Access.getRsCount(sql, lstParmer, getTenantCode()), pageSize);
		// 获得分类分页列表结果集
		return Access.getPagingObject(sql, lstParmer, pages, Menu.class,
				getTenantCode());
	}

	/**
	 * 删除菜单
	 * @param menuIds 需要删除的菜单ID字串数组
	 * @return 操作成功返回true，否则返回false
	 */
	public boolean delete(String[] menuIds) {
		List lstParameter = null;
		List lstCondition = new ArrayList();

		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		int iLen = menuIds.length;
		// For each ID, the child IDs from MenuTreeHelper are appended first and the ID itself
		// last. For ids [A] where A has children B and C, lstCondition becomes [[B],[C],[A]]. A
		// child that is also selected directly appears twice.
		for (int i = 0; i < iLen; i++) {
			lstParameter = new ArrayList(1);
			setChildParameters(lstCondition, menuIds[i]);
			lstParameter.add(menuIds[i]);
			lstCondition.add(lstParameter);
		}

		// One delete statement runs once per single-ID parameter list, covering both the selected
		// menus and their children.
		mapSqlParameters.put(DELETE_MENU, lstCondition);		
		deleteResByResource(mapSqlParameters, lstCondition,AuthConstant.AUTH_RES_TYPE_MENU);
		// The URI and permission cleanup receive the IDs passed in and the child IDs collected
		// above.
		String[] allIds = new String[lstCondition.size()];
		// Each condition row holds exactly one ID, so taking element 0 flattens the rows back into
		// an ID array for the URI and permission cleanup.
		for (int i = 0; i < allIds.length; i++) {
			allIds[i] = (String) ((List) lstCondition.get(i)).get(0);
		}
		AuthURIFactory.getNewInstance("SM").delAuthURI(allIds, mapSqlParameters);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		PermissionGrantUtil.releaseBizPermission(allIds,mapSqlParameters);

		boolean isOk = Access.executeMultiUpdate(mapSqlParameters, tenantCode);
		if (isOk) {
			// Only the IDs passed in are removed from the cached tree, after the whole batch
			// succeeds.
			MenuTreeHelper.delMenuNode(menuIds);
		}
		return isOk;
	}
	
	/**
	 * Runs the same cascade as delete(String[]) against the database named by dbIdentifier instead
	 * of the context tenant. Here the URI and permission cleanup receive only the IDs passed in.
	 */
	public boolean delete(String[] menuIds,String dbIdentifier){
		List lstParameter = null;
		List lstCondition = new ArrayList();

		LinkedHashMap mapSqlParameters = new LinkedHashMap();

		int iLen = menuIds.length;
		for (int i = 0; i < iLen; i++) {
			lstParameter = new ArrayList(1);
			setChildParameters(lstCondition, menuIds[i]);
			lstParameter.add(menuIds[i]);
			lstCondition.add(lstParameter);
		}

		mapSqlParameters.put(DELETE_MENU, lstCondition);		
		deleteResByResource(mapSqlParameters, lstCondition,AuthConstant.AUTH_RES_TYPE_MENU);
		AuthURIFactory.getNewInstance("SM").delAuthURI(menuIds, mapSqlParameters);
		PermissionGrantUtil.releaseBizPermission(menuIds,mapSqlParameters);

		boolean isOk = Access.executeMultiUpdate(mapSqlParameters, dbIdentifier);
		if (isOk) {
			MenuTreeHelper.delMenuNode(menuIds);
		}
		return isOk;
	}

	/**
	 * Appends each child of menuId, as MenuTreeHelper reports it, as a one-element parameter row.
	 * It adds nothing when the menu has no children.
	 */
	private void setChildParameters(List lstCondition, String menuId) {
		List lstChildMenu = MenuTreeHelper.getChildMenu(menuId);
		if (ListUtil.isEmpty(lstChildMenu)) {
			return;
		}

		List list = null;
		Menu menu = null;
		Iterator it = lstChildMenu.iterator();
		while (it.hasNext()) {
			list = new ArrayList(1);
			menu = (Menu) it.next();
			list.add(menu.getId());
			lstCondition.add(list);
		}
	}

	/**
	 * 
	 * 显示所有菜单的树
	 * @param userId 用户ID
	 * @param deptId 机构
	 * @return 用户某个机构下的所有菜单的Tree
	 * 
	 */
	public Tree showMenuTree(String userId, String deptId) {
		// The tree is a clone of the shared menu tree, so the clipping and node moves below leave
		// the shared tree unchanged.
		Tree tree = MenuUtil.getCloneMenuTree();
		if (validateSysAdmin(userId)) {

			// For a system administrator the result is the tree of public menus (active,
			// non-private), plus the department's private menus grafted onto it.
			List lstPrivateRes = getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU, deptId);
			// 将系统树与由系统管理员创建的树合并
			Tree pubTree = getPublicMenuTree();
			if (lstPrivateRes == null || lstPrivateRes.isEmpty()) {
				return pubTree;
			}

			List lstMenu = new ArrayList();
			if (lstPrivateRes != null && !lstPrivateRes.isEmpty()) {
				Iterator it = lstPrivateRes.iterator();
				while (it.hasNext()) {
					String menuId = (String) ((List) it.next()).get(0);
					lstMenu.add(menuId);
				}
			
			// The clone is reduced to the private menus and their permitted children before those
			// subtrees are moved.
			TreeFactory.clipTree(tree, lstMenu);// 只保留这些菜单及其有权限的子菜单
			}
			// 以上代码已经将没有权限的领导菜单及其子菜单裁剪掉了
			Iterator it = lstMenu.iterator();
			while (it.hasNext()) {
				String id = (String) it.next();

				Node menuNode = tree.getNode(id);
				// 如果系统树中没有当前节点,则以当前节点的父节点为基点,向上递归,找到系统树中相应的父节点
				while (pubTree.getNode(menuNode.getParentId()) == null) {
					menuNode = menuNode.getParent();
				}

				tree.removeNode(menuNode);
				pubTree.addNode(menuNode);
			}
			return pubTree;
		}

		// For other users, the visible IDs are the user's VIEW grants plus the department's
		// private menus, and then the public menus are added.
		List lstLeafNodeIds = showMenuAuthList(userId, deptId);

		if (null == lstLeafNodeIds) {
			lstLeafNodeIds = new ArrayList();
		}
		// 每个用户默认拥有公共菜单的权限
		clipResList(lstLeafNodeIds, "SYSMENUOPER", "VIEW", deptId);

		// If the merged list is still empty, no clipping happens and the full cloned tree is
		// returned.
		if (lstLeafNodeIds != null && !lstLeafNodeIds.isEmpty()) {
			// 裁剪 Tree
			clipAuthTree(tree, lstLeafNodeIds);
		}
		return tree;
	}

	/**
	 * 
	 * 获取菜单的树 用户的权限 递归查询 有权限 有说明 有链接 Tree
	 */
	public Tree getMenuTreeAuthView() {
		// Same flow as showMenuTree for the current context user and department, except that a
		// missing node, an empty parent ID or a null public tree skips the graft step.
		Tree tree = MenuUtil.getCloneMenuTree();
		if (validateSysAdmin()) {

			String deptId = getDeptId();

			List lstPrivateRes = getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU, deptId);

			Tree pubTree = getPublicMenuTree();
			if (lstPrivateRes == null || lstPrivateRes.isEmpty()) {
				return pubTree;
			}

			List lstMenu = new ArrayList();
			if (lstPrivateRes != null && !lstPrivateRes.isEmpty()) {
				Iterator it = lstPrivateRes.iterator();
				while (it.hasNext()) {
					String menuId = (String) ((List) it.next()).get(0);
					lstMenu.add(menuId);
				}
			
			TreeFactory.clipTree(tree, lstMenu);// 只保留这些菜单及其有权限的子菜单
			}
			// 以上代码已经将没有权限的领导菜单及其子菜单裁剪掉了
			Iterator it = lstMenu.iterator();
			while (it.hasNext()) {
				String id = (String) it.next();

				Node menuNode = tree.getNode(id);
				if (menuNode != null && StringUtil.hasValue(menuNode.getParentId())) {
					if (pubTree != null) {
						// 如果系统树中没有当前节点,则以当前节点的父节点为基点,向上递归,找到系统树中相应的父节点
						while (pubTree.getNode(menuNode.getParentId()) == null) {
							menuNode = menuNode.getParent();
						}
					}

					tree.removeNode(menuNode);
					pubTree.addNode(menuNode);
				}
			}
			return pubTree;
		}

		// 获取有权限的资源ID列表
		List lstLeafNodeIds = this.getListAuthRes("SYSMENUOPER", "VIEW");

		if (null == lstLeafNodeIds) {
			lstLeafNodeIds = new ArrayList();
		}
		// 每个用户默认拥有公共菜单的权限
		clipResList(lstLeafNodeIds, "SYSMENUOPER", "VIEW", getDeptId());

		if (lstLeafNodeIds != null && !lstLeafNodeIds.isEmpty()) {
			// 裁剪 Tree
			clipAuthTree(tree, lstLeafNodeIds);
		}
		return tree;
	}

	// 获取包含公共菜单的树
	private Tree getPublicMenuTree() {
		// Only active, non-private system menus are loaded, in ORDER_NO order, so private menus
		// can be grafted on afterwards without duplicates.
		String sql = "SELECT * FROM TS_HORIZON_Menu WHERE MENU_IDENTITY='root_sys_menu' and active=1 and is_private=0 ORDER BY ORDER_NO";

		List lstMenu = Access.getMultiObject(sql, null, Menu.class);

		return TreeFactory.buildTree(lstMenu);
	}

	/**
	 * 获得菜单树(在权限认证基础上的)
	 * 
	 * @return Tree
	 */
	public Tree getMenuTree(String menuCategory, HttpServletRequest request) {
		// Clips a cloned tree to the menu list that ResValidateUtil reports for the request. It
		// returns null when the category matches neither branch or the list is empty.
		Tree tree = MenuUtil.getCloneMenuTree();
		Node tmpNode = tree.getRootNode();
		tmpNode.getChildren();

		List list = null;// 当前用户的菜单列表
		if ("1".endsWith(menuCategory)) {
			list = ResValidateUtil.getAuthUserMenuList(request);
		} else if ("2".endsWith(menuCategory)) {
			list = ResValidateUtil.getAuthAdminMenuList(request);
		}

		if (list != null && !list.isEmpty()) {
			clipAuthTree(tree, list);
			return tree;
		} else {
			return null;
		}
	}

	/**
	 * 通过缓存，减少access请求返回菜单树(在权限认证基础上的)
	 * 
	 * @return Tree
	 */
	public Tree getMenuTree(String menuCategory, HttpServletRequest request,
			boolean isCache) {
		Tree tree = MenuUtil.getCloneMenuTree();
		Node tmpNode = tree.getRootNode();
		tmpNode.getChildren();

		List list = null;// 当前用户的菜单列表
		if ("1".endsWith(menuCategory)) {
			// Same as the two-argument overload, with isCache passed through to ResValidateUtil.
			list = ResValidateUtil.getAuthUserMenuList(request, isCache);
		} else if ("2".endsWith(menuCategory)) {
			list = ResValidateUtil.getAuthAdminMenuList(request, isCache);
		}

		if (list != null && !list.isEmpty()) {
			clipAuthTree(tree, list);
			return tree;
		} else {
			return null;
		}
	}

	/**
	 * A system administrator sees the full tree minus every private menu. Other users get the tree
	 * clipped to their GRANT resources without the children of kept nodes.
	 */
	public Tree getMenuTreeAuthGrant() {
		Tree tree = MenuUtil.getCloneMenuTree();
		if (validateSysAdmin()) {
			List lstPrivateRes = this.getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU);
			if (ListUtil.isEmpty(lstPrivateRes)) {
				return tree;
			}
			Iterator it = lstPrivateRes.iterator();
			while (it.hasNext()) {
				List list = (List) it.next();
				String menuId = (String) list.get(0);
				tree.removeNode(menuId);
			}
			return tree;
		}

		// 获取有权限的资源ID列表
		List lstLeafNodeIds = getListAuthRes("SYSMENUOPER", "GRANT");

		if (!ListUtil.isEmpty(lstLeafNodeIds)) {
			// 裁剪 菜单权限授予树形,去除子节点.
			TreeFactory.clipTreeWithoutChildren(tree, lstLeafNodeIds);
		}
		return tree;
	}

	public Tree getMenuTreeManager() {
		return getMenuTreeManager(null);
	}

	public Tree getMenuTreeManager(String deptId) {

		// Built from the database each time, not cloned from the shared tree.
		Tree tree = this.buildMenuTree();
		
		// The unfiltered tree (minus private menus) is returned only when a system administrator
		// asks with deptId "hzsysmenu". Any other deptId follows the normal grant-based path.
		if (validateSysAdmin() && "hzsysmenu".equals(deptId)) {
			List lstPrivateRes = getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU);
			if (lstPrivateRes != null && !lstPrivateRes.isEmpty()) {
				Iterator it = lstPrivateRes.iterator();
				while (it.hasNext()) {
					String menuId = (String) ((List) it.next()).get(0);
					tree.removeNode(menuId);// 系统管理员看不到领导的菜单
				}
			}
			return tree;
		}

		// A null or empty deptId falls back to the department in the current context.
		if (!StringUtil.hasValue(deptId)) {
			deptId = getDeptId();
		}
		
		// 获取有权限的资源ID列表
		List lstLeafNodeIds = getListAuthRes("SYSMENUOPER", "VIEW", deptId);

		if (null == lstLeafNodeIds) {
			lstLeafNodeIds = new ArrayList();
		}
		// 每个用户默认拥有公共菜单的权限
		clipResList(lstLeafNodeIds, "SYSMENUOPER", "VIEW", deptId);

		if (lstLeafNodeIds != null && !lstLeafNodeIds.isEmpty()) {
			// 裁剪 Tree
			clipAuthTree(tree, lstLeafNodeIds);
		}
		return tree;
	}

	public List getMenuResByObject(String bizId) {
		return this.getAuthentication().getObjectListByBizId(bizId);
	}

	/**
	 * Checks in order: a system administrator always passes, and an organization administrator
	 * passes when the menu is linked to their department. Otherwise the Authentication decides for
	 * resCode and bizType.
	 */
	public boolean validate(String menuId, String resCode, String bizType) {
		if (validateSysAdmin()) {
			return true;
		}
		if (validateOrgAdmin()) {
			if (validateDeptMenu(menuId)) {
				return true;
			}
		}
		Authentication auth = getAuthentication();
		return auth.validate(resCode, menuId, bizType);
	}
	
	/**
	 * Same sequence as validate, but checks the organization-admin role and the menu link against
	 * the given deptId instead of the context department.
	 */
	public boolean validateByMenu(String menuId, String resCode, String bizType,String deptId){
		if (validateSysAdmin()) {
			return true;
		}
		
		if(validateOrgAdminByMenu(deptId)){
			if(validateDeptMenuByMenu(menuId,deptId)){
				return true;
			}
		}
		Authentication auth = getAuthentication();
		return auth.validate(resCode, menuId, bizType);
		
	}
	
	
	    /**
		 * 验证当前用户是否是该部门的组织管理员 
		 * @return
		 */
		private boolean validateOrgAdminByMenu(String deptId) {
			// Delegates to OrgCommonTool with the current user, the department and the fixed
			// arguments "D" and "A".
			return OrgCommonTool.isDeptAdmin(getUserId(), deptId , "D" ,"A");
		}

	/**
	 * 验证菜单是否属于部门资源
	 * 
	 * @return
	 */
	private boolean validateDeptMenuByMenu(String menuId, String deptId) {
		String sql = "SELECT T.ID FROM TPR_HORIZON_Resource_Org T WHERE T.ORG_ID=? AND T.RES_ID=?";
		List lstConditions = new ArrayList(2);
		lstConditions.add(deptId);
		lstConditions.add(menuId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		// The menu counts as a department resource when at least one resource-to-organization row
		// links this department to this menu.
		int iCount = Access.getRsCount(sql, lstConditions, dbIdentifier);
		return (iCount > 0) ? true : false;
	}

	private boolean validateDeptMenu(String menuId) {
		String sql = "SELECT T.ID FROM TPR_HORIZON_Resource_Org T WHERE T.ORG_ID=? AND T.RES_ID=?";
		List lstConditions = new ArrayList(2);
		lstConditions.add(getDeptId());
		lstConditions.add(menuId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		int iCount = Access.getRsCount(sql, lstConditions, dbIdentifier);
		return (iCount > 0) ? true : false;
	}

	
	/**
	 * 
	 * 用于机构管理员查询权限树
	 */
	public Tree getUserAuthTreeByOrg(List lstLeafNodeIds , String deptId){
		// Returns null for an empty input list. Otherwise it appends the public VIEW menus to the
		// caller's list, so the list passed in is changed.
		if (ListUtil.isEmpty(lstLeafNodeIds)) {
			return null;
		}
		Tree tree = this.buildMenuTree();
		CommonMenu cm = new CommonMenu("SYSMENUOPER");
		cm.setDeptId(deptId);
		List lstPublic = cm.getPublicResource("VIEW");
		if (!ListUtil.isEmpty(lstPublic)) {
			lstLeafNodeIds.addAll(lstPublic);
		}
		clipAuthTree(tree, lstLeafNodeIds);
		return tree;
	}

	/**
	 * 
	 * 获取所有的菜单，同时获取菜单所属的部门
	 * 
	 * @return
	 */
	public List getDeptByPrvMag() {
		// 获取管理权限的系统菜单部门
		MenuOfManager mag = new MenuOfManager();
		List list = null;
		// Returns null when the caller is neither a system nor an organization administrator.
		if (this.validateSysAdmin()) {

			list = mag.getDeptByCreatPrivateMenu();
		} else if (this.validateOrgAdmin()) {
			list = mag.getDeptByOrgMager(this.getUserId());
		}
		return list;
	}

	/**
	 * 获取所有系统菜单
	 * 
	 * @return
	 */
	protected List getAllMenuList() {

		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		// Passes no parameters, because FIND_ALL_MENU has no placeholders.
		return Access.getMultiObject(FIND_ALL_MENU, null, Menu.class, dbIdentifier);
	}

	/**
	 * 按菜单类别获取系统菜单
	 * 
	 * @return
	 */
	protected List getAllMenuListByCategory(String menuCategory) {

		List lstCondtions = new ArrayList();
		lstCondtions.add(menuCategory);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		return Access.getMultiObject(FIND_ALL_MENU_BY_CATEGORY, lstCondtions,
				Menu.class, dbIdentifier);
	}

	/**
	 * Adds the department's public menu IDs for bizType/resCode to the given list in place. IDs
	 * already there may be added again.
	 */
	private void clipResList(List lstLeafNodeIds, String bizType,
			String resCode, String deptId) {
		CommonMenu cm = new CommonMenu(bizType);
		cm.setDeptId(deptId);
		List lstPublic = cm.getPublicResource(resCode);
		lstLeafNodeIds.addAll(lstPublic);
	}

	private List getListAuthRes(String bizType, String resCode) {
		return getListAuthRes(bizType, resCode, getDeptId());
	}

	/**
	 * Unions the user's granted resource IDs with the department's private menu IDs. The contains
	 * check keeps each private ID from being added twice.
	 */
	private List getListAuthRes(String bizType, String resCode, String deptId) {
		List lstAuthRes = getAuthMenuList(bizType, resCode);
		if (lstAuthRes == null) {
			lstAuthRes = new ArrayList();
		}
		List lstResOfMag = getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU, deptId);
		if (lstResOfMag != null && !lstResOfMag.isEmpty()) {
			Iterator it = lstResOfMag.iterator();

			while (it.hasNext()) {
				String resId = (String) ((List) it.next()).get(0);
				if (!lstAuthRes.contains(resId)) {
					lstAuthRes.add(resId);
				}
			}
		}
		return lstAuthRes;
	}

	private List getAuthMenuList(String bizType, String resCode) {

		List lstResOfUser = null;
		List lstresult = null;

		lstResOfUser = this.getAuthentication().getResList(bizType, resCode);

		// Returns null rather than an empty list when nothing is granted. Callers replace the null
		// with a new list.
		if (lstResOfUser == null || lstResOfUser.isEmpty()) {
			return null;
		}

		lstresult = new ArrayList(lstResOfUser.size());
		Iterator it = lstResOfUser.iterator();
		AuthResource authres = null;
		while (it.hasNext()) {
			authres = (AuthResource) it.next();
			// Only the business ID of each AuthResource is kept, because the tree clipping
			// compares menu IDs.
			lstresult.add(authres.getBizId());
		}
		return lstresult;
	}

	private List showMenuAuthList(String userId, String deptId) {
		AuthorizerMenu authen = new AuthorizerMenu(userId, deptId);
		// Permissions are resolved for the given userId and deptId, not for the context user.
		List list = authen.permisnRes().permisnResource("SYSMENUOPER", "VIEW");
		// 获取领导分配的菜单
		List lstResOfMag = getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU, deptId);

		List lstAuthRes = new ArrayList();
		if (list != null && !list.isEmpty()) {
			AuthResource authres = null;
			Iterator it = list.iterator();
			while (it.hasNext()) {
				authres = (AuthResource) it.next();
				lstAuthRes.add(authres.getBizId());
			}
			// The source lists are cleared once their IDs are copied, so the caller receives only
			// the merged ID list.
			list.clear();
		}

		// 合并领导管理权限的菜单
		if (lstResOfMag != null && !lstResOfMag.isEmpty()) {
			Iterator it = lstResOfMag.iterator();

			while (it.hasNext()) {
				String resId = (String) ((List) it.next()).get(0);
				if (!lstAuthRes.contains(resId)) {
					lstAuthRes.add(resId);
				}
			}
			lstResOfMag.clear();
		}

		return lstAuthRes;
	}

	/**
	 * Builds the parameters in the column order of the SQL statements. For "create", the ID is
	 * inserted at index 0 and IS_PRIVATE comes from the menu, which gives 15 values. For "update",
	 * IS_PRIVATE is 1 when a department is set and 0 otherwise, and the ID is appended last for
	 * the WHERE clause, again 15 values.
	 */
	private List createListCondition(Menu menu, String type) {
		List lstCondition = new ArrayList();
		lstCondition.add(menu.getMenuName());
		lstCondition.add(menu.getMenuCode());
		lstCondition.add(menu.getIdentity());
		lstCondition.add(menu.getParentId());

		lstCondition.add(menu.getUrltype());
		lstCondition.add(new Integer(menu.getMenuLevel()));
		lstCondition.add(new Integer(menu.getActive()));
		lstCondition.add(new Long(menu.getOrderNo()));
		lstCondition.add(menu.getFunc());
		lstCondition.add(menu.getLink());
		lstCondition.add(menu.getTarget());

		if ("create".equals(type)) {

			lstCondition.add(0, menu.getId());
			lstCondition.add(new Integer(menu.getIsPrivate()));
			lstCondition.add(menu.getMenuImg());
			lstCondition.add(menu.getMenuCategory());
		} else if ("update".equals(type)) {
			if (StringUtil.hasValue(menu.getDeptId())) {
				lstCondition.add(new Integer(1));
			} else {
				lstCondition.add(new Integer(0));
			}
			lstCondition.add(menu.getMenuImg());
			lstCondition.add(menu.getMenuCategory());
			lstCondition.add(menu.getId());
		}
		return lstCondition;
	}

	/**
	 * Delegates to the base class with the code, this menu's ID and CHECK_MENU_NAME. A true result
	 * stops create and update.
	 */
	private boolean checkRepeatCode(Menu menu) {
		return existedRepeatColumn(menu.getMenuCode(), menu.getId(),
				CHECK_MENU_NAME);
	}

	private Authentication getAuthentication() {
		// Uses the HTTP request when one is bound, and otherwise the context, so the same code
		// runs outside a request.
		if (getRequest() != null) {
			return AuthenticationUtil.getAuthentication(getRequest(), Boolean.TRUE);
		} else {
			return AuthenticationUtil.getAuthentication(getContext(), Boolean.TRUE);
		}
	}

	private Tree buildMenuTree() {
		
		String dbIdentifier =ContextFactory
				.getContext().getTenantCode();

		// 查出系统菜单表的所有记录
		String sqlMenu = "SELECT T.* FROM TS_HORIZON_Menu T WHERE T.MENU_IDENTITY='root_sys_menu' ORDER BY T.ORDER_NO";
		// Loads every system menu, ordered by ORDER_NO, and builds a fresh tree from them.
		List lstMenu = Access.getMultiObject(sqlMenu, null, Menu.class,
				dbIdentifier);

		// 将排列好的菜单机构封装成Tree
		return TreeFactory.buildTree(lstMenu);
	}

	/**
	 * Clips only the first two levels. A top-level menu not in lstAllRes is dropped with its whole
	 * subtree, and a kept one loses the direct children not in the list. For the list {A, A1},
	 * with root children A and B, and A having children A1 and A2, the result keeps A and A1.
	 * Third and deeper levels are left as they are.
	 */
	public void clipAuthTree(Tree tree, List lstAllRes) {

		Node rootNode = tree.getRootNode();
		// 一级菜单
		List lstNode = rootNode.getChildren();

		if (ListUtil.isEmpty(lstNode)) {
			return;
		}
		Iterator it = lstNode.iterator();
		while (it.hasNext()) {
			Menu menu = (Menu) it.next();
			if (!lstAllRes.contains(menu.getId())) {
				// Removing through the iterator keeps the loop valid while the children list
				// shrinks. removeNode then drops the node from the tree as well.
				it.remove();// 删除子树下的所有节点
				tree.removeNode(menu.getId());
			} else {
				removeChildNode(tree, lstAllRes, menu);
			}
		}
	}

	private void removeChildNode(Tree tree, List lstAllRes, Menu menu) {

		List lstChildNode = menu.getChildren();
		if (ListUtil.isEmpty(lstChildNode)) {
			return;
		}

		Iterator it = lstChildNode.iterator();
		Menu child = null;
		String delId = "";
		// 先剪二级菜单
		while (it.hasNext()) {
			child = (Menu) it.next();
			delId = child.getId();
			if (!lstAllRes.contains(delId)) {
				it.remove();
				tree.removeNode(delId);
			}
		}

	}

	/**
	 * 提示、菜单向导、工作台中进行菜单权限判断时
	 * 
	 * @return
	 */
	protected Menu getMenuByCode(String menuCode) {
		List lstCondition = new ArrayList(1);
		lstCondition.add(menuCode);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		// Unlike the other queries, this lookup by code is not limited to system-menu identity
		// rows.
		return Access.getSingleObject(FIND_MENU_CODE, lstCondition,
				Menu.class, dbIdentifier);
	}
	
	public Tree getMenuTreeByType(String type, String deptId) {

		// Returns the category-filtered tree with no permission clipping.
		return this.buildMenuTree(type);
	}
	
	
	/**
	 * 获得菜单树(在权限认证基础上的)
	 * @param type
	 * @param request
	 * @return Tree
	 */
	public Tree getAuthMenuTreeByType(String type, HttpServletRequest request) {
		// Clips the category tree to the manageable menus ResValidateUtil returns for the request.
		// It returns null when the type matches neither branch or the list is empty.
		Tree tree = this.buildMenuTree(type);
		Node tmpNode = tree.getRootNode();
		tmpNode.getChildren();

		List list = null;
		if ("user".endsWith(type)) {
			list = ResValidateUtil.getAuthUserMenuManageList(request);
		} else if ("admin".endsWith(type)) {
			list = ResValidateUtil.getAuthAdminMenuManageList(request);
		}

		if (list != null && !list.isEmpty()) {
			clipAuthTree(tree, list);
			return tree;
		} else {
			return null;
		}
	}
	
	private Tree buildMenuTree(String type) {
		// "user" and "admin", in any letter case, map to categories "1" and "2". Other values are
		// used as the category unchanged.
		if(type!=null&&type.toLowerCase().equals("user")){
			type="1";
		}else if(type!=null&&type.toLowerCase().equals("admin")){
			type="2";
		}
		// The row with ID 'root_node_id' is selected whatever its category, along with the system
		// menus of the category.
		String sqlMenu = "SELECT T.* FROM TS_HORIZON_Menu T WHERE (T.MENU_IDENTITY='root_sys_menu' and T.MENU_CATEGORY=?) or T.ID='root_node_id' ORDER BY T.ORDER_NO";
		List lstCondition = new ArrayList(1);
		lstCondition.add(type);
		String tenantCode=ContextFactory.getContext().getTenantCode();
		List lstMenu = Access.getMultiObject(sqlMenu, lstCondition, Menu.class,
				tenantCode);

		// 将排列好的菜单机构封装成Tree
		return TreeFactory.buildTree(lstMenu);
	}

	
}
