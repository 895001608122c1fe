/*
 * Builds the permission-grant trees that a role-authorization screen shows, and returns each one
 * as JSON from AuthTree.genTreeJson. Each public builder first resets the per-thread grant caches
 * on PermissionResource. It then loads the current user's grant list for a resource group code and
 * looks up that group's id. Next it builds an AuthTreeItem hierarchy in which every grantable
 * node's id is the compound "bizId~resId~resGroupId~resCode~groupCode" and its attributes come
 * from PermissionResource. Organization, workgroup and menu trees come from prebuilt Node trees.
 * Role, flow and module trees come from dictionary entries and SQL rows.
 */
package com.evtetec.permission.tree;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.dict.DictUtil;
import com.evtetec.module.Dict;
import com.evtetec.module.ResourceGroup;
import com.evtetec.module.WorkGroup;
import com.evtetec.organization.orginterface.OrgInterfaceTools;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.organization.orginterface.OrganizationCommonSelectInterface;
import com.evtetec.permission.validate.ResValidateImpl;
import com.evtetec.permission.validate.ResValidateInteface;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.HtmlUtils;

/**
 * 授权树工具类，生成各种授权类型树json
 */
public class AuthTreeUtil {

    /**
     * Dictionary code whose lower entries are the role categories that bulidRoleTree lists, one
     * container node per category.
     */
    public static String ROLE_DICT = "roleType";
    public static String treeName = "authtree";
    /**
     * Obtained once when the class loads and shared by bulidRoleTree and getGroupTree across all
     * calls.
     */
    static final OrganizationCommonSelectInterface orgSelectInterface = OrganizationCommonFactory.getOrgSelectInstance();
    /**
     * These four lists are shared static state read by bulidTreeByNode through its type argument:
     * 0 reads grantOrg, 1 grantWorkGroup, 2 grantUserMenu and 3 grantAdminMenu. Each list must be
     * assigned before bulidTreeByNode runs with the matching type. getOrgAuthTree and
     * getMenuAuthTree, which assign and read them, are synchronized, so one build never reads the
     * lists of another user's build.
     */
    private static List grantOrg;
    private static List grantWorkGroup;
    private static List grantUserMenu;
    private static List grantAdminMenu;

    /**
     * 生成组织机构授权树
     *
     * @param request
     * @param roleId
     * @return
     */
    public static synchronized String getOrgAuthTree(HttpServletRequest request, String roleId, String resId, String resCode) {
        // The tenant code picks the database that every query and lookup in this build goes to.
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        String userId = SessionUtil.getUserId(request.getSession());
        // Both grant caches of this thread on PermissionResource are replaced with empty ones at
        // the start of every tree build, so each build begins with no entries.
        PermissionResource.allAuthResMap.set(new LinkedHashMap());
        PermissionResource.allParentAuthResMap.set(new LinkedHashMap());
        ResourceGroup resourceGroup = null;
        String resGroupId = null;
        // Attributes are comma-separated key:value text; authnode:false marks grouping nodes,
        // while grantable leaves get the attribute string from PermissionResource.
        AuthTreeItem root = new AuthTreeItem("root_node_id", "组织机构");
        root.setAttr("open:true,authnode:false");
        //组织机构权限
        grantOrg = PermissionResource.getResGrantBizList(userId, "ORGOPER", dbIdentifier);
        AuthTreeItem deptRoot = new AuthTreeItem("dept", "部门");
        deptRoot.setAttr("authnode:false");
        Tree deptTree = MemoryTree.getInstance().getDeptTree(dbIdentifier);
        Node deptRootNode = deptTree.getNode("root_node_id");
        resourceGroup = PermissionResource.getResourceByCode("ORGOPER",dbIdentifier);
        resGroupId = resourceGroup.getId();
        // The same item is passed as both the whole tree and the attach point, so duplicate
        // lookups by compound id search everything built under deptRoot so far.
        bulidTreeByNode(userId, deptRoot, deptRoot,  deptRootNode.getChildren(),0,roleId, resId, resCode, resGroupId, "ORGOPER", dbIdentifier);
        root.addSubNode(deptRoot);
        //用户组权限
        grantWorkGroup = PermissionResource.getResGrantBizList(userId, "WORKGROUPOPER", dbIdentifier);
        AuthTreeItem groupRoot = new AuthTreeItem("workgroup", "群组");
        groupRoot.setAttr("authnode:false");
        // Unlike departments, the group tree is rebuilt from all groups on each call rather than
        // read from MemoryTree.
        Tree groupTree = getGroupTree(dbIdentifier);
        Node groupRootNode = groupTree.getNode("root_node_id");
        resourceGroup = PermissionResource.getResourceByCode("WORKGROUPOPER",dbIdentifier);
        resGroupId = resourceGroup.getId();
        bulidTreeByNode(userId, groupRoot,groupRoot, groupRootNode.getChildren(),1,roleId, resId, resCode, resGroupId, "WORKGROUPOPER", dbIdentifier);
        root.addSubNode(groupRoot);
        //角色
        AuthTreeItem roleRoot  = new AuthTreeItem("role","角色");
        roleRoot.setAttr("authnode:false");
        resourceGroup = PermissionResource.getResourceByCode("ROLEOPER",dbIdentifier);
        resGroupId = resourceGroup.getId();
        // Roles are not a Node tree; bulidRoleTree groups them under role-category dictionary
        // entries instead.
        bulidRoleTree(userId,roleRoot,roleId, resId, resCode, resGroupId, "ROLEOPER", dbIdentifier);
        root.addSubNode(roleRoot);
        //生成json
        return AuthTree.genTreeJson(root);
    }

