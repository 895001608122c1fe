/*
 * Loads the grant rows of one business type held directly by the user, through the user grant
 * table.
 */
package com.evtetec.resource.auth;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.db.Access;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按用户授权
 */
public class ResourceImplUser extends XResource implements IResource {

    /**
     * 按用户授权表名
     */
    private final String tableName = "TP_HORIZON_User";

    /**
     * 构造函数
     */
    public ResourceImplUser(String userID, String deptID) {
        super(userID, deptID);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getAuthRes(String bizType) {
        if (!StringUtil.hasValue(bizType)) 
            return null;
        
        // Exactly two parameters, bizType then the user ID, matching the BIZ_TYPE=? AND
        // OBJECT_ID=? form that a count of 1 produces in setSqlResource.
        List lstConditions = new ArrayList(2);

        lstConditions.add(bizType);
        lstConditions.add(userId);
        // 查询指定: bizType & userId 的资源信息
        String sql = setSqlResource(tableName, 1);

        return Access.getMultiObject(sql, lstConditions, AuthResource.class);
    }

}
