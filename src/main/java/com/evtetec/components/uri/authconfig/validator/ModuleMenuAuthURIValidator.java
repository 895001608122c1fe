/*
 * Manages security configuration records for module menus (source type "MM") and decides whether
 * the current user may view a module menu. validatorAuth lets system administrators through at
 * once. Otherwise hasViewAuthByMenuId reads the module root ids from TSR_HORIZON_Module_Design,
 * walks up from the menu's parent to a root, and gathers the business ids the user's
 * Authentication grants view rights for along the way. The menu passes only if its own id is among
 * them. addAuth builds one view record per menu in a Menu array and hands them to ConfigAccess.
 * delAuth appends delete rows under the shared SQL key in mapSqlParameters, and updateAuth only
 * logs. Each record's URL depends on the menu's urltype: the default view page, the default form
 * page, or the link itself.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.authority.authentication.Authentication;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.components.uri.authconfig.ConfigAccess;
import com.evtetec.db.Access;
import com.evtetec.module.AuthURI;
import com.evtetec.module.Menu;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <p>Title: ModuleMenuAuthURIValidator.java</p>
 * <p>Description:模块菜单的安全设置验证 </p>
 */
public class ModuleMenuAuthURIValidator extends AbstractAuthURIValidator
{
    
    private static Logger loger = Logger.getLogger(ModuleMenuAuthURIValidator.class);
    
    /**
     * Same text as the delete key used by MenuViewAuthURIValidator. Because deletes here append
     * rather than overwrite, rows from both can share one entry in a single map.
     */
    private String SQL_DELETE_AUTHURL = "DELETE FROM TP_HORIZON_url WHERE ID=?";
    
    /**
     * Target of "view" menus; the menu's link value becomes the menuId query parameter rather than
     * a path.
     */
    private static String MENU_VIEW_URL = "/horizon/formview/view/view.default.jsp";
    
    /**
     * Target for every urltype other than "view" or "url"; again the link value becomes menuId.
     */
    private static String MENU_FORM_URL = "/horizon/formview/form/form.default.jsp";
    
    //格式化URL时要从链接中去除的字符串
    private static String MENU_LINK_FILTER     = "amp;";

    //关联应用路径的占位符，格式化URL时从链接中去除
    private static String MENU_LINK_APP        = "|apppath|";
    
