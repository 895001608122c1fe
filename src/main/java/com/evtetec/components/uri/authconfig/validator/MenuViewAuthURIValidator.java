/*
 * Builds, removes and checks the security configuration records (AuthURI) for a single menu's view
 * screen and its grant screen. validatorAuth reads the menu id from the record's source id and
 * asks ResValidateUtil whether the request may visit that resource. addAuth and updateAuth create
 * two records per menu: a grant record on the fixed menuAuthUrl and a view record whose URL and
 * parameters come from the menu link. They pass both records to ConfigAccess along with the shared
 * mapSqlParameters. The delete path does not run SQL itself: it stores the delete statement as a
 * map key, with one parameter row per configuration id to remove, in that same map.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.components.uri.authconfig.ConfigAccess;
import com.evtetec.db.Access;
import com.evtetec.module.AuthURI;
import com.evtetec.module.Menu;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * <p>Title: MenuViewAuthURIValidator.java</p>
 * <p>Description：单个菜单浏览界面安全设置验证器</p>
 */
public class MenuViewAuthURIValidator extends AbstractAuthURIValidator
{
    
    private static Logger loger = Logger.getLogger(MenuViewAuthURIValidator.class);
    
    /**
     * Used both as the SQL text and as the map key under which deleteAuthURIbyMenuDel stores its
     * parameter rows, each row being a one-element list holding a configuration id.
     */
    private String SQL_DELETE_AUTHURL = "DELETE FROM TP_HORIZON_url WHERE ID=?";
    
    //菜单关联授权界面的URL
    private static String             menuAuthUrl      = "/horizon/menu/menu.auth.obj";
    
    //格式化URL时要从链接中去除的字符串
    private static String             MENU_LINK_FILTER = "amp;";

    //关联应用路径的占位符，格式化URL时从链接中去除
    private static String             MENU_LINK_APP    = "|apppath|";
    
    /**
     * Fails closed: an empty source id is logged and denied before ResValidateUtil is consulted.
     */
    @Override
    protected boolean validatorAuth(HttpServletRequest request, AuthURI authURI)
    {
        //1-1、从后台获得所对应的菜单Id，拿到菜单Id后，须进一步的验证
        String menuId = authURI.getSourceId();
        if(StringUtil.hasValue(menuId))
        {
            return ResValidateUtil.validateResVisit(request, menuId);
        }
        loger.error("未获得到要验证的菜单Id");
        return false;
    }
    
    /**
     * 获得资源类型
     * @return 资源类型
     */
    @Override
    protected String getSourceType()
    {
        // Matches the source type written on view records by getAuthURIByMenu and the type used to
        // find them again in deleteAuthURIbyMenuDel.
        return "SM";
    }
    
    /*************************************资源与安全管理接口信息处理-添加、修改、删除*************************************/
    /**
     * 功能描述: 菜单的添加安全设置的处理
     *
     * @param obj Menu对象
     * @param mapSqlParameters
     */
    @Override
    protected void addAuth(Object obj, LinkedHashMap mapSqlParameters)
    {
        Menu menu = (Menu) obj;
        // Each call creates new records with fresh UUIDs, so calling it twice for one menu yields
        // two pairs.
        AuthURI[] authrs = new AuthURI[2];
        authrs[0] = getAuthURIByMenuGrant(menu);//添加对菜单的授权功能
        authrs[1] = getAuthURIByMenu(menu);//菜单查看界面的设置
        ConfigAccess ca = new ConfigAccess();
        ca.setAuthConditions(authrs, mapSqlParameters);
    }
    
    /**
     * 功能描述: 根据菜单删除对应的安全配置
     *
     * @param bizIds 根据菜单Id数组进行安全配置的管理,一般不会为空
     * @param mapSqlParameters
     */
    @Override
    protected void delAuth(String[] bizIds, LinkedHashMap mapSqlParameters)
    {
        // Passing true also queues the menu's grant record, found by source type "MG", not just
        // its view record.
        deleteAuthURIbyMenuDel(bizIds, mapSqlParameters, true);
    }
    
    @Override
    protected void updateAuth(Object obj, LinkedHashMap mapSqlParameters)
    {
        Menu newMenu = (Menu) obj;
        //删除URL时，包括菜单本身授权的URL一起删除;
        String[] menuIds = new String[1];
        // deleteAuthURIbyMenuDel reloads the menu through MenuAccess, so the old view record is
        // located from the stored menu's link rather than from newMenu's link.
        menuIds[0] = newMenu.getId();
        //(boolean)会删除对应的授权等信息
        deleteAuthURIbyMenuDel(menuIds, mapSqlParameters, true);
        //当url类型为url时，维护安全表
        if("url".equalsIgnoreCase(newMenu.getUrltype()))
        {
            AuthURI[] authrs = new AuthURI[2];
            authrs[0] = getAuthURIByMenu(newMenu);
            authrs[1] = getAuthURIByMenuGrant(newMenu);
            ConfigAccess ca = new ConfigAccess();
            ca.setAuthConditions(authrs, mapSqlParameters);
        }
    }
    
