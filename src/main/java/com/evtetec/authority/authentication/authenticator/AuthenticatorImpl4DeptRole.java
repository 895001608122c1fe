package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorImpl4DeptRole.java
 * 
 */

/**
 * Validates resources granted to a department through roles.
 * 
 * 
 * @see
 */
public class AuthenticatorImpl4DeptRole implements Authenticator {

    /**
     * Validates access to the resource.
     * 
     * @param objId
     *            department id
     * @param res
     *            resource
     * @return true if access is granted
     */
    @SuppressWarnings("unchecked")
    public boolean validate(String objId, Resource res) {
        String deptId = objId;

        // Role grants held by any ancestor department also count.
        List lstDeptIds = AuthenticatorHelper.getUserDeptIds(deptId);
        String sql = AuthenticatorHelper
                .getResCountSql4Role(lstDeptIds.size());
        List lstConditions = new ArrayList(lstDeptIds.size() + 2);
        // Parameter order follows getResCountSql4Role. The department id fills the except-table
        // user_id, then comes the resource id, then one object_id value for each department in the
        // chain.
        lstConditions.add(objId); // deptId
        lstConditions.add(res.getId());
        lstConditions.addAll(lstDeptIds);

        return AuthenticatorHelper.validateResource(sql,
                lstConditions);
    }

}
