/*
 * Expands a user's workgroup memberships into those workgroups plus the ids of their parent nodes
 * in the workgroup tree. getWorkgroupParentId first reads the user's membership rows, then builds
 * a tree from the whole group table. It then collects the parent node ids of each member
 * workgroup, appends the member ids themselves and removes duplicates. No state is kept between
 * calls, so each call runs both queries and builds the tree again.
 */
package com.evtetec.authority.authentication.authenticator;

import com.evtetec.db.Access;
import com.evtetec.module.WorkGroup;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AuthenticatorHelperByWorkgroupId.java
 * 
 */

/**
 * Collects a user's workgroup ids from the workgroup tree.
 * 
 * 
 * @see
 */
class AuthenticatorHelperByWorkgroupId {


    /**
     * getWorkgroupParentId
     * 
     * @param userId
     *            userId
     * @return List
     */
    @SuppressWarnings("unchecked")
    protected List getWorkgroupParentId(String userId) {
        // Stays null, not empty, when the user has no workgroup rows, so callers must check for
        // null before using the result.
        List lstResult = null;
        List lstWorkGroupId = getWorkgroupIds(userId);
        if (!(lstWorkGroupId == null || lstWorkGroupId.isEmpty())) {
            lstResult = new ArrayList();
            Tree tree = getWorkGroupTree();
            int iLen = lstWorkGroupId.size();
            for (int i = 0; i < iLen; i++) {
                String workgroupId = (String) lstWorkGroupId.get(i); 
                // A workgroup id missing from the group table has no node and adds no ancestors.
                Node node = tree.getNode(workgroupId);      
                // Only the nodes returned by getParents are added; the member workgroup itself is
                // added later.
                List parentNodes = node == null ? null : node.getParents();
                if (!(parentNodes == null || parentNodes.isEmpty())) {
                    int jLen = parentNodes.size();
                    for (int j = 0; j < jLen; j++) {
                        Node n = (Node) parentNodes.get(j);
                        lstResult.add(n.getId());
                    }
                }
            }
            // The user's own workgroup ids go in after all parent ids.
            lstResult.addAll(lstWorkGroupId);
            // remove duplicates
            Set set = new HashSet(lstResult);
            lstResult.clear();
            lstResult.addAll(set);
        }
        return lstResult;
    }

    /**
     * getWorkgroupIds
     * 
     * @param userId :userId
     * @return the user's workgroup ids, or null if there are none
     */
    @SuppressWarnings("unchecked")
    private List getWorkgroupIds(String userId) {
        // Each row has one column, workgroup_id, read at index 0 below.
        String sql = "select t.workgroup_id from"
                + " TOR_HORIZON_USER_Group t where t.user_id=?";
        List lstCondition = new ArrayList(1);
        lstCondition.add(userId);
        List list = Access.getMultiList(sql, lstCondition);
        List lstResult = null;
        if (!(list == null || list.isEmpty())) {
            lstResult = new ArrayList(list.size());
            int iLen = list.size();
            List lst = null;
            for (int i = 0; i < iLen; i++) {
                lst = (List) list.get(i);
                String wgId = (String) lst.get(0);// workgroup_id
                lstResult.add(wgId);
            }
        }

        return lstResult;
    }
    /**
     * getWorkGroupTree
     * 
     * @return Tree
     */
    @SuppressWarnings("unchecked")
    private Tree getWorkGroupTree() {
        String sql = "select * from TO_HORIZON_Group";
        // Loads every group row with no conditions, so the tree covers all workgroups.
        List lstResult = Access.getMultiObject(sql, null, WorkGroup.class);
        return TreeFactory.buildTree(lstResult);
    }
}
