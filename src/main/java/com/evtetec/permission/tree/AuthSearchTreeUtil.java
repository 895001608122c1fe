/*
 * Builds the permission-assignment trees for the current tenant and returns each one as XML: the
 * tenant, the organization (departments, groups and roles), user or admin menus, flows, and
 * modules with their menus, views, forms and buttons. Each public builder reads the tenant code
 * from the context. It then assembles an AuthTreeItem hierarchy from in-memory trees, the org
 * select interface, the dictionary or direct SQL through Access, and passes the root to
 * AuthTree.genTreeXml. Private helpers walk source nodes or query child menus recursively and
 * attach items with addSubNode. Selectable business items carry the raw attribute isBiz='1', while
 * grouping nodes do not.
 */
package com.evtetec.permission.tree;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.dict.DictUtil;
import com.evtetec.module.Dict;
import com.evtetec.module.WorkGroup;
import com.evtetec.organization.orginterface.OrgInterfaceTools;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.organization.orginterface.OrganizationCommonSelectInterface;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 树类
 *
 */
public class AuthSearchTreeUtil
{

    /**
     * Matches the literal root id that getOrgAuthTree, getMenuAuthTree and getGroupTree use to
     * find the top node of each source tree.
     */
    public static String ROOT_DEPT_ID = "root_node_id";
    /**
     * Dictionary code whose lower entries become the role-category nodes in bulidRoleTree.
     */
    public static String ROLE_DICT = "roleType";

    /**
     * 模块和菜单关系Map
     */
    public static Map module_menu_map = null;
    /**
     * Created once when the class loads, and shared by bulidRoleTree and getGroupTree for role and
     * group lookups.
     */
    final static OrganizationCommonSelectInterface org = OrganizationCommonFactory.getOrgSelectInstance();

    /**
     * 返回多租户
     */
    public static String getTenantAuthTree(HttpServletRequest request)
    {
        // 拼装xml结构字符串
        String tenantCode = ContextFactory.getContext().getTenantCode();
        // 多租户树
        Map<String, String> tenant = AuthTenantUtil.getTenantInfo(tenantCode);
        // Fixed-id grouping node whose single child is the tenant item below.
        AuthTreeItem root = new AuthTreeItem("tenant", "应用空间");

        // getTenantInfo returns null for a blank or unmatched code, so the tenant must resolve
        // here or tenant.get fails. The item id is the tenant's id column, and its label is the
        // tenant code rather than the name.
        AuthTreeItem tenantItem = new AuthTreeItem(tenant.get("id"), tenant.get("tenant_code"));
        tenantItem.setAttr("isBiz='1'");
        root.addSubNode(tenantItem);

        return AuthTree.genTreeXml(root);
    }

    /**
     * 组织授权树
     *
     * @param request
     * @return
     */
    public static String getOrgAuthTree(HttpServletRequest request)
    {
        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        String treeImgPath = (String) request.getAttribute("treeImgPath");
        // 树名称
        String treeName = "orgtree";

        // 部门树
        Tree deptTree = MemoryTree.getInstance().getDeptTree(dbIdentifier);
        // The source tree's root supplies the XML root id and label. Its children come from the
        // node found by the literal root id, which must exist or getChildren fails.
        String rootId = deptTree.getRootNode().getId();
        String rootName = deptTree.getRootNode().getNodeName();
        Node node = deptTree.getNode("root_node_id");
        // 拼装xml结构字符串
        AuthTreeItem root = new AuthTreeItem(rootId, rootName);
        AuthTreeItem dept = new AuthTreeItem("dept", "部门");

        // dept serves both as the tree searched for duplicates and as the attach point, so each
        // department id appears once under it.
        bulidTreeByNode(dept, dept, node.getChildren(), 0, dbIdentifier);
        root.addSubNode(dept);

        // 群组
        Tree groupTree = getGroupTree(dbIdentifier);
        AuthTreeItem workgroup = new AuthTreeItem("workgroup", "群组");
        Node groupNode = groupTree.getNode("root_node_id");
        // Same traversal for groups with type 1. The group tree is rebuilt from the org interface
        // on every call.
        bulidTreeByNode(workgroup, workgroup, groupNode.getChildren(), 1, dbIdentifier);

        // 角色
        AuthTreeItem roleTree = new AuthTreeItem("role", "角色");
        // Fills the role node with one category per roleType dictionary entry and the matching
        // roles under each.
        bulidRoleTree(roleTree, dbIdentifier);

        // The root's children end up in the order department, group, role.
        root.addSubNode(workgroup);
        root.addSubNode(roleTree);

        return AuthTree.genTreeXml(root);
    }

