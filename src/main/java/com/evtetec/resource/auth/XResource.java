/*
 * Shared base for the per-object grant lookups: it holds the user and department IDs, resolves
 * related object IDs (the department chain from the in-memory tree, the roles of given objects,
 * the user's work groups) and builds the grant SQL. Subclasses gather object IDs, prepend the
 * business type and pass the ID count to setSqlResource, so the placeholder count and the
 * parameter list must agree.
 */
package com.evtetec.resource.auth;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.organization.OrganizationOperImpl;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 资源类扩展基类
 */
class XResource {

    /**
     * 日志
     */
    private static Logger logger = Logger.getLogger(XResource.class);

    /**
     * 用户ID(该值不可能为空或者NULL，其他地方必须要对值进行判断)
     */
    protected final String userId;

    /**
     * 用户所属'最小部门'ID
     */
    protected final String deptId;

    /**
     * 构造函数
     *
     * @param userId 用户ID
     * @param deptId 用户所属'最小部门'ID
     */
    XResource(String userId, String deptId) {
        // Both IDs are required up front; an empty or null one throws HorizonException, so
        // subclasses can use them without further checks.
        if (!StringUtil.hasValue(userId) || !StringUtil.hasValue(deptId)) {
            throw new HorizonException("(userId or deptId) is empty or NULL. ");
        }
        this.userId = userId;
        this.deptId = deptId;
    }

    /**
     * 获取有授权的'角色ID'列表信息
     *
     * @param objectIds 对象ID列表
     * @return ArrayList
     */
    @SuppressWarnings("rawtypes")
    protected List getRolesIds(List objectIds) {
        // Returns null for no input; otherwise one placeholder per ID, e.g. three IDs give
        // OBJECT_ID IN (?,?,?), bound in list order.
        if (ListUtil.isEmpty(objectIds)){
			return null;
        }

        StringBuffer sb = new StringBuffer("SELECT DISTINCT T.ROLE_ID");
        sb.append(" FROM TPR_HORIZON_Obj_Role T");
        // 指定: object_id 的条件
        sb.append(" WHERE T.OBJECT_ID IN (?");
        int idNum = objectIds.size();
        for (int i = 1; i < idNum; i++) {
            sb.append(",?");
        }
        sb.append(")");

        return getResultIds(objectIds, sb);
    }

	/**
	 * Runs the query with the IDs as parameters and keeps column 0 of each row, giving a flat ID
	 * list; null when there are no rows. The raw row list is cleared after copying.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private List getResultIds(List objectIds, StringBuffer sb) {
		// 转换为: string SQL
		List lstRoleIds = Access.getMultiList(sb.toString(), objectIds);
		if (ListUtil.isEmpty(lstRoleIds)) {
			return null;
		}

		List lstResult = new ArrayList(lstRoleIds.size());
		Iterator it = lstRoleIds.iterator();
		while (it.hasNext()) {
			List row = (List) it.next();
			lstResult.add(row.get(0));
		}
		lstRoleIds.clear();
		
		return lstResult;
	}

    /**
     * 获取有授权的'部门ID'信息(从当前节点向上遍历到根节点)
     * 
     * @return ArrayList
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected List getDeptIds() {
        if (!StringUtil.hasValue(deptId)) {
            logger.error("Invalid parameter: deptId is null or empty.");
            return null;
        }

        // Walks from the user's department node up through each parent to the root, so the list is
        // ordered nearest first, e.g. [d3,d2,d1]; null when the department is not in the tree.
        Tree deptTree = MemoryTree.getInstance().getDeptTree();
        Node currentDeptNode = deptTree.getNode(deptId);
        if (currentDeptNode == null)
            return null;

        List lstDeptIds = new ArrayList(5);
        lstDeptIds.add(currentDeptNode.getId());
        while ((currentDeptNode = currentDeptNode.getParent()) != null) {
            lstDeptIds.add(currentDeptNode.getId());
        }

        return lstDeptIds;
    }

    /**
     * Delegates to the organization service and returns its list of the user's groups as given.
     */
    protected List getWorkgropIds() {
        OrganizationOperImpl opi = new OrganizationOperImpl();
        return opi.getGroupsByUserID(this.userId);
    }

    /**
     * 构建SQL
     *
     * @param authTable 表名
     * @param objectIdNum SQL中objectId的实际个数(从1开始)
     * @return String SQL语句
     */
    protected String setSqlResource(String authTable, int objectIdNum) {
    	StringBuffer sb = new StringBuffer();
		sb.append("SELECT AU.*, R_.RES_CODE FROM ");
		sb.append(authTable).append(" AU ");
		sb.append("LEFT JOIN TP_HORIZON_resource R_ ON AU.RES_ID=R_.ID");
		sb.append(" WHERE BIZ_TYPE=?");
        // A count of zero or less filters on business type only, so the caller must then pass only
        // bizType.
        if (objectIdNum <= 0){
        	return sb.toString();
        }

        sb.append(" AND OBJECT_ID");
        // One ID uses =?, more use an IN list; e.g. 3 gives AND OBJECT_ID IN (?,?,?). Callers must
        // bind bizType, then exactly objectIdNum IDs.
        if (objectIdNum > 1) {
            sb.append(" IN (?");
            setSqlOptions(objectIdNum, sb);
            sb.append(")");
        } else {
            sb.append("=?");
        }
        String sql = sb.toString();
		if (logger.isDebugEnabled())
			logger.debug(sql);

		return sql;
    }

	/**
	 * Appends objectIdNum-1 extra placeholders because the opening ? is already written.
	 */
	private void setSqlOptions(int objectIdNum, StringBuffer sb) {
		for (int i = 1; i < objectIdNum; i++) {
		    sb.append(",?");
		}
	}
}
