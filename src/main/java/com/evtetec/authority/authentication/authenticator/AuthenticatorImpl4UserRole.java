package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorImpl4UserRole.java
 * 
 */

/**
 * Validates resources granted to a user through roles.
 * 
 * 
 * @see
 */
public class AuthenticatorImpl4UserRole implements Authenticator {

    /**
     * Validates access to the resource through the user's roles.
     *
     * @param objId
     *            userId
     * @param res
     *            resource
     * @return true if access is granted
     */
    public boolean validate(String objId, Resource res) {
        // With one object id the SQL ends in "r.object_id=?" and takes 3 parameters.
        int objectIdNum = 1;
        String sql = AuthenticatorHelper.getResCountSql4Role(objectIdNum);

        List lstConditions = new ArrayList(3);
        // The user id appears twice: first for the except-table user_id, last for r.object_id,
        // with the resource id in between.
        lstConditions.add(objId);
        lstConditions.add(res.getId());
        lstConditions.add(objId);

        return AuthenticatorHelper.validateResource(sql,
                lstConditions);
    }

}
