package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorImpl4WorkgroupRole.java
 * 
 */

/**
 * Validates resources granted to a workgroup through roles.
 * 
 * 
 * @see
 */
public class AuthenticatorImpl4WorkgroupRole implements Authenticator {

    /**
     * Validates access to the resource through the workgroup's roles.
     * 
     * @param objId
     *            workgroup id
     * @param res
     *            resource
     * @return true if access is granted
     */
    @SuppressWarnings("unchecked")
    public boolean validate(String objId, Resource res) {
        // Includes the parent workgroups up to the first one that has a department.
        List lstWorkGroupIds = AuthenticatorHelper.getUserWorkgroupIds(objId);
        String sql = AuthenticatorHelper
                .getResCountSql4Role(lstWorkGroupIds.size());
        List lstConditions = new ArrayList(lstWorkGroupIds.size() + 2);
        // The workgroup id fills the except-table user_id placeholder, then comes the resource id,
        // then one object_id value for each collected workgroup.
        lstConditions.add(objId); // workgroupId
        lstConditions.add(res.getId());
        lstConditions.addAll(lstWorkGroupIds);

        return AuthenticatorHelper.validateResource(sql,
                lstConditions);
    }

}
