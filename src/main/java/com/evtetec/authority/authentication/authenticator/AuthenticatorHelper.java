package com.evtetec.authority.authentication.authenticator;

import com.evtetec.db.Access;
import com.evtetec.module.Resource;
import com.evtetec.module.WorkGroup;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * AuthenticatorHelper.java
 * 
 */

/**
 * Helper methods shared by the authenticators.
 * 
 * 
 * @see
 */
public class AuthenticatorHelper {

    /**
     * logger
     */
    private static Logger logger = Logger
            .getLogger(AuthenticatorHelper.class);

    /**
     * int 0
     */
    private static final int ZERO = 0;

    /**
     * 
     * 
     */
    private AuthenticatorHelper() {
    }

    /**
     * Returns whether the query finds at least one row.
     * 
     * @param sql
     *            sql
     * @param lstConditions
     *            lstConditions
     * @return boolean
     */
    static boolean validateResource(String sql, List lstConditions) {
        // True when at least one row matches; a count of zero means access is not granted.
        int num = Access.getRsCount(sql, lstConditions);
        return (num > ZERO);
    }

    /**
     * Builds the query conditions: object id, then resource id.
     * 
     * @param objId
     *            objId
     * @param res
     *            res
     * @return List lstConditions
     */
    static List getResourceCondition(String objId, Resource res) {
        // The order matters: the object id fills the first placeholder and the resource id the
        // second, as in "object_id=? AND res_id=?".
        List lstConditions = new ArrayList(5);
        lstConditions.add(objId);
        lstConditions.add(res.getId());
        return lstConditions;
    }

    /**
     * getUserDeptIds
     * 
     * @param deptId
     *            department id
     * @return the department id and the ids of all its ancestors
     */
    @SuppressWarnings("unchecked")
    public static List getUserDeptIds(String deptId) {
        // A null or blank id gives an empty list rather than null, so callers can use size()
        // directly.
        if (deptId == null || deptId.trim().length() == 0) {
            logger.error("Invalid parameter: deptId is null or empty.");
            return new ArrayList(0);
        }
        // The trimmed id is the lookup key in the department tree.
        deptId = deptId.trim();
        Tree deptTree = MemoryTree.getInstance().getDeptTree();
        Node currentDeptNode = deptTree.getNode(deptId);
        // A department missing from the tree also gives an empty list.
        if (currentDeptNode == null) {
            return new ArrayList(0);
        }
        List lstDeptIds = new ArrayList(5);
        // The do-while adds the starting department first, then each parent up to the root. For
        // example, C under B under A gives [C, B, A].
        do {
            lstDeptIds.add(currentDeptNode.getId());
        } while ((currentDeptNode = currentDeptNode.getParent()) != null);

        return lstDeptIds;
    }

    /**
     * getWorkgroupIdsByUserId
     * 
     * @param userId
     *            userId
     * @return List
     */
    @SuppressWarnings("unchecked")
    public static List getWorkgroupIdsByUserId(String userId) {
        // This returns null, not an empty list, when the user belongs to no workgroup.
        AuthenticatorHelperByWorkgroupId ahbwgIds = new AuthenticatorHelperByWorkgroupId();
        return ahbwgIds.getWorkgroupParentId(userId);
    }

    /**
     * getUserWorkgroupIds
     * 
     * @param workgroupId
     *            workgroupId
     * @return List
     */
    @SuppressWarnings("unchecked")
    public static List getUserWorkgroupIds(String[] workgroupId) {
        if (workgroupId == null || workgroupId.length == 0) {
            logger.error("Invalid parameter: workgroupId is null or empty.");
            return new ArrayList(0);
        }

        // The group table is read once per call and shared by every id in the array. Ancestors
        // common to several input ids are added once for each of them.
        List lstWorkGroupIds = new ArrayList(3);
        Map workGroupMap = getAllWorkGroupId();
        int iLen = workgroupId.length;
        for (int i = 0; i < iLen; i++) {
            getUserWorkGroupIds(workGroupMap, lstWorkGroupIds, workgroupId[i]);
        }
        return lstWorkGroupIds;
    }

