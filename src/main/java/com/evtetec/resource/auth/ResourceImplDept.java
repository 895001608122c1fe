/*
 * Loads the grant rows of one business type held by the user's department or by any ancestor of
 * that department, going through the department table. It returns null when bizType is empty or
 * the department is not in the tree.
 */
package com.evtetec.resource.auth;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.db.Access;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.List;

public class ResourceImplDept extends XResource implements IResource {

    /**
     * 部门授权表名
     */
    private String tableName = "TP_HORIZON_Dept";

    /**
     * 构造函数
     *
     * @param userID
     * @param deptID
     */
    public ResourceImplDept(String userID, String deptID) {
        super(userID, deptID);
    }

    public List getAuthRes(String bizType) {
        if (!StringUtil.hasValue(bizType))
            return null;
            
        List lstConditions = getDeptIds();
        if (ListUtil.isEmpty(lstConditions)){
			return null;
        }

		int objectIdNum = lstConditions.size();
		// bizType goes first because the built SQL binds BIZ_TYPE before the OBJECT_ID list, and
		// the count is read before this insert so it counts only departments. E.g. departments
		// [d3,d2,d1] give parameters [bizType,d3,d2,d1] and IN (?,?,?).
		lstConditions.add(0, bizType);
        String sql = setSqlResource(tableName, objectIdNum);

        return Access.getMultiObject(sql, lstConditions, AuthResource.class);

    }

}
