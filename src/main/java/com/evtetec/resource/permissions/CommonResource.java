/*
 * Decides whether a resource record is public, meaning it has no entry in the authorization table
 * for this business type. The constructor loads every authorization row for the type once, under
 * the current tenant, and indexes them by resource code plus business id. isPublicBizId then
 * answers from that index without touching the database again, so rows added later are not seen by
 * this instance.
 */
package com.evtetec.resource.permissions;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 功能： 公用资源，非授权资源，可供所有登陆成功的用户使用
 */
public abstract class CommonResource implements ICommonResource {

    private static Logger loger = Logger.getLogger(CommonResource.class);
    /**
     * Keys are resCode concatenated with bizId. Only the presence of a key matters, so every value
     * is null.
     */
    private Map validateMap;
    private String biztype;
    private List hasAuthorized;

    public CommonResource(String bizType) {
        biztype = bizType;
        // Runs the query during construction. biztype must therefore be assigned first, because
        // getAuthorizedResource binds it.
        this.init();
    }

    void init() {
        hasAuthorized = getAuthorizedResource();
        validateMap = new HashMap ();
        // A null or empty query result leaves the map empty, which makes every valid pair count as
        // public.
        if (!ListUtil.isEmpty(hasAuthorized)) {
            Iterator it = hasAuthorized.iterator();
            while (it.hasNext()) {
                AuthResource auth = (AuthResource) it.next();
                String key = auth.getResCode().concat(auth.getBizId());
                validateMap.put(key, null);
            }
        }
    }

    /**
     * ************************************
     * 参数：resCode
     * 参数：bizId
     * 返回：boolean
     * **************************************
     */
    public boolean isPublicBizId(String resCode, String bizId) {
        // Blank input is logged and treated as not public.
        if (anyBlank(resCode, bizId)) {
            loger.error(".....................参数错：resCode or bizId is empty or null");
            return false;
        }
        String key = resCode.concat(bizId);
        // Public means absent from the authorized set. For example, an authorized row with code
        // "view" and bizId "7" makes ("view", "7") return false, while ("view", "8") returns true.
        return !validateMap.containsKey(key);
    }

    /**
     * ************************************
     * 功能： 已授权的资源明细
     * 返回：List
     * **************************************
     */
    public List getHasAuthorized() {
        // The raw rows loaded at construction. The value may be null or empty when nothing was
        // authorized.
        return hasAuthorized;
    }

    private List getAuthorizedResource() {
        List lstCondition = new ArrayList();
        StringBuffer buf = new StringBuffer();
        buf.append(" SELECT RU.*, R.RES_CODE FROM TP_HORIZON_Role RU ");
        buf.append(" JOIN TP_HORIZON_resource R ON RU.RES_ID=R.ID WHERE RU.BIZ_TYPE=?");
        lstCondition.add(biztype);
        String tenantCode = ContextFactory.getContext().getTenantCode();
        return Access.getMultiObject(buf.toString(), lstCondition, AuthResource.class,tenantCode);
    }

    private boolean anyBlank(String resCode, String bizId) {
        return !StringUtil.hasValue(resCode) || !StringUtil.hasValue(bizId);
    }
}