    public static synchronized String getMenuAuthTree(HttpServletRequest request, String menuType, String roleId, String resId, String resCode) {
        MenuAccess menuAccess = (MenuAccess) ResourceFactory.getNewInstance(request, MenuAccess.class);
        // The menu tree is chosen by menuType alone; the root node's id becomes the JSON root id.
        Tree tree = menuAccess.getMenuTreeByType(menuType, null);
        String userId = SessionUtil.getUserId(request.getSession());
        String rootId = tree.getRootNode().getId();
        // Only "user" gets the application-menu label; every other value, including "admin", gets
        // the management-menu label.
        String rootName = (menuType.equals("user")) ? "应用菜单" : "管理菜单";
        Node node = tree.getNode("root_node_id");
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        AuthTreeItem root = new AuthTreeItem(rootId, rootName);
        root.setAttr("open:true,authnode:false");
        PermissionResource.allAuthResMap.set(new LinkedHashMap());
        PermissionResource.allParentAuthResMap.set(new LinkedHashMap());
        ResourceGroup resourceGroup = null;
        String resGroupId = null;

        // A menuType other than "user" or "admin" adds no children, so the JSON holds only the
        // root node.
        if (menuType.equals("user")) {   //应用菜单
            grantUserMenu = PermissionResource.getResGrantBizList(userId, "USERMENUOPER", dbIdentifier);
            resourceGroup = PermissionResource.getResourceByCode("USERMENUOPER",dbIdentifier);
            resGroupId = resourceGroup.getId();
            bulidTreeByNode(userId, root,root, node.getChildren(),2,roleId, resId, resCode, resGroupId, "USERMENUOPER", dbIdentifier);
        } else if (menuType.equals("admin")) {  //管理菜单
            grantAdminMenu = PermissionResource.getResGrantBizList(userId, "ADMINMENUOPER", dbIdentifier);
            resourceGroup = PermissionResource.getResourceByCode("ADMINMENUOPER",dbIdentifier);
            resGroupId = resourceGroup.getId();
            bulidTreeByNode(userId, root,root, node.getChildren(),3,roleId, resId, resCode, resGroupId, "ADMINMENUOPER", dbIdentifier);
        }
        return AuthTree.genTreeJson(root);
    }

