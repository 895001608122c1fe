package com.evtetec.authority.authentication.authenticator;

import com.evtetec.module.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthenticatorImpl4DeptRes.java
 * 
 */

/**
 * Validates resources assigned directly to a department or its ancestors.
 * 
 * 
 * @see
 */
public class AuthenticatorImpl4DeptRes implements Authenticator {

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
     *            department id
     * @param res
     *            resource
     * @return true if access is granted
     */
    @SuppressWarnings("unchecked")
    public boolean validate(String objId, Resource res) {
        // Ancestors are included, so a resource assigned to any parent department also grants
        // access.
        List lstDeptIds = AuthenticatorHelper.getUserDeptIds(objId);
        List lstConditions = new ArrayList(lstDeptIds.size() + 1);
        // The resource id goes first because res_id=? comes before the object_id placeholders in the
        // SQL.
        lstConditions.add(res.getId());
        lstConditions.addAll(lstDeptIds);

        // The placeholder count must equal the number of department ids. For example, 3 ids give
        // "object_id in(?,?,?)" and 4 parameters in all.
        int deptIdNum = lstDeptIds.size();
        return AuthenticatorHelper
                .validateResource(getSelSql(res
                        .getResType(), deptIdNum), lstConditions);
    }

    /**
     * getSelSql
     * 
     * SELECT id
     * FROM TP_HORIZON_Dept
     * WHERE res_id=?
     * and object_id in(? , ? ....)
     *
     * @param resType
     *            resType
     * @return SQL
     */
    private String getSelSql(int resType, int objectIdNum) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT id FROM TP_HORIZON_Dept");
        // verifyType is copied into the SQL as text, so setVerifyType must be called before
        // validate.
        sb.append(" WHERE res_id=? and verify_type in(-1,").append(verifyType);
        sb.append(") and object_id");
        // A single id uses "=?" instead of an IN list.
        if(objectIdNum > 1) {
            sb.append(" in(?");
            String q = ",?";
            for (int i = 1; i < objectIdNum; i++) {
                sb.append(q);
            }
            sb.append(")");
        } else {
            sb.append("=?");
        }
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