    /**
     * 菜单授权树
     *
     * @param request
     * @param menuType 菜单类型：user/admin
     * @return
     */
    public static String getMenuAuthTree(HttpServletRequest request, String menuType)
    {
        String treeImgPath = (String) request.getAttribute("treeImgPath");
        MenuAccess menuAccess = (MenuAccess) ResourceFactory.getNewInstance(request, MenuAccess.class);

        // Loads the menu tree for the given type; its root node gives the XML root id and label.
        Tree tree = menuAccess.getMenuTreeByType(menuType, null);
        String rootId = tree.getRootNode().getId();
        String rootName = tree.getRootNode().getNodeName();
        // 菜单树
        Node node = tree.getNode("root_node_id");

        String dbIdentifier = ContextFactory.getContext().getTenantCode();
        // 拼装xml结构字符串
        AuthTreeItem root = new AuthTreeItem(rootId, rootName);
        // Only user and admin fill the tree. Any other menuType returns a root with no children,
        // and a null menuType throws here.
        if (menuType.equals("user"))
        {
            // 用户菜单
            String treeName = "umtree";
            root.setText(rootName);
            // Menu nodes attach directly under the root, not under a grouping node.
            bulidTreeByNode(root, root, node.getChildren(), 2, dbIdentifier);
        }
        else if (menuType.equals("admin"))
        {
            // 管理员菜单
            String treeName = "amtree";
            root.setText(rootName);
            bulidTreeByNode(root, root, node.getChildren(), 3, dbIdentifier);
        }
        return AuthTree.genTreeXml(root);
    }

    /**
     * 流程授权树
     *
     * @param request
     * @return
     */
    public static String getFlowAuthTree(HttpServletRequest request)
    {
        String treeImgPath = (String) request.getAttribute("treeImgPath");
        String treeName = "flowtree";
        ContextFactory.getContext().getTenantCode();
        String tablename = AuthTreeUtil.getFlowTableName();

        // The correlated subquery keeps, for each flowid, only the rows whose VERSION equals that
        // flow's highest VERSION, which gives one row per flow unless versions tie.
        String sql = "select * from " + tablename + " t where VERSION = (SELECT MAX(VERSION) FROM " + tablename + " where flowid=t.flowid)";
        List list = Access.getMultiMap(sql, null);
        AuthTreeItem root = new AuthTreeItem("flowAuth", "流程授权");
        // An empty result still yields valid XML containing just the flowAuth node.
        if (list == null || list.isEmpty())
        {
            return AuthTree.genTreeXml(root);
        }
        int n = list.size();
        for (int i = 0; i < n; i++)
        {
            Map map = (Map) list.get(i);
            String flowId = (String) map.get("flowid");
            String flowName = (String) map.get("flowname");
            String typeName = (String) map.get("typename");
            String typeid = (String) map.get("type");
            // Flows with a null or blank type are all collected under one shared notype category.
            if ((typeid == null) || (typeid.trim().equals("")))
            {
                typeName = "未分类";
                typeid = "notype";
            }

            AuthTreeItem flowType = null;
            // The first flow of a type creates its category node and later flows reuse it. For
            // example, rows (f1,A), (f2,A) and (f3,blank) give category A holding f1 and f2, and
            // category notype holding f3.
            if (AuthTreeItem.isContainItem(root, typeid))
            {
                flowType = AuthTreeItem.getItem(root, typeid);
            }
            else
            {
                flowType = new AuthTreeItem(typeid, typeName);
                root.addSubNode(flowType);
            }

            // Only the flow name is encoded; the type name is used as read.
            flowName = StringUtil.encode(flowName);

            AuthTreeItem flowItem = new AuthTreeItem(flowId, flowName);
            flowItem.setAttr("isBiz='1'");
            flowType.addSubNode(flowItem);
        }

        return AuthTree.genTreeXml(root);
    }