    /**
     * Not synchronized: the grant list is local here, so no shared static list is touched.
     */
    public static String getFlowAuthTree(HttpServletRequest request,String roleId, String resId, String resCode){
        String userId = SessionUtil.getUserId(request.getSession());
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        String tablename = getFlowTableName();
        List grantFlow = PermissionResource.getResGrantBizList(userId, "FLOWOPER", dbIdentifier);
        // The correlated subquery keeps only the highest VERSION row of each flowid, and ordering
        // by typename keeps flows of one type together.
        String sql = "select t.flowid, t.flowname, t.typename, t.type " +
                "from " + tablename + " t " +
                "where VERSION = (SELECT MAX(VERSION) FROM "+tablename+" where flowid=t.flowid) " +
                "order by t.typename";
        List list = Access.getMultiMap(sql, null, dbIdentifier);
        PermissionResource.allAuthResMap.set(new LinkedHashMap());
        PermissionResource.allParentAuthResMap.set(new LinkedHashMap());
        ResourceGroup resourceGroup = PermissionResource.getResourceByCode("FLOWOPER", dbIdentifier);
        String resGroupId = resourceGroup.getId();
        AuthTreeItem root = new AuthTreeItem("flowAuth", "流程");
        root.setAttr("open:true,authnode:false");
        // Each row yields one flow leaf under a type node that is created the first time its
        // typeid appears.
        if(list != null && !list.isEmpty()){
            for(Object aList : list){
                Map map = (Map) aList;
                String flowId = (String) map.get("flowid");
                String flowName = (String) map.get("flowname");
                String typeName = (String) map.get("typename");
                String typeid = (String) map.get("type");
                AuthTreeItem flowType = null ;
                // Null or blank types share one "notype" bucket; two untyped flows both land under
                // the same 未分类 node.
                if(typeid == null || typeid.trim().equals("") ){
                    typeName = "未分类";
                    typeid = "notype";
                }
                // Reusing an existing type node keeps each typeid to one child of root.
                if(AuthTreeItem.isContainItem(root,typeid)){
                    flowType = AuthTreeItem.getItem(root,typeid);
                }else{
                    flowType = new AuthTreeItem(typeid,typeName) ;
                    flowType.setAttr("authnode:false");
                    root.addSubNode(flowType);
                }
                // The attributes must be computed from the bare flow id, before the next line
                // rewrites it; e.g. "F1" with resId "R", group "G" and code "VISIT" becomes
                // "F1~R~G~VISIT~FLOWOPER".
                String attr = PermissionResource.genResAuthStrByGrant(flowId, roleId, resId, resCode, resGroupId,"FLOWOPER", grantFlow,dbIdentifier);
                flowId = flowId + "~" + resId + "~" + resGroupId + "~" + resCode + "~" + "FLOWOPER";
                // Each double quote gets a backslash before it, so a"b becomes a\"b in the node
                // name.
                flowName = flowName.replace("\"", "\\\"");
                AuthTreeItem flowItem = new AuthTreeItem(flowId , flowName);
                flowItem.setAttr(attr);
                flowType.addSubNode(flowItem);

            }
        }
        return AuthTree.genTreeJson(root);
    }

    /**
     * Lists every module row; for the VISIT code, modules in the user's grant list are also
     * expanded into menu, view and form subtrees.
     */
    public static String getModuleAuthTree(HttpServletRequest request,String roleId, String resId, String resCode){
        String userId = SessionUtil.getUserId(request.getSession());
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        PermissionResource.allAuthResMap.set(new LinkedHashMap());
        PermissionResource.allParentAuthResMap.set(new LinkedHashMap());
        AuthTreeItem root = new AuthTreeItem("moduleAuth", "模块");
        root.setAttr("open:true,authnode:false");
        String moduleSql = "select id ,app_name from ts_horizon_module";
        List list = Access.getMultiMap(moduleSql, null, dbIdentifier);
        if(list != null && !list.isEmpty()){
            // The grant list and resource group are fetched only when at least one module exists.
            List grantModule = PermissionResource.getResGrantBizList(userId, "MODULEOPER", dbIdentifier);
            ResourceGroup resourceGroup = PermissionResource.getResourceByCode("MODULEOPER",dbIdentifier);
            String resGroupId = resourceGroup.getId();
            for(Object aList : list){
                Map map = (Map) aList;
                String moduleId = (String) map.get("id");
                String appName = (String) map.get("app_name");
                String attr = "";
                // For VISIT a module is only a container; modules outside the grant list also get
                // nocheck:true and, at the check below, no subtree. Other codes make the module
                // itself a grantable leaf.
                if("VISIT".equals(resCode)){
                   attr =  "authnode:false";
                    if(!grantModule.contains(moduleId))
                        attr += ",nocheck:true";
                }
                else
                    attr = PermissionResource.genResAuthStrByGrant(moduleId, roleId, resId, resCode, resGroupId, "MODULEOPER", grantModule, dbIdentifier);
                String id = moduleId + "~" + resId + "~" + resGroupId + "~" + resCode + "~" + "MODULEOPER";
                AuthTreeItem moduleItem = new AuthTreeItem(id, appName);
                moduleItem.setAttr(attr);
                if("VISIT".equals(resCode) && grantModule.contains(moduleId)){
                    getModuleAuthSubTree(request,userId, moduleItem, moduleId, roleId, resId, resCode, dbIdentifier);
                }
                root.addSubNode(moduleItem);
            }
        }
        return AuthTree.genTreeJson(root);
    }

