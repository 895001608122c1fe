/*
 * Answers permission checks and resource lookups for the current user and department, read from
 * the session as HZ_SESSION_USER_ID and HZ_SESSION_DEPT_ID. Menu and business-type queries go
 * through an AuthorizerMenu and button or module checks through an AuthorizerModules, each built
 * fresh on every call from those two ids. The session comes from the request that setRequest
 * stored for the calling thread, or from the injected Context when no request is stored. Four
 * interface methods are refused by throwing HorizonException.
 */
package com.evtetec.authority.authentication;

import com.evtetec.context.Context;
import com.evtetec.exception.HorizonException;
import com.evtetec.resource.menu.AuthorizerMenu;
import com.evtetec.resource.modules.AuthorizerModules;
import com.evtetec.resource.permissions.IAuthResource;
import com.evtetec.util.ListUtil;
import com.evtetec.util.SessionUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 权限认证
 */
public class AuthenticationImpl implements Authentication {
    
    /**
     * Holds one request per thread, so a shared instance can serve concurrent requests; a thread
     * that never called setRequest gets null here and reads from context instead.
     */
    private ThreadLocal requestThreadLocal = new ThreadLocal();
    private Context context;
    
    public void setRequest(HttpServletRequest request) {
        requestThreadLocal.set(request);
    }
    
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取模型下按钮权限
     */
    public List getModuleViewList(String parentId) {
        String userId = getUserId();
        String deptId = getDeptId();
        AuthorizerModules modules = new AuthorizerModules(userId, deptId);
        IAuthResource authres = modules.permisnRes();
        //到权限表中获取分配的资源
        List lstPermisn = authres.permisnResource("MODULEOPERRES", "VIEW");
        //获取具有所有权限的资源
        List lstCommon = modules.commonRes("VIEW");
        // The returned list is the common VIEW list itself, with the permitted MODULEOPERRES/VIEW
        // resources appended after it; duplicates are not removed, so a resource in both lists
        // appears twice.
        if (!ListUtil.isEmpty(lstPermisn)) {
            lstCommon.addAll(lstPermisn);
        }
        
        return lstCommon;
    }

    @Override
    public List getObjectListByBizId(String bizId) {
        // Unlike the other menu methods, this uses the no-argument AuthorizerMenu, so no user or
        // department id from the session is passed in.
        AuthorizerMenu menu = new AuthorizerMenu();
        return menu.getAuthorizerObject(bizId);
    }
    
    public List getResList(String bizType) {
        AuthorizerMenu menu = authMenu();
        IAuthResource menures = menu.permisnRes();
        return menures.permisnResource(bizType);
    }
    
    @Override
    public List getResList(String bizType, String resCode) {
        AuthorizerMenu menu = authMenu();
        IAuthResource menures = menu.permisnRes();
        return menures.permisnResource(bizType, resCode);
    }

    public boolean validate(String resCode, String bizId, String bizType) {
        return authMenu().validator(resCode, bizId, bizType);
    }

    private AuthorizerMenu authMenu() {
        String userId = this.getUserId();
        String deptId = this.getDeptId();
        return new AuthorizerMenu(userId, deptId);
    }

    /**
     * 按钮验证
     */
    public boolean validateByView(String buttonId, String viewId) {
        // View buttons are granted with business type MODULESVIEW (ModulesViewBtnAction).
        return validateResId(buttonId, viewId, "MODULESVIEW");
    }

    /**
     * 按钮验证
     */
    public boolean validateByTable(String buttonId, String formId) {
        // Table buttons are checked under business type MODULESTABLE with the form id as the
        // business id; the view and table paths both end in AuthorizerModules.validator.
        return validateResId(buttonId, formId, "MODULESTABLE");
    }

    /**
     * 按钮验证
     */
    public boolean validateResId(String resId, String bizId, String bizType) {
        String userId = getUserId();
        String deptId = getDeptId();
        AuthorizerModules modules = new AuthorizerModules(userId, deptId);
        return modules.validator(resId, bizId, bizType);
    }

    private String getUserId() {
        return (String) getAttributeFromSession("HZ_SESSION_USER_ID");
    }

    private String getDeptId() {
        return (String) getAttributeFromSession("HZ_SESSION_DEPT_ID");
    }

    private Object getAttributeFromSession(String attrKey) {
        HttpServletRequest request = getRequest();
        Object obj=null;
        // A request stored on this thread takes priority over the context; the Context path needs
        // setContext to have been called, because context is otherwise null.
        if (request != null) {
            HttpSession session = request.getSession();
            obj = SessionUtil.getAttribute(session, attrKey);
        } else {
            obj = context.getSessionAttribute(attrKey);
        }
        return obj;
    }
    
    private HttpServletRequest getRequest(){
        return (HttpServletRequest)this.requestThreadLocal.get();
    }
    
    @Override
    public List getResList(int resType){
        // Kept only to satisfy the interface; callers must use the overloads that take a business
        // type or business id.
        throw new HorizonException("非法请求参数:禁止使用");
    }
    
    @Override
    public List getViewResList(){
        throw new HorizonException("非法请求参数:禁止使用");
    }
    
    @Override
    public boolean validate(String resCode){
        throw new HorizonException("非法请求参数:禁止使用");
    }
    
    @Override
    public boolean validateResId(String resId){
        throw new HorizonException("非法请求参数:禁止使用");
    }
}