    /**
     * getUserWorkgroupIds
     * 
     * @param workgroupId
     *            workgroupId
     * @return List
     */
    @SuppressWarnings("unchecked")
    public static List getUserWorkgroupIds(String workgroupId) {
        if (workgroupId == null || workgroupId.trim().length() == 0) {
            logger.error("Invalid parameter: workgroupId is null or empty.");
            return new ArrayList(0);
        }

        List lstWorkGroupIds = new ArrayList(3);
        Map workGroupMap = getAllWorkGroupId();
        getUserWorkGroupIds(workGroupMap, lstWorkGroupIds, workgroupId);
        return lstWorkGroupIds;
    }

    /**
     * Adds the workgroup id and, while the workgroup has no department,
     * the ids of its parent workgroups.
     * 
     * @param wgMap
     *            wgMap
     * @param lstWorkGroupIds
     *            lstWorkGroupIds
     * @param workgroupId
     *            workgroupId
     */
    @SuppressWarnings("unchecked")
    private static void getUserWorkGroupIds(Map wgMap, List lstWorkGroupIds,
            String workgroupId) {
        // A null or blank id ends the walk; this is how the recursion stops at a workgroup with no
        // parent id.
        if(workgroupId==null){
            return ;
        }
        workgroupId = workgroupId.trim();
        if (workgroupId.trim().length() == 0) {
            return;
        }
        // An id not found in the map adds nothing and ends the walk.
        if (workgroupId != null && workgroupId.trim().length() != 0
                && wgMap.containsKey(workgroupId)) {
            lstWorkGroupIds.add(workgroupId);
            WorkGroup wg = (WorkGroup) wgMap.get(workgroupId);
            String parentWorkgroupId = wg.getParentId();
            String deptId = wg.getDeptId();
            // The climb stops at the first workgroup that has a department. That workgroup is
            // still in the list, but its parents are not.
            if (deptId == null || deptId.trim().length() == 0) {
                getUserWorkGroupIds(wgMap, lstWorkGroupIds, parentWorkgroupId);
            }
        }
    }

    /**
     * getResCountSql4Role
     * 
     * @param objectIdNum
     *            objectIdNum
     * @return SQL
     */
    public static String getResCountSql4Role(int objectIdNum) {
        // Placeholder order is the except-table user id, then the resource id, then the object
        // ids. With objectIdNum 3 the SQL ends in "r.object_id in(?,?,?)" and takes 5 parameters.
        StringBuffer sb = new StringBuffer();
        sb.append("select ar_.res_id from");
        sb.append(" TP_HORIZON_Role ar_, TPR_HORIZON_Obj_Role r where");
        sb.append(" ar_.object_id = r.role_id");
        sb.append(" and ar_.object_id not in" +
                "(select ex.role_id from TO_HORIZON_ROLE_except ex where ex.user_id=?)");
        sb.append(" and ar_.res_id=?");
        if (objectIdNum > 1) {
            sb.append(" and r.object_id in(?");
            String q = ",?";
            for (int i = 1; i < objectIdNum; i++) {
                sb.append(q);
            }
            sb.append(")");
        } else if (objectIdNum == 1) {
            sb.append(" and r.object_id=?");
        } else {
            logger.error("Invalid parameter value: objectIdNum = "
                    + objectIdNum);
        }

        return sb.toString();
    }

    /**
     * getAllWorkGroupId
     * 
     * @return Map
     */
    @SuppressWarnings("unchecked")
    private static Map getAllWorkGroupId() {
        // Maps each workgroup id to its row. The whole group table is loaded on every call.
        Map workGroupMap = new HashMap();
        String sql = "select * from TO_HORIZON_Group";
        List lstResult = Access.getMultiObject(sql, null, WorkGroup.class);
        if (!(lstResult == null || lstResult.isEmpty())) {
            int iLen = lstResult.size();
            for (int i = 0; i < iLen; i++) {
                WorkGroup wg = (WorkGroup) lstResult.get(i);
                workGroupMap.put(wg.getId(), wg);
            }
        }

        return workGroupMap;
    }
}
