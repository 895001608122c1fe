/*
 * Builds the work group menu. All groups are loaded and assembled into a tree under the configured
 * GROUP_ROOT_ID. A fixed link to the group list page comes first. genGroupTreeNode then copies the
 * group tree into CustomNodes, keeping the root and the groups the request may manage under
 * WORKGROUPOPER. CustomTree renders the result, and a null tree gives an empty string.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.module.WorkGroup;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.organization.OrgOperFactory;
import com.evtetec.organization.OrganizationOperInterface;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

public class WorkGroupTree implements CustomMenuTreeInterface {

    /**
     * 查询分组构造的菜单树
     */
    @Override
    public String genCustomMenuTreeXml(HttpServletRequest request) {
        CustomTree customTree = new CustomTree();
        CustomNode rootNode = new CustomNode();
        CustomNode navNode = new CustomNode("导航菜单");
        OrganizationOperInterface ooi = OrgOperFactory.getInstence();
        List groupList = ooi.getAllGroups();
        String rootId = OrgCommonTool.getSystemInfo("GROUP_ROOT_ID");
        Tree tree = TreeFactory.buildTree(groupList, rootId);
        String userId = SessionUtil.getUserId(request.getSession());
        OrgCommonTool.isSystemAdmin(userId);
        Map adminGroupMap = OrgCommonTool.getDeptAdminMap(userId, "G", "A");
        String path = request.getContextPath();
        if (tree != null) {
            WorkGroup groupRootNode = (WorkGroup) tree.getRootNode();
            CustomNode allGroupNode = new CustomNode(UUID.randomUUID().toString(), "群组列表", path + "/horizon/sys/workgroup/workgroup.doFindObjects.do", "viewPage", "URL");
            navNode.subNodes.add(allGroupNode);
            CustomNode rootGroupNode = new CustomNode();
            try {
                List authGroupList = ResValidateUtil.getAuthResList(request,"WORKGROUPOPER", "MANAGE");
                // The context path passed here is the same value as path; the ids in authGroupList
                // decide which groups are kept.
                genGroupTreeNode(groupRootNode, rootGroupNode, groupRootNode, request.getContextPath(), adminGroupMap, authGroupList, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The recursion adds exactly one node, for the root group, which is lifted out so no
            // empty level remains. If it threw before adding it, the groups are left out.
            if (!rootGroupNode.subNodes.isEmpty()) {
                navNode.subNodes.add(rootGroupNode.subNodes.get(0));
            }
            rootNode.subNodes.add(navNode);
            customTree.nodes.add(rootNode);
            return customTree.genTreeXml();
        }
        return "";
    }

    /**
     * Children are built before the current node is kept or dropped, so an unauthorized group
     * drops its whole subtree, authorized descendants included. Example: root R, unauthorized A
     * under R, authorized B under A; B attaches to A's node, which never joins R, so only R
     * appears. Non-root groups get the locked icon, while the root has its link, target and type
     * cleared.
     */
    private void genGroupTreeNode(WorkGroup groupNode, CustomNode node, WorkGroup groupRootNode, String path, Map adminGroupMap, List authGroupList, boolean isSuper) throws Exception {
        String strLink = path + "/horizon/org/workgroup/group.doFindObject.do?groupId=" + groupNode.getId();
        // The group name is escaped with & first, so entities produced by the later replacements
        // are not escaped again; the link goes through StringUtil.encode instead.
        CustomNode groupCusNode = new CustomNode(groupNode.getId(), groupNode.getGroupName().replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;"), StringUtil.encode(strLink), "viewPage", "URL");
        if (!groupNode.getId().equals(groupRootNode.getId())) {
            if (!groupNode.getId().equals(groupRootNode.getId())) {
                groupCusNode.setIco("img/locked.gif");
            }
        } else {
            groupCusNode.setLink("");
            groupCusNode.setTarget("");
            groupCusNode.setType("");
        }

        Iterator it = groupNode.getChildren().iterator();
        while (it.hasNext()) {
            WorkGroup g = (WorkGroup) it.next();
            // 递归生成群组树
            genGroupTreeNode(g, groupCusNode, groupRootNode, path, adminGroupMap, authGroupList, isSuper);
        }

        // The root is always kept, so the tree keeps its top node even when no group is
        // authorized.
        if (authGroupList.contains(groupNode.getId()) || groupNode.getId().equals(groupRootNode.getId())) {
            node.subNodes.add(groupCusNode);
        }

    }

}