    /**
     *模块子授权树,包括模块菜单，视图、视图按钮、表单、表单按钮
     * @param userId
     * @param rootItem
     * @param moduleId
     * @param roleId
     * @param resId
     * @param resCode
     * @param dbIdentifier
     */
    public static void getModuleAuthSubTree(HttpServletRequest request, String userId,AuthTreeItem rootItem, String moduleId, String roleId, String resId, String resCode, String dbIdentifier){
        // Fills rootItem with three container nodes, menu, view and form, each built under its own
        // resource group code.
        ModulesAccess modulesAccess = (ModulesAccess) ResourceFactory.getNewInstance(request, ModulesAccess.class);
        ResValidateInteface validate = new ResValidateImpl();
        // One module-level GRANT check decides isGrant for every menu, view, form and button
        // below, instead of a per-item grant list.
        boolean isGrant = validate.validateBizAuth(userId,moduleId,"GRANT",dbIdentifier);
        ResourceGroup resourceGroup =  null;
        String resGroupId = null;
         //subItem 子节点
        AuthTreeItem menuItem = new AuthTreeItem(moduleId + "_menu", "菜单");
        menuItem.setAttr("authnode:false");
        resourceGroup = PermissionResource.getResourceByCode("MODULEMENU",dbIdentifier);
        resGroupId = resourceGroup.getId();
        List menuList = getModuleMenuList(moduleId,dbIdentifier);
        bulidModuleMenuTree(menuList,menuItem, roleId, resId, resCode, resGroupId, "MODULEMENU",isGrant, dbIdentifier);
        rootItem.addSubNode(menuItem);
        AuthTreeItem viewItem = new AuthTreeItem(moduleId + "_view", "视图");
        viewItem.setAttr("authnode:false");
        resourceGroup = PermissionResource.getResourceByCode("MODULEVIEW", dbIdentifier);
        resGroupId = resourceGroup.getId();
        List viewList = modulesAccess.getModulesViewList(moduleId);
        // Type 0 makes bulidModuleViewTree read view buttons under VIEWBUTTON; the form call below
        // passes 1 for FORMBUTTON.
        bulidModuleViewTree(viewItem,viewList,modulesAccess,0,roleId, resId, resCode, resGroupId, "MODULEVIEW",isGrant, dbIdentifier);
        rootItem.addSubNode(viewItem);
        AuthTreeItem formItem = new AuthTreeItem(moduleId + "_form", "表单");
        formItem.setAttr("authnode:false");
        resourceGroup = PermissionResource.getResourceByCode("MODULETABLE", dbIdentifier);
        resGroupId = resourceGroup.getId();
        List formList = modulesAccess.getModulesTabList(moduleId);
        bulidModuleViewTree(formItem,formList,modulesAccess,1,roleId, resId, resCode, resGroupId, "MODULETABLE",isGrant, dbIdentifier);
        rootItem.addSubNode(formItem);
    }

/***
 *  视图、表单按钮授权树
 * @param rootItem
 * @param viewList
 * @param modulesAccess
 * @param type  0视图，1表单
 * @param roleId
 * @param resId
 * @param resCode
 * @param resGroupId
 * @param resGroupCode
 * @param dbIdentifier
 */
    private static void bulidModuleViewTree(AuthTreeItem rootItem, List viewList, ModulesAccess modulesAccess, int type,String roleId,
                                                              String resId, String resCode, String resGroupId, String resGroupCode, boolean isGrant, String dbIdentifier){
        // Adds one grantable node per view or form row, each with its buttons as grantable
        // children under the button resource group.
        if(viewList == null || viewList.isEmpty())
               return;
        String btn_resGroupCode = "";
        switch(type){
            case 0:
                btn_resGroupCode = "VIEWBUTTON";
                break;
            case 1:
                btn_resGroupCode ="FORMBUTTON";
                break;
        }
        ResourceGroup resourceGroup  = PermissionResource.getResourceByCode(btn_resGroupCode,dbIdentifier);
        String btn_resGroupId = resourceGroup.getId();
        // Each row is a List with the id at index 0 and the name at index 1; button rows keep the
        // name at index 2.
        int n = viewList.size();
        for(int i=0;i<n;i++){
               List list = (List) viewList.get(i);
               String viewId = (String) list.get(0);
               String viewName = (String) list.get(1);
               List btnList = null;
                switch(type){
                    case 0:
                        btnList = modulesAccess.getViewButtonRes(viewId);
                        break;
                    case 1:
                        btnList = modulesAccess.getTabButtonRes(viewId);
                        break;
                    default:
                        btnList = new ArrayList();
                        break;
                }
                // Attributes are built from the bare view id before it is rewritten into the
                // compound id.
                String view_attr = "authnode:true,"+PermissionResource.genModuleResAuthStr(viewId,roleId,resId,resCode,resGroupId,resGroupCode,isGrant,dbIdentifier);
                viewId = viewId +"~"+resId +"~"+resGroupId+"~"+resCode+"~"+resGroupCode;
                AuthTreeItem viewItem = new AuthTreeItem(viewId,viewName);
                viewItem.setAttr(view_attr);
                if(btnList != null && !btnList.isEmpty()){
                    int len = btnList.size();
                    for(int j=0;j<len;j++){
                        List btnInfo = (List) btnList.get(j);
                        String btnId = (String) btnInfo.get(0);
                       String btnName = (String) btnInfo.get(2);
                        // Buttons use the button group id and code, not those of their parent
                        // view, in both the attributes and the compound id.
                        String btn_attr = "authnode:true,"+PermissionResource.genModuleResAuthStr(btnId,roleId,resId,resCode,btn_resGroupId,btn_resGroupCode,isGrant,dbIdentifier);
                        btnId = btnId +"~"+resId +"~"+btn_resGroupId+"~"+resCode+"~"+btn_resGroupCode;
                        AuthTreeItem btnItem = new AuthTreeItem(btnId , btnName);
                        btnItem.setAttr(btn_attr);
                        viewItem.addSubNode(btnItem);
                    }

                }
                rootItem.addSubNode(viewItem);
        }

    }

