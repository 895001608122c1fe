/*
 * Holds the shared permission checks that concrete authorizers build on, around a record lookup
 * held in permisn. validator asks that lookup for the records of a resource group and code, then
 * tests whether one of them names the given business id. getAuthorizerObject reads from the
 * database, under the current tenant, which users, departments, roles and work groups a business
 * id is assigned to. Subclasses supply the remaining lookups and the public-resource test.
 */
package com.evtetec.resource.permissions;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：验证
 */
public abstract class BaseAuthorizer {

    /**
     * The two-argument constructor sets this to an AuthorizerResource for that user and
     * department. With the no-argument constructor it stays null until a subclass assigns it, and
     * validator needs it set.
     */
    protected IAuthResource permisn;

    public BaseAuthorizer(){}

    public BaseAuthorizer(String userId, String deptId) {
        permisn = new AuthorizerResource(userId, deptId);
    }

    /**
     * ************************************
     * 功能：验证用户是否有此操作权限
     * 参数：resCode
     * 参数：bizId
     * 参数：resGropCode
     * 返回：boolean
     * **************************************
     */
    public boolean validator(String resCode, String bizId, String resGropCode) {
        // The key joins code, group and id with no separator. For example, resCode "edit", group
        // "doc" and bizId "42" give "editdoc42".
        String valKey = resCode.concat(resGropCode).concat(bizId);
        List lstResource = permisn.permisnResource(resGropCode, resCode);
        if (ListUtil.isEmpty(lstResource)) {
            // Unboxes to false. This path covers both a null answer (blank arguments) and an empty
            // one.
            return Boolean.FALSE;
        }
        Map map = new HashMap();
        for (Iterator it = lstResource.iterator(); it.hasNext();) {
            AuthResource authres = (AuthResource) it.next();
            String rescode = authres.getResCode();
            // Built in the same code, type, id order as valKey. The records were already narrowed
            // to this code and type, so the lookup in effect checks whether any record's bizId
            // equals the given one.
            String key = rescode.concat(authres.getBizType()).concat(authres.getBizId());
            map.put(key, null);
        }
        return map.containsKey(valKey);
    }

    /**
     * 查询本对象被赋予哪些用户、部门、角色或工作组
     *
     * @param bizId String
     * @return List
     */
    @SuppressWarnings("unchecked")
    public List getAuthorizerObject(String bizId) {
        StringBuffer sb = new StringBuffer();
        // Four selects, one per table of grantee objects, each with a single placeholder. UNION
        // also drops duplicate rows.
        sb.append("SELECT U.ID,U.NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
        sb.append("INNER JOIN TO_HORIZON_USER U ON T.OBJECT_ID=U.ID WHERE T.BIZ_ID=? ");
        sb.append("UNION ");
        sb.append("SELECT D.ID,D.DEPT_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
        sb.append("INNER JOIN TO_HORIZON_dept D ON T.OBJECT_ID=D.ID WHERE T.BIZ_ID=? ");
        sb.append("UNION ");
        sb.append("SELECT R.ID,R.ROLE_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
        sb.append("INNER JOIN TO_HORIZON_ROLE R ON T.OBJECT_ID=R.ID WHERE T.BIZ_ID=? ");
        sb.append("UNION ");
        sb.append("SELECT G.ID,G.GROUP_NAME, T.OBJECT_TYPE FROM TPR_HORIZON_Obj_Resource T ");
        sb.append("INNER JOIN TO_HORIZON_Group G ON T.OBJECT_ID=G.ID WHERE T.BIZ_ID=? ");

        // The same bizId is bound four times, once for each placeholder, in the order the selects
        // appear.
        List lstCondition = new ArrayList();
        lstCondition.add(bizId);
        lstCondition.add(bizId);
        lstCondition.add(bizId);
        lstCondition.add(bizId);

        String tenantCode = ContextFactory.getContext().getTenantCode();
        return Access.getMultiList(sb.toString(), lstCondition,tenantCode);
    }

    /**
     * ************************************
     * 返回：IAuthResource
     * **************************************
     */
    public abstract IAuthResource permisnRes();

    /**
     * ************************************
     * 参数：bizType
     * 返回：List
     * **************************************
     */
    public abstract List commonRes(String bizType);

    /**
     * ************************************
     * 功能：验证此资源本结点是否被授权
     * 参数：resCode
     * 参数：bizId
     * 返回：boolean
     * **************************************
     */
    public abstract boolean isPublicRes(String resCode,String bizId);
}
