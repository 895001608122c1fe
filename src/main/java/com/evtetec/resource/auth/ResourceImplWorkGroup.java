/*
 * Loads the grant rows of one business type held by any work group the user belongs to. getAuthRes
 * turns the user's WorkGroup objects into IDs, then queries the group grant table with one
 * placeholder per ID; it returns null when bizType is empty or the user has no groups.
 */
package com.evtetec.resource.auth;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.db.Access;
import com.evtetec.module.WorkGroup;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceImplWorkGroup extends XResource implements IResource {

    /**
     * 用户组授权表名
     */
    private String tableName = "TP_HORIZON_Group";

    /**
     * 构造函数
     *
     * @param userID
     * @param deptID
     */
    public ResourceImplWorkGroup(String userID, String deptID) {
        super(userID, deptID);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getAuthRes(String bizType) {
        if (!StringUtil.hasValue(bizType))
            return null;

        List lstConditions = getWorkgropId();
        if (ListUtil.isEmpty(lstConditions))
            return null;

        int objectIdNum = lstConditions.size();
        // The count excludes bizType, which must be the first parameter because BIZ_TYPE=? comes
        // first in the SQL.
        lstConditions.add(0, bizType);

        String sqlWork = setSqlResource(tableName, objectIdNum);
        return Access.getMultiObject(sqlWork, lstConditions, AuthResource.class);
    }

    /**
     * Copies the ID of each WorkGroup from getWorkgropIds into a new list, so inserting bizType
     * later leaves the organization lookup's list untouched; returns null when the user has no
     * groups.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List getWorkgropId() {
        List lstWorkgrop = getWorkgropIds();
        if (ListUtil.isEmpty(lstWorkgrop))
            return null;

        List lstIds = new ArrayList(lstWorkgrop.size());
        Iterator it = lstWorkgrop.iterator();
        while (it.hasNext()) {
            WorkGroup wg = (WorkGroup) it.next();
            lstIds.add(wg.getId());
        }

        return lstIds;
    }

}
