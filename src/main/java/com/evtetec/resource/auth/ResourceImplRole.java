/*
 * Loads the grant rows of one business type held by any role assigned to the user, to the user's
 * department or to an ancestor of that department. Role IDs are resolved first, then the role
 * grant table is queried with one placeholder per role.
 */
package com.evtetec.resource.auth;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.db.Access;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceImplRole extends XResource implements IResource {

    /**
     * 按角色授权表名
     */
    private String tableName = "TP_HORIZON_Role";

    /**
     * 构造函数
     *
     * @param userID
     * @param deptID
     */
    public ResourceImplRole(String userID, String deptID) {
        super(userID, deptID);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getAuthRes(String bizType) {
        if (!StringUtil.hasValue(bizType))
            return null;

        // 拼装条件数据, 查询该部门及其上级部门和'用户'的角色信息
        List lstObjectIds = new ArrayList();
        List lstDept = getDeptIds();
        if (!ListUtil.isEmpty(lstDept))
            lstObjectIds.addAll(lstDept);
        // The user ID is always added, so the role lookup never gets an empty list, even when the
        // department is missing from the tree.
        lstObjectIds.add(userId);

        List lstConditions = getRolesIds(lstObjectIds);
        if (ListUtil.isEmpty(lstConditions))
            return null;

        // Size is read before bizType is inserted at index 0, so it counts only role IDs; the
        // parameter order matches BIZ_TYPE=? followed by the OBJECT_ID condition.
        int objectIdNum = lstConditions.size();
        lstConditions.add(0, bizType);
        String sql = setSqlResource(tableName, objectIdNum);

        return Access.getMultiObject(sql, lstConditions, AuthResource.class);
    }

}