    /**
     * 模块授权树
     *
     * @param request
     * @return
     */
    public static String getModuleAuthTree(HttpServletRequest request)
    {
        String treeImgPath = (String) request.getAttribute("treeImgPath");
        // 树名称
        String treeName = "moduletree";
        String dbIdentifier = ContextFactory.getContext().getTenantCode();

        // 模块树
        String moduleSql = "select id ,app_name from ts_horizon_module";
        // Each row gives a module's id and app_name, and each module becomes a business item under
        // localhostModule.
        List list = Access.getMultiMap(moduleSql, null);
        AuthTreeItem root = new AuthTreeItem("moduleAuth", "模块授权");
        AuthTreeItem localhostModule = new AuthTreeItem("localhostModule", "模块列表");

        ModulesAccess modulesAccess = (ModulesAccess) ResourceFactory.getNewInstance(request, ModulesAccess.class);

        // With no modules, the empty localhostModule container is still added, so the tree always
        // has that level.
        if (list == null || list.isEmpty())
        {
            root.addSubNode(localhostModule);
            return AuthTree.genTreeXml(root);
        }

        int n = list.size();
        for (int i = 0; i < n; i++)
        {
            Map map = (Map) list.get(i);
            String moduleId = (String) map.get("id");
            String appName = (String) map.get("app_name");
            AuthTreeItem moduleItem = new AuthTreeItem(moduleId, appName);
            moduleItem.setAttr("isBiz='1'");

            // menu
            AuthTreeItem menuItem = new AuthTreeItem(moduleId + "_menu", "菜单");
            List menuList = getModuleMenuList(moduleId);
            // Top-level menus come from the module design join, and their descendants are then
            // fetched recursively by parent id.
            bulidModuleMenuTree(menuList, menuItem, dbIdentifier);

            // view
            AuthTreeItem viewItem = new AuthTreeItem(moduleId + "_view", "视图");
            List viewList = modulesAccess.getModulesViewList(moduleId);
            // Views (type 0) and forms (type 1) share one builder that differs only in which
            // button query it runs.
            bulidModuleViewTree(viewItem, viewList, modulesAccess, 0, dbIdentifier);

            // form
            AuthTreeItem formItem = new AuthTreeItem(moduleId + "_form", "表单");
            List formList = modulesAccess.getModulesTabList(moduleId);
            bulidModuleViewTree(formItem, formList, modulesAccess, 1, dbIdentifier);

            // Each module's children are ordered menu, view, form.
            moduleItem.addSubNode(menuItem);
            moduleItem.addSubNode(viewItem);
            moduleItem.addSubNode(formItem);
            localhostModule.addSubNode(moduleItem);
        }

        root.addSubNode(localhostModule);
        return AuthTree.genTreeXml(root);
    }

