/*
 * Builds the list of system menu IDs that can still be granted as public menus for a resource
 * code: all active non-private root system menus, plus menus bound to the set department or its
 * ancestors, minus menus already granted under that code. getPublicResource runs the three
 * lookups, then merges and filters. setDeptId must be called first, or the department lookup gets
 * null. The menu queries run against the current tenant's database.
 */
package com.evtetec.resource.menu;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.resource.permissions.CommonResource;
import com.evtetec.util.ListUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.ClonedMemoryTreeGetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonMenu extends CommonResource {

    /**
     * 获取全部系统菜单ID的SQL语句
     */
    private final String SQL_ALL_MENU = "SELECT T.ID FROM TS_HORIZON_Menu T "
            + "WHERE T.MENU_IDENTITY='root_sys_menu' AND T.ACTIVE=1 AND T.IS_PRIVATE=0 ORDER BY T.ORDER_NO";

    /**
     * 部门ID
     */
    private String deptId;

    public CommonMenu(String bizType) {
        super(bizType);
    }

    /**
     * @param deptId the deptId to set
     */
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /**
     * 获取系统公共菜单ID列表信息
     *
     * @param rescode 资源代码
     * @return List
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getPublicResource(String rescode) {
       // 全部"系统菜单"ID列表
    	List lstAllMenu = getAllSysMenu();

       // 部门绑定的菜单
    	List lstMenuByDept = getAllMenuByDept(deptId);

       // "已授权的": 系统菜单ID列表
       List lstAlreadyMenu = getAuthorizedRes(rescode);
        
		// All three lookups have already run; with no system menus the result is null, even if the
		// department has bound menus.
		if (ListUtil.isEmpty(lstAllMenu)) {
			return null;
		}

		// Department menus are appended after the system menus without removing IDs that appear in
		// both.
		if (!ListUtil.isEmpty(lstMenuByDept)) {
			lstAllMenu.addAll(lstMenuByDept);
		}

		if (ListUtil.isEmpty(lstAlreadyMenu)) {
			return lstAllMenu;
		}

       // 进行"公共菜单去重"处理(已经授权的不能再赋予)
       for (Iterator it = lstAllMenu.iterator(); it.hasNext();) {
           // Each menu ID must be a String, or this cast throws ClassCastException.
           String menuId = (String) it.next();
           
           // Removal goes through the traversing iterator, because removing from lstAllMenu
           // directly inside this loop would throw ConcurrentModificationException. E.g. all
           // [m1,m2], department [m5] and granted [m2] give [m1,m5].
           remove(lstAlreadyMenu, it, menuId);
       }
        
		return lstAllMenu;
	}
    
	/**
	 * Drops the current element through the given iterator when it is in the granted list; the
	 * iterator must be the one now traversing that list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void remove(List lstAlreadyMenu, Iterator it, String menuId) {
		if (lstAlreadyMenu.contains(menuId)) {
			it.remove();
		}
	}

	/**
     * 获取已经授权的"系统菜单"中指定资源代码的业务ID
     *
     * @param rescode 资源代码
     * @return List
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List getAuthorizedRes(String rescode) {
        // Keeps the bizId of each inherited grant record whose resource code equals rescode. No
        // match yields an empty list rather than null, and the source list is cleared afterwards.
        List lstHasResource = getHasAuthorized();
        if (ListUtil.isEmpty(lstHasResource)){
			return null;
        }

        List lstResult = new ArrayList(lstHasResource.size());
        Iterator it = lstHasResource.iterator();
        while (it.hasNext()) {
            AuthResource auth = (AuthResource) it.next();
            if (auth.getResCode().equals(rescode)) {
                lstResult.add(auth.getBizId());
            }
        }
        lstHasResource.clear();
        
        return lstResult;
    }

    /**
     * 获取全部系统菜单
     *
     * @return List
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List getAllSysMenu() {
        // The tenant code from the current context selects the database; only column 0, the menu
        // ID, is kept from each row, and no rows gives null.
        String dbIdentifier = ContextFactory.getContext().getTenantCode();

        List lstResult = null;

        List list = Access.getMultiList(SQL_ALL_MENU, null, dbIdentifier);
        if (list != null && !list.isEmpty()) {
            lstResult = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                List l = (List) it.next();
                lstResult.add(l.get(0));
            }
        }

        return lstResult;
    }

    /**
     * 获取绑定到指定部门及其上级部门的所有菜单
     *
     * @param deptId 部门ID
     * @return List
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List getAllMenuByDept(String deptId) {
        // 获取所有部门
    	Tree deptTree = ClonedMemoryTreeGetter.getClonedDeptMemoryTree();
        
        // 获取指定部门的节点信息
        Node deptNode = deptTree.getNode(deptId);

        //获取父部门
        List lstDept = null;
        // Parameters are the menu resource type, then the department ID, then each ancestor's ID,
        // matching RES_TYPE=? and the IN list. When the department is not in the tree, "-1" takes
        // its place so the IN list still has one bound value.
        List lstCondition = new ArrayList();
        lstCondition.add(new Integer(AuthConstant.AUTH_RES_TYPE_MENU));
        if (deptNode != null) {
            // 获取所有父部门
            lstDept = deptNode.getParents();
            lstCondition.add(deptNode.getId());
        } else {
            lstCondition.add("-1");
        }

        // 拼装SQL
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT T.RES_ID FROM TPR_HORIZON_Resource_Org T ");
        sql.append("WHERE T.RES_TYPE=? ");
        sql.append("AND T.ORG_ID IN (?");
        // One extra placeholder is added per ancestor Dept; e.g. a department with two ancestors
        // gives ORG_ID IN (?,?,?).
        if (lstDept != null && !lstDept.isEmpty()) {
            Iterator iterator = lstDept.iterator();
            while (iterator.hasNext()) {
                Dept dept = (Dept) iterator.next();
                lstCondition.add(dept.getId());
                sql.append(",?");
            }
        }
        sql.append(")");

        // 执行查询
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        
        // Keeps RES_ID from each row; null when nothing is bound.
        List lstResult = null;
        List list = Access.getMultiList(sql.toString(), lstCondition, dbIdentifier);
        if (list != null && !list.isEmpty()) {
            lstResult = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                List l = (List) it.next();
                lstResult.add(l.get(0));
            }
        }

        return lstResult;
    }

}