    /**
     * 根据父节点获得它所管理的菜单Id
     * @param tree 菜单导航数据
     * @param lstAuthMenuIds 父节点下所有子Id节点
     * @param parentMenuId 父菜单Id
     * @return 父节点及其该节点下的所有子节点Id的集合
     */
    private List getAuthMenuIdsByParentId(Tree tree, List lstAuthMenuIds, String parentMenuId)
    {
        /*通过父菜单节点取得子节点中包含它以下的所有子节点(包含孙子)*/
        Node parentNode = tree.getNode(parentMenuId);
        // Depth-first: each child id is added before its own descendants. For example, parent P
        // with children A (which has child A1) and B yields [A, A1, B]. The parent id itself is
        // never added, and an unknown parent leaves the list unchanged.
        if(parentNode != null)
        {
            List lstMenu = parentNode.getChildren();//获得当前节点的子节点
            //递归本身，找到所有子节点的ID,并存放到集合中返回
            if(lstMenu != null && !lstMenu.isEmpty())
            {
                for(int i = 0; i < lstMenu.size(); i++)
                {
                    Menu menu = (Menu) lstMenu.get(i);
                    lstAuthMenuIds.add(menu.getId());
                    getAuthMenuIdsByParentId(tree, lstAuthMenuIds, menu.getId());
                }
            }
        }
        return lstAuthMenuIds;
    }
    
    /**
     * The grant record always points at menuAuthUrl with the single parameter menuId set to the
     * menu's id, so getMenuAuthConfigId can find it by that URL and source type "MG".
     */
    private AuthURI getAuthURIByMenuGrant(Menu menu)
    {
        String menuId = menu.getId();
        AuthURI authMenu = new AuthURI();
        authMenu.setId(Access.getUUID());
        authMenu.setAuthTitle("菜单管理(" + menu.getMenuName() + ")授权");
        authMenu.setUrl(menuAuthUrl);
        authMenu.setParamNames("menuId");
        authMenu.setParamValues(menuId);
        authMenu.setSourceId(menuId);
        authMenu.setSourceType("MG");
        authMenu.setResourceCode("GRANT");
        authMenu.setResgroupCode("SYSMENUOPER");
        authMenu.setAuthType("do");
        authMenu.setCreateTime(DateUtil.getNow());
        authMenu.setFormActive("0");
        authMenu.setActive("1");
        authMenu.setAuthComments("菜单授权界面的设置");
        return authMenu;
    }
    
    /**
     * The view record's URL is derived from the menu link; an empty link leaves the URL as "" and
     * no parameters.
     */
    private AuthURI getAuthURIByMenu(Menu menu)
    {
        String menuId = menu.getId();
        AuthURI addMenu = new AuthURI();
        addMenu.setId(Access.getUUID());
        addMenu.setAuthTitle("菜单管理(" + menu.getMenuName() + ")浏览");
        String link = menu.getLink();
        String menuUrl = "";
        String paraNames = "";
        String paraValues = "";
        if(StringUtil.hasValue(link))
        {
            //处理URL中的有用参数
            //先去除链接中的特殊字符串，再解析URL中的参数
            link = link.replaceAll(MENU_LINK_FILTER, "");
            // replaceAll takes a regex, but "amp;" has no special characters, so
            // "/a.do?x=1&amp;y=2" becomes "/a.do?x=1&y=2". The placeholder needs the literal
            // replace because "|" would be alternation in a regex.
            link = link.replace(MENU_LINK_APP, "");
            menuUrl = AuthURIHelp.getConfigAuthURLNoParam(link);
            // Parameter names and values are joined into two parallel comma lists in the map's
            // iteration order. For example, {x=1, y=2} gives names "x,y" and values "1,2".
            Map map = AuthURIHelp.getConfigParamAndValuesByURL(link);
            if(map != null && !map.isEmpty())
            {
                Iterator it = map.entrySet().iterator();
                while(it.hasNext())
                {
                    Map.Entry pairs = (Map.Entry) it.next();
                    String key = (String) pairs.getKey();
                    String value = (String) pairs.getValue();
                    if(!StringUtil.hasValue(paraNames))
                    {
                        paraNames = key;
                    }
                    else
                    {
                        paraNames = paraNames + "," + key;
                    }
                    if(!StringUtil.hasValue(paraValues))
                    {
                        paraValues = value;
                    }
                    else
                    {
                        paraValues = paraValues + "," + value;
                    }
                }
            }
        }
        addMenu.setUrl(menuUrl);
        // Parameter fields are set only when non-empty; otherwise the AuthURI keeps whatever
        // default it has.
        if(StringUtil.hasValue(paraNames))
        {
            addMenu.setParamNames(paraNames);
        }
        if(StringUtil.hasValue(paraValues))
        {
            addMenu.setParamValues(paraValues);
        }
        addMenu.setSourceId(menuId);
        addMenu.setSourceType("SM");
        addMenu.setResourceCode("VIEW");
        addMenu.setResgroupCode("SYSMENUOPER");
        //通过URL判断是否是form还是do
        String authType = AuthURIHelp.getConfigAuthTypeByURL(menu.getLink());
        addMenu.setAuthType(authType);
        addMenu.setCreateTime(DateUtil.getNow());
        addMenu.setFormActive("0");
        addMenu.setActive("1");
        addMenu.setAuthComments("菜单浏览界面的设置");
        return addMenu;
    }
    
