/*
 * Static entry points for resource permission checks and for fetching the resources a user is
 * permitted to use. Each method finds a tenant code, takes a per-thread validator and hands a
 * fixed resource group and operation code to validateBizAuth or getResList. Two validators are
 * created lazily per thread and held in ThreadLocals: a general ResValidateImpl and a
 * DesignCreatorValidateImpl. The module, view, form, menu and button lists join results from both.
 * Unless a Context is passed in, the tenant code comes from ContextFactory's current context, not
 * from the request.
 */
package com.evtetec.permission.validate;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.permission.tree.AuthTenantUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ResValidateUtil {
    /**
     * Raw ThreadLocal holding the current thread's general validator, so each read needs a cast to
     * ResValidateInteface.
     */
    private static ThreadLocal threadLocalAuthentication = new ThreadLocal();

    /**
     * Raw ThreadLocal holding the current thread's design-creator validator, kept apart from the
     * general one.
     */
    private static ThreadLocal threadDesignAuthentication = new ThreadLocal();

    /**
     * Creates a ResValidateImpl on a thread's first call and returns that same instance on later
     * calls from that thread, so threads never share a validator.
     */
    private static ResValidateInteface getValidateObject() {

        ResValidateInteface objAuthentication = (ResValidateInteface) threadLocalAuthentication.get();
        if (objAuthentication == null) {
            objAuthentication = new ResValidateImpl();
            threadLocalAuthentication.set(objAuthentication);
        }
        return objAuthentication;
    }

    /**
     * Same lazy per-thread pattern as getValidateObject, but yields a DesignCreatorValidateImpl.
     */
    private static ResValidateInteface getDesignValidateObject() {

        ResValidateInteface objAuthentication =
                (ResValidateInteface) threadDesignAuthentication.get();
        if (objAuthentication == null) {
            objAuthentication = new DesignCreatorValidateImpl();
            threadDesignAuthentication.set(objAuthentication);
        }
        return objAuthentication;
    }

    /**
     * The request argument is not read; the tenant code comes only from ContextFactory, so a
     * context must already be set for the calling thread.
     */
    public static String getDbIdentified(HttpServletRequest request) {
        return ContextFactory.getContext().getTenantCode();
    }


    /**
     * Tries three sources in turn: the serverCode request parameter, the context's server code,
     * then SAAS_SERVER_CODE in the session's SAAS_MAP. A missing or empty value and the literal
     * text "null" all count as absent, so "?serverCode=null" moves on to the context value.
     */
    public static String getServerCode(HttpServletRequest request) {
        String serverCode = request.getParameter("serverCode");
        if (!StringUtil.hasValue(serverCode) || serverCode.equals("null")) {
            serverCode = ContextFactory.getContext().getServerCode();
        }
        if (!StringUtil.hasValue(serverCode) || serverCode.equals("null")) {
            // Third source, read only when the first two gave nothing usable.
            Map<String, String> saasMap = (Map) SessionUtil.getAttribute(request.getSession(),
                    "SAAS_MAP");
            // May still return null when the session has no SAAS_MAP or it has no
            // SAAS_SERVER_CODE entry.
            serverCode = saasMap == null ? null : saasMap.get("SAAS_SERVER_CODE");
        }
        return serverCode;
    }


    /**
     * Checks one resource code on one business record for the tenant in the current context and
     * returns the validator's answer unchanged.
     */
    public static boolean validateResAuth(HttpServletRequest request, String bizId, String resCode) {
        String tenantCode = getDbIdentified(request);
        ResValidateInteface resValidate = getValidateObject();

        return resValidate.validateBizAuth(request, bizId, resCode, tenantCode);
    }

    /**
     * Context overload for callers without a request: the tenant code comes from the given context
     * rather than from ContextFactory.
     */
    public static boolean validateResAuth(Context context, String bizId, String resCode) {
        String tenantCode = context.getTenantCode();
        ResValidateInteface resValidate = getValidateObject();

        return resValidate.validateBizAuth(context, bizId, resCode, tenantCode);
    }

    /**
     * 验证租户整体操作权限
     */
    public static boolean validateTenantApp(HttpServletRequest request) {
        // The tenant's record id, not its code, is the bizId checked against the "TEANANT_APP"
        // resource; the tenant code still goes as the last argument.
        String tenantCode = ContextFactory.getContext().getTenantCode();
        Map<String, String> tenant = AuthTenantUtil.getTenantInfo(tenantCode);
        //获取租户数据的id主键
        String tenantId = tenant.get("id");
        ResValidateInteface resValidate = getValidateObject();

        return resValidate.validateBizAuth(request, tenantId, "TEANANT_APP", tenantCode);
    }

    /**
     * Same tenant-id lookup as validateTenantApp, checked against "TEANANT_DESINGER".
     */
    public static boolean validateTenantDesigner(HttpServletRequest request) {

        ResValidateInteface resValidate = getValidateObject();
        String tenantCode = ContextFactory.getContext().getTenantCode();
        Map<String, String> tenant = AuthTenantUtil.getTenantInfo(tenantCode);
        //获取租户数据的id主键
        String tenantId = tenant.get("id");
        return resValidate.validateBizAuth(request, tenantId, "TEANANT_DESINGER", tenantCode);
    }

    /**
     * Same tenant-id lookup, checked against "TEANANT_MANAGE".
     */
    public static boolean validateTenantManage(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        String tenantCode = ContextFactory.getContext().getTenantCode();
        Map<String, String> tenant = AuthTenantUtil.getTenantInfo(tenantCode);
        //获取租户数据的id主键
        String tenantId = tenant.get("id");
        return resValidate.validateBizAuth(request, tenantId, "TEANANT_MANAGE", tenantCode);
    }

    /**
     * Shorthand for the "VISIT" operation on one business record.
     */
    public static boolean validateResVisit(HttpServletRequest request, String bizId) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.validateBizAuth(request, bizId, "VISIT",
                getDbIdentified(request));
    }


    /**
     * Shorthand for the "MANAGE" operation on one business record.
     */
    public static boolean validateResManage(HttpServletRequest request, String bizId) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.validateBizAuth(request, bizId, "MANAGE",
                getDbIdentified(request));
    }

    /**
     * Shorthand for the "SELECT" operation on one business record.
     */
    public static boolean validateResSelect(HttpServletRequest request, String bizId) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.validateBizAuth(request, bizId, "SELECT",
                getDbIdentified(request));
    }

    /**
     * The design-creator check runs first. The general "VISIT" check runs only when it fails, so a
     * module's creator gets access without a VISIT grant. For example, if the design check returns
     * true, the general validator is never called.
     */
    public static boolean validateModuleResVisit(HttpServletRequest request, String bizId) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        boolean authorized = designCreatorValidate.validateBizAuth(request, bizId,
                "DESIGN", getDbIdentified(request));
        if (!authorized) {
            authorized = resValidate.validateBizAuth(request, bizId, "VISIT",
                    getDbIdentified(request));
        }
        return authorized;
    }

    /**
     * The list comes only from the general validator, using the MODULEOPER group with the "DESIGN"
     * operation.
     */
    public static List getAuthModuleList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        getDesignValidateObject();
        return resValidate.getResList(request, "MODULEOPER",
                "DESIGN", getDbIdentified(request));
    }

    /**
     * Joins the MODULEVIEW entries granted "VISIT" with the design validator's TF_HORIZON_VIEW
     * entries for "DESIGN". An entry in both lists appears twice.
     */
    public static List getAuthModuleViewList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        List authList = resValidate.getResList(request, "MODULEVIEW",
                "VISIT", getDbIdentified(request));
        List creatorList = designCreatorValidate.getResList(request,
                "TF_HORIZON_VIEW", "DESIGN",
                getDbIdentified(request));
        // Appends into the list returned by the first call rather than into a new list, so that
        // list must be non-null and support addAll.
        authList.addAll(creatorList);
        return authList;
    }

    /**
     * Same two-validator merge as the view list, for MODULETABLE grants and TF_HORIZON_TABLE
     * design entries.
     */
    public static List getAuthModuleFormList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        List authList = resValidate.getResList(request, "MODULETABLE",
                "VISIT", getDbIdentified(request));
        List creatorList = designCreatorValidate.getResList(request,
                "TF_HORIZON_TABLE", "DESIGN",
                getDbIdentified(request));
        authList.addAll(creatorList);

        return authList;
    }

    /**
     * Same merge, for MODULEMENU grants and TS_HORIZON_MENU design entries.
     */
    public static List getAuthModuleMenuList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        List authList = resValidate.getResList(request, "MODULEMENU",
                "VISIT", getDbIdentified(request));
        List creatorList = designCreatorValidate.getResList(request,
                "TS_HORIZON_MENU", "DESIGN",
                getDbIdentified(request));
        authList.addAll(creatorList);

        return authList;
    }

    /**
     * Same merge, for FORMBUTTON grants and TF_HORIZON_FORM_BUTTON design entries.
     */
    public static List getAuthFormButtonList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        List authList = resValidate.getResList(request, "FORMBUTTON",
                "VISIT", getDbIdentified(request));
        List creatorList = designCreatorValidate.getResList(request,
                "TF_HORIZON_FORM_BUTTON", "DESIGN",
                getDbIdentified(request));
        authList.addAll(creatorList);
        return authList;
    }

    /**
     * Same merge, for VIEWBUTTON grants and TF_HORIZON_VIEW_BUTTON design entries.
     */
    public static List getAuthViewButtonList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        ResValidateInteface designCreatorValidate = getDesignValidateObject();
        List authList = resValidate.getResList(request, "VIEWBUTTON",
                "VISIT", getDbIdentified(request));
        List creatorList = designCreatorValidate.getResList(request,
                "TF_HORIZON_VIEW_BUTTON", "DESIGN",
                getDbIdentified(request));
        authList.addAll(creatorList);
        return authList;
    }

    /**
     * Organisations the user may select. It differs from getAuthOrgManageList only in the "SELECT"
     * operation.
     */
    public static List getAuthOrgList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "ORGOPER",
                "SELECT", getDbIdentified(request));
    }

    /**
     * Organisations the user may manage, in the same ORGOPER group as getAuthOrgList.
     */
    public static List getAuthOrgManageList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "ORGOPER",
                "MANAGE", getDbIdentified(request));
    }

    /**
     * Calls the four-argument getResList, which takes no cache flag.
     */
    public static List getAuthUserMenuList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "USERMENUOPER",
                "VISIT", getDbIdentified(request));
    }

    /**
     * Forwards isCache to the five-argument getResList overload.
     */
    public static List getAuthUserMenuList(HttpServletRequest request, boolean isCache) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "USERMENUOPER",
                "VISIT", getDbIdentified(request), isCache);
    }

    /**
     * Admin menus granted "VISIT", with no cache flag.
     */
    public static List getAuthAdminMenuList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "ADMINMENUOPER",
                "VISIT", getDbIdentified(request));
    }

    /**
     * Admin-menu counterpart of the cached user-menu overload.
     */
    public static List getAuthAdminMenuList(HttpServletRequest request, boolean isCache) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "ADMINMENUOPER",
                "VISIT", getDbIdentified(request), isCache);
    }

    /**
     * User menus the caller may manage rather than only visit.
     */
    public static List getAuthUserMenuManageList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "USERMENUOPER",
                "MANAGE", getDbIdentified(request));
    }

    /**
     * Admin menus the caller may manage.
     */
    public static List getAuthAdminMenuManageList(HttpServletRequest request) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(request, "ADMINMENUOPER",
                "MANAGE", getDbIdentified(request));
    }

    /**
     * General form of the list methods above, with the group and operation codes given by the
     * caller.
     */
    public static List getAuthResList(HttpServletRequest request, String resGroupCode,
                                      String resCode) {
        ResValidateInteface resValidate = getValidateObject();
        String dbIdentifier = getDbIdentified(request);
        return resValidate.getResList(request, resGroupCode, resCode, dbIdentifier);
    }

    /**
     * Context variant: both the tenant code and the lookup come from the given context, not from
     * ContextFactory or a request.
     */
    public static List getAuthResList(Context context, String resGroupCode,
                                      String resCode) {
        ResValidateInteface resValidate = getValidateObject();
        String dbIdentifier = context.getTenantCode();
        return resValidate.getResList(context, resGroupCode, resCode, dbIdentifier);
    }

    /**
     * Works without a request or context. dbIdentifier is the second parameter here but is passed
     * last to getResList, after the group and resource codes.
     */
    public static List getAuthResList(String userId, String dbIdentifier, String resGroupCode,
                                      String resCode) {
        ResValidateInteface resValidate = getValidateObject();
        return resValidate.getResList(userId, resGroupCode, resCode, dbIdentifier);
    }
}