    /**
     * 构建视图/表单树
     *
     * @param rootItem
     * @param viewList
     * @param modulesAccess
     * @param type          （视图0、表单1）
     * @param dbIdentifier
     */
    private static void bulidModuleViewTree(AuthTreeItem rootItem, List viewList, ModulesAccess modulesAccess, int type, String dbIdentifier)
    {
        // A null or empty list leaves the container item without children.
        if (viewList == null || viewList.isEmpty())
        {
            return;
        }
        int n = viewList.size();
        for (int i = 0; i < n; i++)
        {
            // Each row is a positional list: index 0 is the id and index 1 the display name.
            List list = (List) viewList.get(i);
            String viewId = (String) list.get(0);
            String viewName = (String) list.get(1);
            String btnResType = "";
            String moduleResType = "";
            List btnList;
            // type picks the button source, and any other value gives no buttons.
            switch (type)
            {
                case 0:
                    btnList = modulesAccess.getViewButtonRes(viewId);
                    break;
                case 1:
                    btnList = modulesAccess.getTabButtonRes(viewId);
                    break;
                default:
                    btnList = new ArrayList<>();
                    break;
            }
            AuthTreeItem viewItem = new AuthTreeItem(viewId, viewName);
            viewItem.setAttr("isBiz='1'");
            if (btnList != null && !btnList.isEmpty())
            {
                int len = btnList.size();
                for (int j = 0; j < len; j++)
                {
                    // Button rows are positional too, but the label is read from index 2, not 1.
                    List btnInfo = (List) btnList.get(j);
                    String btnId = (String) btnInfo.get(0);
                    String btnName = (String) btnInfo.get(2);
                    AuthTreeItem btnItem = new AuthTreeItem(btnId, btnName);
                    btnItem.setAttr("isBiz='1'");

                    viewItem.addSubNode(btnItem);
                }
            }
            rootItem.addSubNode(viewItem);
        }
    }

    /**
     * 构建模块的菜单树
     *
     * @param menuList
     * @param rootItem
     * @param dbIdentifier
     */
    private static void bulidModuleMenuTree(List menuList, AuthTreeItem rootItem, String dbIdentifier)
    {

        // A null or empty list ends the recursion.
        if (menuList == null || menuList.isEmpty())
        {
            return;
        }

        int len = menuList.size();
        for (int i = 0; i < len; i++)
        {
            // Rows hold id, name and parent id in that order. The item is attached to rootItem
            // whatever the parent id says.
            List menu = (List) menuList.get(i);
            String menuId = (String) menu.get(0);
            String menuName = (String) menu.get(1);
            String parentId = (String) menu.get(2);

            AuthTreeItem item = new AuthTreeItem(menuId, menuName);
            item.setAttr("isBiz='1'");
            // 子节点菜单列表
            List childrenList = getChildrenMenu(menuId, dbIdentifier);
            bulidModuleMenuTree(childrenList, item, dbIdentifier);
            rootItem.addSubNode(item);
        }

    }

    /**
     * 构建角色树
     *
     * @param rootItem
     * @param dbIdentifier
     */
    private static void bulidRoleTree(AuthTreeItem rootItem, String dbIdentifier)
    {

        // All roles are loaded once and rescanned for every dictionary category.
        List<Map> roleList = org.getAllRoles(dbIdentifier);
        List list = DictUtil.getLowerDictsByCode(ROLE_DICT);
        // Without role categories nothing is added, even if roles exist.
        if (list == null || list.isEmpty())
        {
            return;
        }

        int typeLen = list.size();
        for (int i = 0; i < typeLen; i++)
        {
            Dict dict = (Dict) list.get(i);
            // The category node uses the dictionary entry's id, while roles are matched against
            // its code.
            AuthTreeItem item = new AuthTreeItem(dict.getId(), dict.getDictName());

            if (roleList != null && !roleList.isEmpty())
            {
                int len = roleList.size();
                for (int j = 0; j < len; j++)
                {
                    Map role = roleList.get(j);
                    String id = (String) role.get("id");
                    String roleName = (String) role.get("roleName");
                    String roleClass = (String) role.get("roleClass");
                    // A role lands under every category whose code equals its roleClass, and under
                    // none if no code matches. roleClass must be non-null because equals is called
                    // on it.
                    if (roleClass.equals(dict.getDictCode()))
                    {
                        AuthTreeItem roleItem = new AuthTreeItem(id, roleName);
                        roleItem.setAttr("isBiz='1'");
                        item.addSubNode(roleItem);
                    }
                }
            }
            rootItem.addSubNode(item);
        }
    }