    /**
     * 功能描述: 删除菜单对应的安全配置
     * @param menuIds 删除的菜单Id或是父菜单Id
     * @param mapSqlParameters
     * @param isDelAuthMenu 菜单的授权界面配置是否删除
     */
    private void deleteAuthURIbyMenuDel(String[] menuIds, LinkedHashMap mapSqlParameters, boolean isDelAuthMenu)
    {
        // Every id must load a menu. A null link is looked up as an empty one, so it finds no
        // configured URL.
        if(menuIds != null && menuIds.length != 0)
        {
            List lstMenuCoditions = new ArrayList();
            for(int i = 0; i < menuIds.length; i++)
            {
                String menuId = menuIds[i];
                MenuAccess ma = new MenuAccess();
                Menu menu = (Menu) ma.getResource(menuId);
                String url = menu.getLink() == null ? "" : menu.getLink();//安全配置需要关联到菜单数据
                //先去除链接中的特殊字符串，再查找对应的安全配置
                url = url.replaceAll(MENU_LINK_FILTER, "");
                url = url.replace(MENU_LINK_APP, "");
                // The link must be cleaned exactly as in getAuthURIByMenu, so the lookup matches
                // the URL that was stored.
                String configMenuId = AuthURIHelp.getAuthConfigIdByURL(url, "SM", menuId);
                if(StringUtil.hasValue(configMenuId))
                {
                    List lstParam = new ArrayList();
                    lstParam.add(configMenuId);
                    lstMenuCoditions.add(lstParam);
                }
                else
                {
                    // A menu with no matching record is only logged; the loop goes on to the
                    // remaining ids.
                    loger.error("未获得到要删除的安全设置Id,不需要删除对应的数据,对应的菜单名称为：" + menu.getMenuName());
                }
                //若父菜单需要删除自己授权设置
                if(isDelAuthMenu)
                {
                    String configMenuAuthId = getMenuAuthConfigId(menuId, "MG");
                    if(StringUtil.hasValue(configMenuAuthId))
                    {
                        List lstAuthParam = new ArrayList();
                        lstAuthParam.add(configMenuAuthId);
                        lstMenuCoditions.add(lstAuthParam);
                    }
                    else
                    {
                        loger.error("未获得到要删除的安全设置授权操作的Id,不需要删除对应的数据,对应的菜单名称为：" + menu.getMenuName());
                    }
                }
            }
            if(lstMenuCoditions != null && !lstMenuCoditions.isEmpty())
            {
                // put replaces any rows already stored under this key in the map.
                mapSqlParameters.put(SQL_DELETE_AUTHURL, lstMenuCoditions);
            }
        }
        else
        {
            loger.error("要删除的菜单Id数组为空");
        }
    }
    
    /**
     * Looks up existing "do" records for this menu on menuAuthUrl with the given source type and
     * returns the first one's id, or null when there are none.
     */
    private static String getMenuAuthConfigId(String menuId, String sourceType)
    {
        List lstAllAuth = ConfigAccess.getAlreadyUrlBySourceType(sourceType, "do", menuId, menuAuthUrl);
        if(lstAllAuth != null && !lstAllAuth.isEmpty())
        {
            AuthURI authURI = (AuthURI) lstAllAuth.get(0);
            return authURI.getId();
        }
        return null;
    }
}
