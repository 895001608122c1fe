package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

import java.util.List;

/**
 * AuthenticatorImpl4UserRes.java
 * 
 */

/**
 * Validates resources assigned directly to a user.
 * 
 * 
 * @see
 */
public class AuthenticatorImpl4UserRes implements Authenticator {

    /**
     * menu resource type
     */
    final int RES_TYPE_MENU = 1;

    /**
     * verify type
     */
    private String verifyType;

    /**
     * Validates access to the resource.
     * 
     * @param objId
     *            userId
     * @param res
     *            resource
     * @return true if access is granted
     */
    @SuppressWarnings("unchecked")
    public boolean validate(String objId, Resource res) {
        // The conditions come as user id, then resource id, matching "object_id=? AND res_id=?".
        List lstConditions = AuthenticatorHelper.getResourceCondition(
                objId, res);

        return AuthenticatorHelper.validateResource(getSelSql(res
                .getResType()), lstConditions);
    }

    /**
     * getSelSql
     * 
     * @param resType
     *            resType
     * @return SQL
     */
    private String getSelSql(int resType) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id FROM TP_HORIZON_User");
        // verifyType is inserted into the SQL as text, so setVerifyType must be called before
        // validate.
        sb.append(" WHERE object_id=? AND res_id=? and verify_type in(-1,").append(
                verifyType).append(")");
        return sb.toString();
    }

    /**
     * setVerifyType
     * 
     * @param verifyType
     *            verifyType
     */
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

}
