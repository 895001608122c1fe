/*
 * Finds the menus under a parent that are not yet granted for a resource, so they can be offered
 * as public resources. getPublicMenu walks the menu tree below the parent and looks up the
 * resource id for the code and business type. It then collects the business ids already granted to
 * any user, department, role or work group. Finally it appends an AuthResource to the caller's
 * list for each menu that remains.
 */
package com.evtetec.authority.authentication;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.module.Resource;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resource.ResourceAccess;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AuthenticationPublicRes {
    private static Logger logger = Logger.getLogger(ResourceAccess.class);

    private final String SQL_ALL_MENU = "SELECT T.ID FROM TS_HORIZON_Menu T WHERE T.MENU_IDENTITY<>'root_sys_menu' AND T.ACTIVE=1 AND T.IS_PRIVATE=0 ORDER BY T.ORDER_NO";

    /**
     * Results are appended to lstSrcResource rather than returned, and existing entries are kept.
     * Example: tree P→{A→{A1}, B} with A1 already granted yields AuthResources for A, then B.
     */
    public void getPublicMenu(List lstSrcResource, String bizType, String resCode, String parentId) {
        List lstAllMenu = new ArrayList();
        getChildrenMenu(parentId, lstAllMenu);
        //查询出已经分配的资源信息
        List lstAlreadyMenu = getAlreadyMenu(resCode, bizType);
        // No grants, or no resource found for the code, means every descendant menu is added.
        if (lstAlreadyMenu == null || lstAlreadyMenu.isEmpty()) {
            int iLen = lstAllMenu.size();
            for (int i = 0; i < iLen; i++) {
                Menu menu = (Menu) lstAllMenu.get(i);
                String menuId = menu.getId();
                AuthResource authres = new AuthResource();
                authres.setBizId(menuId);
                lstSrcResource.add(authres);
            }
            return;
        }
        //将已经分配的资源对象排除
        int iLen = lstAllMenu.size();
        for (int i = 0; i < iLen; i++) {
            Menu menu = (Menu) lstAllMenu.get(i);
            String menuId = menu.getId();
            // Membership compares the menu id with equals against the biz_id values read from the
            // grant tables.
            if (!lstAlreadyMenu.contains(menuId)) {
                //说明没有分配
                AuthResource authres = new AuthResource();
                authres.setBizId(menuId);
                lstSrcResource.add(authres);
            }
        }
    }

    /**
     * 获取所有的系统资源
     * @return
     */
    private List getAllSysMenu() {
        // Returns null rather than an empty list when no menu rows match; otherwise it returns the
        // ids of active, non-private menus other than root_sys_menu, in ORDER_NO order.
        List lstResult = null;
        List list = Access.getMultiList(SQL_ALL_MENU, null);
        if (list != null && !list.isEmpty()) {
            lstResult = new ArrayList();
            int iLen = list.size();
            for (int i = 0; i < iLen; i++) {
                String id = (String) ((List) list.get(i)).get(0);
                lstResult.add(id);
            }
        }
        return lstResult;
    }

    /**
     * 获得已经分配的系统资源信息
     * @return
     */
    private List getAlreadyMenu(String resCode, String bizType) {
        // This list first carries the eight query parameters, then is cleared and refilled with
        // the granted biz ids; it stays empty when no resource id is found.
        List lstResult = new ArrayList();

        String resId = getResourceId(resCode, bizType);
        if (StringUtil.hasValue(resId)) {
            // UNION removes duplicates, so a menu granted both to a user and to a role appears
            // once.
            String alrSql = "select au.biz_id from TP_HORIZON_User au where au.biz_type=? and au.res_id=? " + 
                            "union " + 
                            "select du.biz_id from TP_HORIZON_Dept du where du.biz_type=? and du.res_id=? " + 
                            "union " + 
                            "select ru.biz_id from TP_HORIZON_Role ru where ru.biz_type=? and ru.res_id=? " + 
                            "union " + 
                            "select wu.biz_id from TP_HORIZON_group wu where wu.biz_type=? and wu.res_id=?";
            //用户、部门、角色、工作组的查询参数
            lstResult.add(bizType);
            lstResult.add(resId);
            lstResult.add(bizType);
            lstResult.add(resId);
            lstResult.add(bizType);
            lstResult.add(resId);
            lstResult.add(bizType);
            lstResult.add(resId);
            List list = Access.getMultiList(alrSql, lstResult);
            lstResult.clear();
            if (list != null && !list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    List l = (List) it.next();
                    lstResult.add(l.get(0));
                }
            }
        }
        return lstResult;
    }

    /**
     * 获取资源ID
     * @param resCode
     * @param bizType
     * @return
     */
    private String getResourceId(String resCode, String bizType) {
        ResourceAccess ra =
            (ResourceAccess) ResourceFactory.getNewInstance(ResourceAccess.
                                                            class);
        Resource resource = ra.getResource(resCode, bizType);
        if (resource != null) {
            return resource.getId();
        }
        // A missing resource is logged and reported as null, which the caller treats as nothing
        // granted.
        logger.error("无法获得所需要的资源对象");
        return null;
    }

    /**
     * 递归遍历所有自身以及自身派生出的菜单
     * @param parentId
     * @param lstAllMenu
     */
    private void getChildrenMenu(String parentId, List lstAllMenu) {
        {
            // Depth-first pre-order: each menu is added before its own children, and siblings come
            // in order_no order.
            List lstChildrenNode = getChildrenMenu(parentId);
            if (lstChildrenNode == null || lstChildrenNode.isEmpty()) {
                return;
            }
            int iLen = lstChildrenNode.size();
            for (int i = 0; i < iLen; i++) {
                Menu menu = (Menu) lstChildrenNode.get(i);
                lstAllMenu.add(menu);
                //遍历自身的子节点信息
                getChildrenMenu(menu.getId(), lstAllMenu);
            }

        }
    }

    /**
     * 根据父节点id获取子菜单
     * @param parentId
     * @return
     */
    private List getChildrenMenu(String parentId) {
        String sql = "select * from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
        List param = new ArrayList();
        param.add(parentId);
        // Maps each child row into a Menu; only direct children are returned, and the recursion
        // above reaches the deeper levels.
        return Access.getMultiObject(sql, param, Menu.class);
    }
}