    /**
     * 获取子节点列表
     *
     * @param parentId
     * @param dbIdentifier
     * @return
     */
    private static List getChildrenMenu(String parentId, String dbIdentifier)
    {

        // Returns the children of one menu in ascending order_no from the given tenant's database.
        // The column order matches the id, name and parent positions that bulidModuleMenuTree
        // reads.
        String sql = "select id,menu_name,parent_id from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
        List param = new ArrayList();
        param.add(parentId);
        return Access.getMultiList(sql, param, dbIdentifier);
    }

    /**
     * 组织树
     *
     * @param tree
     * @param rootItem
     * @param nodes
     * @param type         ('部门0','群组1', '用户菜单2',  '管理员菜单3')
     * @param dbidentifier
     */
    private static void bulidTreeByNode(AuthTreeItem tree, AuthTreeItem rootItem, List<Node> nodes, int type, String dbidentifier)
    {

        // nodes must be non-null, and each node's own children are walked recursively.
        for (Node node : nodes)
        {
            String nodeId = node.getId();
            String nodeName = StringUtil.encode(node.getNodeName());

            // Skips nodes with no parent id, nodes whose parent id is the literal root, and any id
            // already present anywhere under tree, so a node reached twice is kept once.
            if ((node.getParentId() == null) || ((node.getParentId() != null) && (node.getParentId().equals("root"))) || (AuthTreeItem.isContainItem(tree, nodeId)))
            {
                continue;
            }

            AuthTreeItem item = new AuthTreeItem(node.getId(), nodeName);
            item.setAttr("isBiz='1'");
            if (item.getParentItem() != null)
            {
                AuthTreeItem parentItem = AuthTreeItem.getItem(tree, node.getParentId());
                parentItem.addSubNode(item);
            }
            // The child subtree is built into item before item joins tree, and the duplicate check
            // above only sees items already attached to tree.
            bulidTreeByNode(tree, item, node.getChildren(), type, dbidentifier);

            rootItem.addSubNode(item);

        }
    }

    /**
     * 获取模块的菜单
     *
     * @param moduleId
     * @return
     */
    private static List getModuleMenuList(String moduleId)
    {
        // Finds the top-level menus of one module through design rows of type TS_HORIZON_MENU that
        // link the module to menu ids. The column order ID, MENU_NAME, parent_id matches the
        // positions bulidModuleMenuTree reads. The query runs on the default connection because no
        // dbIdentifier is passed.
        String sql = "SELECT M.ID ,M.MENU_NAME,M.parent_id,APP_.APP_NAME, APP_.ID AS APPID"
                + " FROM TS_HORIZON_Module APP_ INNER JOIN TSR_HORIZON_Module_Design APP_R"
                + " ON APP_.ID=APP_R.APPID INNER JOIN TS_HORIZON_Menu M"
                + " ON APP_R.TYPEID=M.ID"
                + " WHERE APP_R.APP_TYPE='TS_HORIZON_MENU' and APP_.ID=?";
        List lstCondition = new ArrayList(1);
        lstCondition.add(moduleId);
        return Access.getMultiList(sql, lstCondition);
    }

    /**
     * 群组树
     *
     * @param dbIdentifier
     * @return
     */
    private static Tree getGroupTree(String dbIdentifier)
    {
        // Group maps from the org interface become WorkGroup objects, and TreeFactory assembles
        // them under the literal root id that getOrgAuthTree then looks up.
        List groupList = OrgInterfaceTools.mapListToObjectList(org.getAllGroups(dbIdentifier), WorkGroup.class);
        String rootId = "root_node_id";
        return TreeFactory.buildTree(groupList, rootId);
    }

    /**
     * 附权限的查看按钮
     */
    public static String viewPermission(String id)
    {

        String s = "<a href='#' >查看所属角色</a>";
        // Returns entity-escaped markup, e.g. "<a href" becomes "&lt;a href", so the link can be
        // embedded as text.
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }
}