    /**
     *
     * @param rootItem  将顶级节点作为参数方面递归调用
     * @param resId
     * @param resCode
     * @param resGroupId
     * @param resGroupCode
     * @param dbIdentifier
     */
    private static void bulidModuleMenuTree(List menuList,AuthTreeItem rootItem,String roleId, String resId, String resCode, String resGroupId, String resGroupCode,boolean isGrant, String dbIdentifier){
             // Rows are [id, name, parent_id] by position. Each row becomes a node, and its
             // children are queried and built recursively before it is attached. The recursion
             // ends only when a menu has no child rows.
             if(menuList == null || menuList.isEmpty() )
                 return ;
            int len = menuList.size();
            for(int i=0;i<len;i++){
                List menu = (List) menuList.get(i);
               String menuId = (String) menu.get(0);
               String menuName = (String) menu.get(1);
                String parentId = (String) menu.get(2);
                String id = menuId ;
                String attr = "";
                // Top-level menus (parent "root") keep their bare id and are containers; deeper
                // menus get the compound id and grantable attributes.
                if(!"root".equals(parentId)){
                     id = menuId +"~"+resId +"~"+resGroupId+"~"+resCode+"~"+resGroupCode;
                     attr = "authnode:true,"+PermissionResource.genModuleResAuthStr(menuId,roleId,resId,resCode,resGroupId,resGroupCode,isGrant,dbIdentifier);
                }else{
                     attr = "authnode:false,";
                }
               AuthTreeItem item  = new AuthTreeItem(id,menuName);
               item.setAttr(attr);
                List childrenList = getChildrenMenu(menuId,dbIdentifier);
                bulidModuleMenuTree(childrenList,item,roleId,resId, resCode, resGroupId, resGroupCode,isGrant,dbIdentifier);
                rootItem.addSubNode(item);
            }
    }


