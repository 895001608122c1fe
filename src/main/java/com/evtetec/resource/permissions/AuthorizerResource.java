/*
 * Gathers the authorization records one user in one department holds for a business type, by
 * asking four record sources (department, role, user and work group) and merging their answers.
 * The constructor fixes those sources once, and every query merges them again through
 * getListResource. The merged list is returned whole or narrowed to the entries whose resource
 * code or resource id equals a given value.
 */
package com.evtetec.resource.permissions;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.resource.auth.IResource;
import com.evtetec.resource.auth.ResourceImplDept;
import com.evtetec.resource.auth.ResourceImplRole;
import com.evtetec.resource.auth.ResourceImplUser;
import com.evtetec.resource.auth.ResourceImplWorkGroup;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：授权资源访问类
 */
public class AuthorizerResource implements IAuthResource {

    /**
     * The four record sources, in the order the constructor adds them. That order is the order
     * their records appear in every merged list.
     */
    private List implObject;

    public AuthorizerResource(String userId, String deptId) {

        implObject = new ArrayList (4);
        implObject.add(new ResourceImplDept(userId, deptId));
        implObject.add(new ResourceImplRole(userId, deptId));
        implObject.add(new ResourceImplUser(userId, deptId));
        implObject.add(new ResourceImplWorkGroup(userId, deptId));
    }

    /**
     * ************************************
     * 参数：bizType
     * 返回：List<AuthResource>
     * **************************************
     */
    public List permisnResource(String bizType) {

        // A null or blank business type gives null. A valid type whose sources hold nothing gives
        // an empty list instead.
        if (!StringUtil.hasValue(bizType)) {
            return null;
        }

        return getListResource(bizType);
    }

    /**
     * ************************************
     * 参数：bizType
     * 参数：resCode
     * 返回：List<AuthResource>
     * **************************************
     */
    public List permisnResource(String bizType, String resCode) {
        // anyBlank returns true when either argument is blank, so blank input gives null.
        if (anyBlank(bizType, resCode)) {
            return null;
        }
        // Unlike the one-argument form, this returns null when no source has any record for the
        // type. When records exist but none carry resCode, it returns an empty list.
        List listResource = getListResource(bizType);
        if (ListUtil.isEmpty(listResource)) {
            return null;
        }
        // Sized to the merged list because at most every record can match.
        List listResult = new ArrayList(listResource.size());
        for (Iterator it = listResource.iterator(); it.hasNext();) {
            AuthResource auth = (AuthResource) it.next();
            if (resCode.equals(auth.getResCode())) {
                listResult.add(auth);
            }
        }
        // The merged list is a fresh list built per call, so emptying it touches no shared state.
        // The matching records live on in listResult.
        listResource.clear();
        return listResult;
    }

    /**
     * ************************************
     * 参数：bizType
     * 参数：resId
     * 返回：List<AuthResource>
     * **************************************
     */
    public List permisnResourceId(String bizType, String resId) {
        // The same null rules hold here: null for blank arguments or no records at all, and an
        // empty list when nothing matches resId.
        if (anyBlank(bizType, resId)) {
            return null;
        }
        List listResource = getListResource(bizType);
        if (ListUtil.isEmpty(listResource)) {
            return null;
        }
        List listResult = new ArrayList(listResource.size());
        for (Iterator it = listResource.iterator(); it.hasNext();) {
            AuthResource auth = (AuthResource) it.next();
            if (resId.equals(auth.getResId())) {
                listResult.add(auth);
            }
        }
        listResource.clear();
        return listResult;
    }


    /**
     * True when either value is null or blank as StringUtil judges it.
     */
    private boolean anyBlank(String bizType, String resId) {
        return !StringUtil.hasValue(bizType) || !StringUtil.hasValue(resId);
    }

    /**
     * Queries every source in turn and appends each non-empty answer. The result is a new list
     * that may be empty but is never null here.
     */
    private List getListResource(String bizType) {
        List listResource = new ArrayList();
        List list = null;
        IResource resource = null;
        for (Iterator it = implObject.iterator(); it.hasNext();) {
            resource = (IResource) it.next();
            list = resource.getAuthRes(bizType);
            if (!ListUtil.isEmpty(list)) {
                listResource.addAll(list);
            }
        }
        return listResource;
    }
}