    /**
     * 菜单授权的验证首先验证该用户拥有超级管理员的权限，那么就会有该菜单的浏览权限
     * 若没有的话则获取该菜单的所有根节点，然后从该根节点中取得实际的所有树形权限的ids进行匹配验证
     */
    @Override
    protected boolean validatorAuth(HttpServletRequest request, AuthURI authURI)
    {
        //拥有管理员权限直接通过验证
        HttpSession session = request.getSession();
        // The administrator check comes first, so administrators pass even when the record has no
        // source id.
        boolean adminAuth = AuthenticationUtil.validateUserRole(SessionUtil.getUserId(session), "SYSTEM_ADMINISTRATOR");
        if(adminAuth)
        {
            return true;
        }
        // An empty source id is logged and denied.
        String menuId = authURI.getSourceId();
        //得到当前菜单节点对应的权限树设定的根节点
        if(StringUtil.hasValue(menuId))
        {
            Authentication auth = AuthenticationUtil.getAuthentication(request);
            return hasViewAuthByMenuId(menuId, auth);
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
        return "MM";
    }
    
    /*************************************资源与安全管理接口信息处理-添加、修改、删除*************************************/
    /**
     * 功能描述: 菜单添加的安全设置处理
     *
     * @param obj 菜单数组
     * @param mapSqlParameters
     */
    @Override
    protected void addAuth(Object obj, LinkedHashMap mapSqlParameters)
    {
        // obj must be a Menu array; a single Menu would fail this cast. An empty or null array
        // adds nothing and is only logged.
        Menu[] menus = (Menu[]) obj;
        if(menus != null && menus.length != 0)
        {
            // Records line up by index with the menus, one view record each.
            AuthURI[] authrs = new AuthURI[menus.length];
            for(int i = 0; i < menus.length; i++)
            {
                Menu menu = menus[i];
                authrs[i] = getAuthURIByMenu(menu);
            }
            ConfigAccess ca = new ConfigAccess();
            ca.setAuthConditions(authrs, mapSqlParameters);
        }
        else
        {
            loger.error("未获得到增加的菜单信息");
        }
    }
    
    /**
     * 功能描述: 菜单删除的对应的安全配置处理
     *
     * @param bizIds 根据菜单Id数组进行安全配置的管理,一般不会为空
     * @param mapSqlParameters
     */
    @Override
    protected void delAuth(String[] bizIds, LinkedHashMap mapSqlParameters)
    {
        if(bizIds == null || bizIds.length == 0)
        {
            loger.error("要删除的菜单Id数组为空");
            return;
        }
        deleteAuthURIbyMenuDel(bizIds, mapSqlParameters);
    }
    
    @Override
    protected void updateAuth(Object obj, LinkedHashMap mapSqlParameters)
    {
        // Updates change no records; callers that need new settings must delete and add.
        loger.error("此类还没有实现更新操作");
    }
    
    /*******************************安全设置处理********************************/
    
    private void deleteAuthURIbyMenuDel(String[] menuIds, LinkedHashMap mapSqlParameters)
    {
        List lstMenuCoditions = new ArrayList();
        //菜单Id与对应的菜单信息
        for(int i = 0; i < menuIds.length; i++)
        {
            String menuId = menuIds[i];
            MenuAccess ma = new MenuAccess();
            Menu menu = (Menu) ma.getResource(menuId);
            // urltype must be non-null, compared case-insensitively. "view" and "url" have their
            // own branches and anything else falls to the form page.
            String urlType = menu.getUrltype();
            String url = "";
            if(urlType.equalsIgnoreCase("view"))
            {
                // For example, link "abc" gives
                // "/horizon/formview/view/view.default.jsp?menuId=abc", rebuilt the same way as in
                // getAuthURIByMenu so the lookup finds the stored record.
                url = MENU_VIEW_URL + "?menuId=" + menu.getLink();
            }
            else if(urlType.equalsIgnoreCase("url"))
            {
                url = menu.getLink() == null ? "" : menu.getLink();//安全配置需要关联到菜单数据
            }
            else
            {
                url = MENU_FORM_URL + "?menuId=" + menu.getLink();
            }
            //先去除链接中的特殊字符串，再查找对应的安全配置
            url = url.replaceAll(MENU_LINK_FILTER, "");
            url = url.replace(MENU_LINK_APP, "");
            // Looks up with source type "MM", the value getAuthURIByMenu writes on new records.
            String configMenuId = AuthURIHelp.getAuthConfigIdByURL(url, getSourceType(), menuId);
            if(StringUtil.hasValue(configMenuId))
            {
                List lstParam = new ArrayList();
                lstParam.add(configMenuId);
                lstMenuCoditions.add(lstParam);
            }
            else
            {
                loger.error("未获得到要删除的安全设置Id,不需要删除对应的数据。对应的菜单名称为：" + menu.getMenuName());
            }
        }
        if(lstMenuCoditions != null && !lstMenuCoditions.isEmpty())
        {
            // Keeps rows queued earlier under the same key. If the map holds [[id1]] and this call
            // finds id2 and id3, the entry becomes [[id1],[id2],[id3]].
            Object objPrevious = mapSqlParameters.get(SQL_DELETE_AUTHURL);
            if(objPrevious == null)
            {
                mapSqlParameters.put(SQL_DELETE_AUTHURL, lstMenuCoditions);
            }
            else
            {
                List lstPrevious = (List) mapSqlParameters.get(SQL_DELETE_AUTHURL);
                lstPrevious.addAll(lstMenuCoditions);
                mapSqlParameters.put(SQL_DELETE_AUTHURL, lstPrevious);
            }
            
        }
    }
    
    private AuthURI getAuthURIByMenu(Menu menu)
    {
        String menuId = menu.getId();
        AuthURI addMenu = new AuthURI();
        addMenu.setId(Access.getUUID());
        addMenu.setAuthTitle("模块菜单(" + menu.getMenuName() + ")浏览");
        
        String urlType = menu.getUrltype();
        String link = "";
        // For view and form menus the single parameter menuId=link is known up front; url menus
        // get their parameters parsed from the link below.
        Map map = new HashMap();
        if(urlType.equalsIgnoreCase("view"))
        {
            link = MENU_VIEW_URL + "?menuId=" + menu.getLink();
            map.put("menuId", menu.getLink());
        }
        else if(urlType.equalsIgnoreCase("url"))
        {
            link = menu.getLink();
        }
        else
        {
            link = MENU_FORM_URL + "?menuId=" + menu.getLink();
            map.put("menuId", menu.getLink());
        }
        
        String menuUrl = "";
        String paraNames = "";
        String paraValues = "";
        //如果连接不为空则组装
        if(StringUtil.hasValue(link))
        {
            //处理URL中的有用参数
            //先去除链接中的特殊字符串，再解析URL中的参数
            link = link.replaceAll(MENU_LINK_FILTER, "");
            link = link.replace(MENU_LINK_APP, "");
            menuUrl = AuthURIHelp.getConfigAuthURLNoParam(link);
            
            //url类型的菜单从链接中解析参数
            if(urlType.equalsIgnoreCase("url"))
            {
                // Replaces the prefilled map, so url menus carry only the parameters found in
                // their link.
                map = AuthURIHelp.getConfigParamAndValuesByURL(link);
            }
            // Names and values become parallel comma lists. A view menu with link "abc" gets names
            // "menuId" and values "abc".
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
        if(StringUtil.hasValue(paraNames))
        {
            addMenu.setParamNames(paraNames);
        }
        if(StringUtil.hasValue(paraValues))
        {
            addMenu.setParamValues(paraValues);
        }
        addMenu.setSourceId(menuId);
        addMenu.setSourceType(this.getSourceType());
        addMenu.setResourceCode("VIEW");
        addMenu.setResgroupCode("MODULEOPERRES");
        //通过URL判断是否是form还是do
        String authType = AuthURIHelp.getConfigAuthTypeByURL(menuUrl);
        addMenu.setAuthType(authType);
        addMenu.setCreateTime(DateUtil.getNow());
        addMenu.setFormActive("0");
        addMenu.setActive("1");
        addMenu.setAuthComments("模块菜单浏览界面的设置");
        return addMenu;
    }
    

    /**
     * 菜单检测核心功能
     * @param menuId 菜单Id
     * @param auth 权限对象
     * @return 是否有该菜单的浏览权限
     */
    private boolean hasViewAuthByMenuId(String menuId, Authentication auth)
    {
        //取得模块导航根节点
        String sql = "select typeid from TSR_HORIZON_Module_Design t where t.app_type='TS_HORIZON_MENU'";
        // Each row is a list whose first column is a root type id; the ids become map keys, and
        // the values are unused.
        List lstAllRoot = Access.getMultiList(sql, null);
        Map map = new HashMap();//所有根节点
        if(lstAllRoot != null && !lstAllRoot.isEmpty())
        {
            for(int i = 0; i < lstAllRoot.size(); i++)
            {
                List lst = (List) lstAllRoot.get(i);
                String mRootId = (String) lst.get(0);
                map.put(mRootId, "");
            }
        }
        //父节点不是根节点时，需要向上递归查找
        MenuAccess ma = new MenuAccess();
        Menu menu = (Menu) ma.getResource(menuId);
        String parentId = menu.getParentId();
        String parentRootId = "";
        List lstAllAuth = new ArrayList();//有浏览权限的菜单Id
        // If the direct parent is a root, only that root's view list is gathered; otherwise
        // getLastParentId climbs upward.
        if(map != null && !map.isEmpty() && map.containsKey(parentId))
        {
            parentRootId = parentId;
            List listAuth = auth.getModuleViewList(parentId);//该用户有权限的所有菜单节点
            recursionListAuth(listAuth, lstAllAuth);
        }
        else
        {
            List lstRootId = new ArrayList();
            getLastParentId(parentId, map, ma, lstRootId, lstAllAuth, auth);
            // getLastParentId returns normally only after adding one root id, so exactly one entry
            // is present here.
            parentRootId = (String) lstRootId.get(0);
        }
        
        if(!StringUtil.hasValue(parentRootId))
        {
            loger.error("未获得该菜单的根菜单信息");
            return false;
        }
        else
        {
            if(lstAllAuth != null && !lstAllAuth.isEmpty())
            {
                // Access needs the menu's own id among the gathered business ids. For example, [A,
                // M] grants M and [A, B] denies it.
                if(lstAllAuth.contains(menuId))
                {
                    return true;
                }
                else
                {
                    loger.error("该用户对该导航菜单没有浏览的权限");
                    return false;
                }
                
            }
            else
            {
                loger.error("该用户对所有的导航菜单都没有浏览权限");
                return false;
            }
        }
    }
    
    /**
     * Climbs one level per call and gathers the view list of the grandparent before testing it as
     * a root, so the root's list is included. For menu M with parent P, grandparent Q and root R:
     * the call for P gathers Q's list, and the call for Q gathers R's list and records R. P's own
     * list is never requested.
     */
    private void getLastParentId(String parentId, Map map, MenuAccess ma, List lstRootId, List lstAllAuth,
            Authentication auth)
    {
        Menu menuParent = (Menu) ma.getResource(parentId);
        String subParentId = menuParent.getParentId();
        
        List listAuth = auth.getModuleViewList(subParentId);//该用户有权限的所有菜单节点
        recursionListAuth(listAuth, lstAllAuth);
        
        if(map.containsKey(subParentId))
        {
            lstRootId.add(subParentId);
            return;
        }
        getLastParentId(subParentId, map, ma, lstRootId, lstAllAuth, auth);
    }
    
    /**
     * 
     * <p>将有权限的菜单节点的业务Id加入集合
     * @param listAuth 有权限的菜单节点
     * @param lstAllAuth 有浏览权限的菜单Id集合
     */
    protected void recursionListAuth(List listAuth, List lstAllAuth)
    {
        // Not recursive: it copies each AuthResource's business id into lstAllAuth, keeps
        // duplicates, and adds nothing for a null or empty list.
        if(listAuth != null && !listAuth.isEmpty())
        {
            for(int j = 0; j < listAuth.size(); j++)
            {
                AuthResource resmenu = (AuthResource) listAuth.get(j);
                lstAllAuth.add(resmenu.getBizId());
            }
        }
    }
    
}