    /**
     * The grant list is loaded under resGroupCode, which getOrgAuthTree passes as "ROLEOPER".
     */
    private static void bulidRoleTree(String userId,AuthTreeItem rootItem,String roleId,String resId, String resCode, String resGroupId, String resGroupCode, String dbIdentifier){
        List grantRole = PermissionResource.getResGrantBizList(userId, resGroupCode, dbIdentifier);
        List list = DictUtil.getLowerDictsByCode(ROLE_DICT);
        if(list == null || list.isEmpty() )
            return ;
        int typeLen = list.size();
        for(int i =0;i<typeLen;i++){
            Dict dict = (Dict) list.get(i);
            List<Map> roleList = orgSelectInterface.getRolesByRoleClass(dict.getDictCode(),dbIdentifier);
            AuthTreeItem item = new AuthTreeItem(dict.getId(),dict.getDictName());
            // A category with no roles still appears, but with nocheck:true and no children.
            if(roleList == null || roleList.isEmpty()){
                item.setAttr("authnode:false,nocheck:true");
            }else{
                item.setAttr("authnode:false");
                int len = roleList.size();
                for(int j=0;j<len;j++){
                    Map role = roleList.get(j);
                    String id = (String) role.get("id");
                    String roleName = (String) role.get("roleName");
                     String attr = PermissionResource.genResAuthStrByGrant(id, roleId, resId, resCode, resGroupId,resGroupCode, grantRole,dbIdentifier);
                     id = id +"~"+resId +"~"+resGroupId+"~"+resCode+"~"+resGroupCode;
                     AuthTreeItem roleItem = new AuthTreeItem(id,roleName);
                     roleItem.setAttr(attr);
                     item.addSubNode(roleItem);
                }
            }
            rootItem.addSubNode(item);
        }
    }

    //根据菜单ID获得子菜单
    private static List getChildrenMenu(String parentId, String dbIdentifier) {
        // Children come back ordered by order_no ascending, which fixes their order in the tree.
        String sql = "select id,menu_name,parent_id from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
        List param = new ArrayList();
        param.add(parentId);
        return Access.getMultiList(sql, param,dbIdentifier);
    }

    /**
     * Depth-first walk of Node children. Each node gets a compound id and grant attributes from
     * the list chosen by type. Its subtree is built into it before it is added to rootItem.
     */
    private static void bulidTreeByNode(String userId,AuthTreeItem tree,AuthTreeItem rootItem,List<Node> nodes,int type,
                                                  String roleId, String resId, String resCode, String resGroupId, String resGroupCode, String dbidentifier){

        for(Node node:nodes){
            String nodeId = node.getId();
            // Node names are HTML-escaped, while flow names are only quote-escaped.
            String nodeName = HtmlUtils.htmlEscape(node.getNodeName());
            // A node whose parent is null or "root" is skipped together with its whole subtree,
            // since the recursion below is never reached for it.
            if(node.getParentId() == null || node.getParentId().equals("root"))continue;
            String id = nodeId +"~"+resId +"~"+resGroupId+"~"+resCode+"~"+resGroupCode;
            // A compound id already present anywhere under tree is skipped, so a node reachable
            // twice appears only once.
            if(AuthTreeItem.isContainItem(tree,id))continue;
            String attr = "";
            switch(type){
               case 0:
                attr = PermissionResource.genResAuthStrByGrant(nodeId, roleId, resId, resCode, resGroupId,resGroupCode, grantOrg,dbidentifier);
                   break;
                   case 1:
                       attr = PermissionResource.genResAuthStrByGrant(nodeId, roleId, resId, resCode, resGroupId,resGroupCode, grantWorkGroup,dbidentifier);
                       break;
                   case 2:
                       attr =  PermissionResource.genResAuthStrByGrant(nodeId, roleId, resId, resCode, resGroupId,resGroupCode, grantUserMenu,dbidentifier);
                       break;
                   case 3:
                       attr = PermissionResource.genResAuthStrByGrant(nodeId, roleId, resId, resCode, resGroupId,resGroupCode, grantAdminMenu,dbidentifier);
                       break;
                   case 4:
                       List grantModuleMenu = PermissionResource.getResGrantBizList(userId,"MODULEMENU", dbidentifier);
                       attr = PermissionResource.genResAuthStrByGrant(nodeId, roleId, resId, resCode, resGroupId,resGroupCode, grantModuleMenu, dbidentifier);
                       break;
            }
            AuthTreeItem item = new AuthTreeItem(id, nodeName);
            item.setAttr(attr);
            if(item.getParentItem() != null){
                String parentId = node.getParentId() +"~"+resId +"~"+resGroupId+"~"+resCode+"~"+resGroupCode;
                  AuthTreeItem parentItem = AuthTreeItem.getItem(tree,parentId);
                  parentItem.addSubNode(item);
            }
            // Children attach to item before item attaches to rootItem, so the duplicate check
            // above searches only nodes already placed under tree.
            bulidTreeByNode(userId,tree,item,node.getChildren(),type,roleId, resId, resCode, resGroupId, resGroupCode, dbidentifier);
            rootItem.addSubNode(item);
        }
    }

    /**
     *  查询模块菜单
     * @param moduleId
     * @param dbIdentifier
     * @return
     */
    private static List getModuleMenuList(String moduleId, String dbIdentifier){
         // Joins modules to their design links of type TS_HORIZON_MENU and then to the linked
         // menus; the first three columns are read by position in bulidModuleMenuTree.
         String sql = "SELECT M.ID ,M.MENU_NAME,M.parent_id,APP_.APP_NAME, APP_.ID AS APPID FROM TS_HORIZON_Module APP_ "+
             "INNER JOIN TSR_HORIZON_Module_Design APP_R ON APP_.ID=APP_R.APPID INNER JOIN TS_HORIZON_Menu M ON APP_R.TYPEID=M.ID "+
             "WHERE APP_R.APP_TYPE='TS_HORIZON_MENU' and APP_.ID=?";
        List lstCondition = new ArrayList(1);
        lstCondition.add(moduleId);
        return Access.getMultiList(sql, lstCondition,dbIdentifier);
    }

    private static Tree getGroupTree(String dbIdentifier){
        // Group maps are converted to WorkGroup objects so TreeFactory can build a tree rooted at
        // "root_node_id".
        List groupList = OrgInterfaceTools.mapListToObjectList(orgSelectInterface.getAllGroups(dbIdentifier), WorkGroup.class);
        String rootId = "root_node_id";
        return TreeFactory.buildTree(groupList, rootId);
    }

    /**
     * Returns tw_hz_flow_def when the EngineInfo Version is "v7" in any letter case; a missing or
     * empty EngineInfo, or any other version, keeps tw_horizon_flow_def.
     */
    public static String getFlowTableName(){
        String tablename = "tw_horizon_flow_def";
        Map<String, String> engineInfoMap = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("EngineInfo");
        if(engineInfoMap != null && engineInfoMap.size() > 0){
            String version = engineInfoMap.get("Version");
            if("v7".equalsIgnoreCase(version)){
                tablename = "tw_hz_flow_def";
            }
        }
        return tablename;
    }
}
