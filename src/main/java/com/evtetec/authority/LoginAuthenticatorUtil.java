/*
 * Carries out one web login for the calling thread and sets up the session that results from it.
 * The caller first sets the request, the LoginAuthenticator and optionally the verify type on the
 * same thread, then calls login. login validates the input and passes the credential check, with a
 * tenant code parsed from the request, to the authenticator. It then checks the user's status,
 * fills the session and context, clears cached role entries outside development mode, and writes a
 * login log entry. Failure reasons go onto the request, where getFailReason reads them, and each
 * finished session is handed to the observers registered in the constructor.
 */
package com.evtetec.authority;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.context.ContextFactory;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.log.api.OperatorLogFactory;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.module.User;
import com.evtetec.third.SessionInfo;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.OnlineUserUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.utils.SessionValueItem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Per-login inputs live in ThreadLocals, so one shared instance can serve concurrent requests as
 * long as each thread sets its own values first. isAllowRepeatLogin and the observer list are
 * shared by every thread.
 */
public class LoginAuthenticatorUtil extends Observable {
    private static final Logger LOGGER = Logger.getLogger(LoginAuthenticatorUtil.class);

    private final String SQL_USER_DEPT = "select * from TOR_HORIZON_USER_DEPT where active=1 and isdefault=1 and user_id=?";
    private final String SQL_USER_DEPT_NAME = "select dept_name from TO_HORIZON_dept where id=?";
    
    /**
     * Each ThreadLocal returns only what the current thread set, so login, getFailReason and
     * setFailReason must run on the thread that called the setters.
     */
    private ThreadLocal threadLocal4LoginAuthenticator = new ThreadLocal();
    private ThreadLocal threadLocal4Request = new ThreadLocal();
    private ThreadLocal threadLocal4VerifyType = new ThreadLocal();
    /**是否允许重复登录**/
    private boolean isAllowRepeatLogin = true;
    /**
     * Static, so the same map is shared across all instances, and getMapIps hands out the live map
     * itself.
     */
    private static Map sessionIPMap =new HashMap();
    
    public LoginAuthenticatorUtil() {
        // Registering the online-user registry here is what makes the notifyObservers call in
        // setSessionInfo reach it on every successful login.
        addObserver(OnlineUserUtil.getInstance());
    }
    public static Map getMapIps(){
    	return sessionIPMap;
    }
    
    /**
     * 设置 <code>LoginAuthenticator</code> 对象。
     * 
     * @param loginAuthenticator <code>LoginAuthenticator</code> 对象。 
     */
    public void setLoginAuthenticator(LoginAuthenticator loginAuthenticator) {
        threadLocal4LoginAuthenticator.set(loginAuthenticator);
    }
    
    /**
     * 设置 <code>HttpServletRequest</code> 对象
     * 
     * @param request <code>HttpServletRequest</code> 对象。
     */
    public void setRequest(HttpServletRequest request) {
        threadLocal4Request.set(request);
    }
    
    /**
     * 设置验证类型。未知的验证类型按 "0" 处理。
     */
    public void setVerifyType(String verifyType) {
    	// Only "0", "1" and "2" are stored as given. Any other value, including null, is stored as
    	// "0"; for example "3" becomes "0" and a debug message is logged.
    	if ("0".equals(verifyType)) {
            threadLocal4VerifyType.set(verifyType);
    	}
    	else if ("1".equals(verifyType)) {
            threadLocal4VerifyType.set(verifyType);
    	}
    	else if ("2".equals(verifyType)) {
            threadLocal4VerifyType.set(verifyType);
    	}
    	else {
            threadLocal4VerifyType.set("0");
            if (LOGGER.isDebugEnabled()) {
                String msg = getInfo("horizon.login.bg.UnknownVerifyType");    // 未知的验证类型，即将使用登录名称来验证。
                LOGGER.debug(msg);
            }
    	}
    }
    
    /**
     * 设置是否允许重复登录。
     * 
     * @param isAllowRepeatLogin 是否允许重复登录。
     */
    public void setAllowRepeatLogin(boolean isAllowRepeatLogin) {
        this.isAllowRepeatLogin = isAllowRepeatLogin;
    }
    
    /**
     * 判断是否登录过。
     * 
     * @param request <code>HttpServletRequest</code>对象
     * @param loginName 用户登录名称。
     * @return 如果已经登录过，则返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public boolean hasLogin(HttpServletRequest request, String loginName) {
        // The message is looked up with a null request here, and setFailReason can only store it
        // if a request was set on this thread.
        if (request == null) {
            String msg = getInfo("horizon.login.ft.InvalidRequestObject", request); // 请求对象无效。
            setFailReason(msg);
            return false;
        }
        // A blank name picks its message by verify type, which getVerifyType reports as "0" when
        // none was set.
        if (loginName == null || loginName.trim().length() == 0) {
            // 验证信息无效。
            String verifyType = getVerifyType();    //默认值0为登录用户名。

            String msg = null;
            if ("0".equals(verifyType)) {
                msg = getInfo("horizon.login.ft.NotGetLoginName", request); // 没有获取登录名。
            }
            else if ("1".equals(verifyType)) {
                    msg = getInfo("horizon.login.ft.NotGetCertificateName", request); // 没有获取证书用户名。
            }
            else if ("2".equals(verifyType)) {
                msg = getInfo("horizon.login.ft.NotGetSsoLoginName", request); // 没有获取 SSO 登录名。
            }
            else {
                msg = getInfo("horizon.login.ft.NotGetUnknownLoginName", request); // 没有获取未知的登录名。
            }
            setFailReason(msg);
            return false;
        }
        // Passing false means a check on a client without a session reports false instead of
        // creating a session.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return false;
        }
        // setSessionInfo stores the attribute map under the session's own id, so it is looked up
        // here with that same key.
        final Object objMap = session.getAttribute(session.getId());
        if (objMap != null && objMap instanceof Map) {
            final Map m = (Map)objMap;
            if (m.isEmpty()) {
                return false;
            }
            SessionValueItem svi = (SessionValueItem)m.get("HZ_SESSION_LOGIN_NAME");
            if (svi == null) {
                return false;
            }
            String sessionLoginName = (String)svi.getValue();
            // The comparison ignores case because login stores names lowercased; for example
            // "Admin" matches a stored "admin".
            return sessionLoginName.equalsIgnoreCase(loginName);    // 与已存在的登录名称相比较
        }
        return false;
    }
    
    /**
     * 用户登录。检测用户登录名称及密码。
     * 
     * @param loginName　用户登录名称。
     * @param password　用户登录密码。
     * @return 如果登录成功，则返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public boolean login(String loginName, String password) {
        // Without a request there is nowhere to put a fail reason, so these setup errors are only
        // logged and getFailReason will return null.
        Object objRequest = threadLocal4Request.get();
        if (objRequest == null) {
            String msg = getInfo("horizon.login.bg.PrefixSetRequestObject"); // 你必须在调用登录方法前设置 request 对象。
            LOGGER.error(msg);
            return false;
        }
        HttpServletRequest request = (HttpServletRequest)objRequest;        
        if (loginName == null || loginName.trim().length() == 0) {
            String msg = getInfo("horizon.login.ft.InvalidUserLoginName", request); // 用户登录名称无效。
            setFailReason(msg);
            return false;
        }
        // The trim is only for the blank check. A password of only spaces is rejected, and
        // otherwise the untrimmed value is passed on.
        if (password == null || password.trim().length() == 0) {
            String msg = getInfo("horizon.login.ft.InvalidUserPassword", request); // 用户密码无效。
            setFailReason(msg);
            return false;
        }
        Object objLoginAuthenticator = threadLocal4LoginAuthenticator.get();
        if (objLoginAuthenticator == null) {
            String msg = getInfo("horizon.login.bg.PrefixSetAuthenticatorObject"); // 你必须在调用登录方法前设置 LoginAuthenticator 对象。
            LOGGER.error(msg);
            return false;
        }
        // One timestamp is shared by every SessionValueItem created for this login.
        long timeMillis = System.currentTimeMillis();
        LoginAuthenticator loginAuthenticator = (LoginAuthenticator)objLoginAuthenticator;
        loginAuthenticator.setRequest(request);
        // Clearing the user first keeps a user from an earlier call on this authenticator from
        // being taken for this attempt at the getUser check below.
        loginAuthenticator.setUser(null);
        
        // The tenant code is the first element from getTenantInfo, which is "system" when no
        // loginTenant parameter is sent.
        String tenantCode = getTenantInfo(request).get(0);
        boolean isOk = loginAuthenticator.login(loginName, password, tenantCode);
        // A rejected login is still logged, with the attempted name, verify type, servlet path and
        // client IP. The third argument here is "0", where the success path passes "1".
        if (isOk == false) {
            // 日志记录登录信息
            Map<String,Object> mapSessionInfo = new HashMap<String,Object>();
            mapSessionInfo.put("HZ_SESSION_LOGIN_NAME", 
                    getSessionValueItem(loginName, timeMillis));
            mapSessionInfo.put("HZ_SESSION_VERIFY_TYPE", 
                    getSessionValueItem(this.getVerifyType(), timeMillis));
            mapSessionInfo.put("KEY_SERVLET_PATH_111", 
                    request.getServletPath());
            mapSessionInfo.put("KEY_CLIENT_IP_111", 
                    request.getRemoteAddr());
            OperatorLogFactory.getInstance().saveLoginLog(mapSessionInfo, "1", "0");
            return false;
        }
        // The authenticator can report success yet give no user, and that case is treated as a
        // failed login.
        final User user = loginAuthenticator.getUser();
        if (user == null) {
            String msg = getInfo("horizon.login.ft.FailedToUserLogin", request); // 登录失败。
            setFailReason(msg);
            return false;
        }
        // Only status 1 may log in. 0 and 2 get their own messages, and any other value gets a
        // generic one.
        int userStatus = user.getActive();
        //检查用户状态
        if ( userStatus != 1) {
            String msg = null;
            if (userStatus == 0) { 
                msg = getInfo("horizon.login.ft.UserStatus4Stop", request); // 系统不允许该用户账户已停用状态登录。
            }
            else if (userStatus == 2) { 
                msg = getInfo("horizon.login.ft.UserStatus4Delete", request); // 系统不允许该用户账户已删除状态登录。
            }
            else {
                msg = getInfo("horizon.login.ft.UserStatus4Invalid", request); // 系统不允许该用户账户状态登录。
            }
            setFailReason(msg);            
            return false;
        }
        // The name is lowercased before it is stored in the session, which hasLogin and the
        // repeat-login check then use.
        if (user.getLoginName() != null) {
            user.setLoginName(user.getLoginName().toLowerCase());
        }
        
        // This resets the context before setSessionInfo stores the new session map into it, so the
        // order of these two calls matters.
        initOperatorLogContext();
        setSessionInfo(request, user, timeMillis);
        //如果不是开发模式，则重新加载权限。
        ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
        boolean isDev = info.isDevelopRunMode();
        // Keys are built as id_tenant_suffix; for user id "u1" and tenant "system" they are
        // "u1_system_roles" and "u1_system_parentroles". Removing them makes roles load again
        // instead of coming from the cache.
        if(!isDev){
	        ICache cache = CacheFactory.getCache();
	        cache.remove(user.getId()+"_"+tenantCode+"_roles");
	        cache.remove(user.getId()+"_"+tenantCode+"_parentroles");
        }
        // 日志记录登录信息
        Map mapSessionInfo = new HashMap();
        mapSessionInfo.put("HZ_SESSION_LOGIN_NAME", 
                getSessionValueItem(user.getLoginName(), timeMillis));
        mapSessionInfo.put("HZ_SESSION_USER_NAME", 
                getSessionValueItem(ContextFactory.getContext().getUserName(), timeMillis));
        //get dept
        mapSessionInfo.put("HZ_SESSION_DEPT_NAME", 
                getSessionValueItem(ContextFactory.getContext().getDeptName(), timeMillis));
        
        mapSessionInfo.put("KEY_SERVLET_PATH_111", 
                request.getServletPath());
        mapSessionInfo.put("KEY_CLIENT_IP_111", 
                request.getRemoteAddr());
        OperatorLogFactory.getInstance().saveLoginLog(mapSessionInfo, "1", "1");
        return true;
    }
    
    /**
     * 取得登录失败原因。
     * 
     * @return 返回登录失败原因信息。
     */
    public String getFailReason() {
        // The reason is read back from the attribute setFailReason wrote, so it is only available
        // on the same thread while that request is current.
        Object obj = threadLocal4Request.get();
        if (obj != null) {
            HttpServletRequest request = (HttpServletRequest)obj;
            Object msgObj = request.getAttribute("FailedUserLoginMsg");
            if (msgObj != null) {
                return (String)msgObj;
            }
        }
        return null;
    }
    
    /**
     * 设置登录失败原因。
     * 
     * @param failReason 登录失败原因信息。
     */
    private void setFailReason(String failReason) {
        // With no request on this thread the reason can only be logged.
        Object obj = threadLocal4Request.get();
        if (obj != null) {
            HttpServletRequest request = (HttpServletRequest)obj;
            request.setAttribute("FailedUserLoginMsg", 
                    failReason);
            LOGGER.error(failReason);
        }
        else {
            LOGGER.error(failReason);
        }
    }
    
    /**
     * 设置 Session 信息。设定的信息包括有登录用户名称、当前用户组织、用户风格及租户等信息。
     * 
     * @param request <code>HttpServletRequest</code> 对象。
     * @param user <code>User</code> 对象。
     * @param timeMillis 时间毫秒。
     */
    private void setSessionInfo(HttpServletRequest request, User user, long timeMillis) {
        // changeSessionId keeps this same session object, so the later session.getId() calls
        // return the new id, and that is the key hasLogin looks up.
        HttpSession session = request.getSession();
        // 登录成功后更换会话 id，会话中的属性保留
        request.changeSessionId();
        // Lists the session's attribute names at debug level, or reports that there are none.
        if (LOGGER.isDebugEnabled()) {
            int i = 1;
            for (Enumeration it = session.getAttributeNames(); it.hasMoreElements();) {
                Object obj = it.nextElement();
                LOGGER.debug((i++) + " session key: " + obj);
            }
            if (i == 1) {
                LOGGER.debug("Not exist any session key.");
            }
        }
        //saas
        List<String> tenant = getTenantInfo(request);
        String tenantCode = tenant.get(0);
        String tenantName = tenant.size() > 1 ? tenant.get(1) : null;
        //serverCode获取
		String serverCode = request.getParameter("serverCode");
        Map saasMap = new HashMap();
        saasMap.put("SAAS_TENANT_CODE", tenantCode);
        saasMap.put("SAAS_TENANT_NAME", tenantName);
        saasMap.put("SAAS_SERVER_CODE", serverCode);
        
        // Every value is wrapped in a SessionValueItem stamped with the login time.
        Map m = new HashMap(12);
        m.put("HZ_SESSION_USER_ID", 
                getSessionValueItem(user.getId(), timeMillis));
        m.put("HZ_SESSION_USER_NAME", 
                getSessionValueItem(user.getName(), timeMillis));
        m.put("HZ_SESSION_LOGIN_NAME", 
                getSessionValueItem(user.getLoginName(), timeMillis));
        m.put("HZ_SESSION_USER_STYLE", 
                getSessionValueItem(user.getUserStyle(), timeMillis));
        m.put("HZ_SESSION_VERIFY_TYPE", 
                getSessionValueItem(getVerifyType(), timeMillis));
        m.put("SAAS_MAP", 
                getSessionValueItem(saasMap, timeMillis));   
        
         //*****存在部门*****
        if (StringUtil.hasValue(user.getDeptId())) {
            String deptName;
	        if (StringUtil.hasValue(user.getDeptName())) {
	                deptName = user.getDeptName();
	        } else {
	                deptName = "";
	                String msg = getInfo("horizon.login.bg.NotExistDepartment"); // 当前用户不存在任何组织信息。该用户组织 id 为 '${deptId}'。
	                msg = LanguageUtil.replace(msg, "deptId", user.getDeptId());
	                LOGGER.debug(msg);
	        }
	        
	        m.put("HZ_SESSION_DEPT_ID", 
	                getSessionValueItem(user.getDeptId(), timeMillis));
	        m.put("HZ_SESSION_USER_DEPT_STATUS", 
	                getSessionValueItem("DEPT", timeMillis));
	        m.put("HZ_SESSION_DEPT_NAME", 
	                getSessionValueItem(deptName, timeMillis));
        } else {
                String deptName = "";
                if (LOGGER.isDebugEnabled()) {
                        String msg = getInfo("horizon.login.bg.UserNotJoinDepartment"); // 该用户未加入某个组织之中。用户 id 为 '${userId}'，名称为 '${userName}'。登录名称为('${loginName}')。
                        msg = LanguageUtil.replace(msg, "userId", user.getId());
                        msg = LanguageUtil.replace(msg, "userName", user.getName());
                        msg = LanguageUtil.replace(msg, "loginName", user.getLoginName());
                        LOGGER.debug(msg);
                }
        }
        
        // The attribute key is the session's current id, so the map is tied to this id after the
        // change above.
        session.setAttribute(session.getId(), m);
        //===================set context begin======================
        ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();
        contextSetter.setSessionAttributesMap(m);
        //====================set context end======================
        
        //===================set adapter session begin======================
        setAdapterSessionInfo(session);
        //====================set adapter session end======================
        
        m.put("KEY_SERVLET_PATH_111", 
                request.getServletPath());
        m.put("KEY_CLIENT_IP_111", request.getRemoteAddr());
        //设置是否允许重复登录。
        if (!isAllowRepeatLogin) {
            String loginName = user.getLoginName();
            OnlineUserUtil ouUtil = OnlineUserUtil.getInstance();
            boolean isLogined = ouUtil.isLogin(loginName);
            if (isLogined) {
                ouUtil.stopSession(loginName);
            }
        }
        // 同时登录的请求共用本对象的变更标志，标志与通知须一同进行，否则其中一次登录不会通知观察者
        synchronized (this) {
            setChanged();
            // Each observer gets the session as its argument, including the online-user registry
            // added in the constructor.
            notifyObservers(session);
        }
    }
    
    /**
     * Returns [code, name] for the tenant. With no parameter it returns a two-element default
     * list. The separator is "~" only when "~" occurs after the first character, otherwise ","; so
     * "t01~A,B" gives ["t01", "A,B"], and ",t01" gives ["t01"] because empty parts are dropped.
     */
    private List<String> getTenantInfo(HttpServletRequest request){
    	String loginTenant = request.getParameter("loginTenant");
    	List<String> list = Lists.newArrayList("system", "\u7cfb\u7edf\u7a7a\u95f4");
    	if(StringUtil.hasValue(loginTenant)){
    		String s = ",";
    		if(loginTenant.indexOf("~") > 0){
    			s = "~";
    		}
    		list = Splitter.on(s).omitEmptyStrings().splitToList(loginTenant);
    	}
    	return list;
    }
    private void setAdapterSessionInfo(HttpSession session){
    	// SAAS_MAP was put into the session map by setSessionInfo just before this call.
    	Map<String, String> saasMap = (Map<String, String>)SessionUtil.getAttribute(session, "SAAS_MAP");
        String userId = SessionUtil.getUserId(session);
        String userName = SessionUtil.getUserName(session);
        String deptId = SessionUtil.getDeptId(session);
        String deptName = SessionUtil.getDeptName(session);
        String tenantCode = saasMap.get("SAAS_TENANT_CODE");
        String tenantName = saasMap.get("SAAS_TENANT_NAME");
    	//set adapter session
        SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
    	Map<String,String> sessionMap = Maps.newHashMap();
    	sessionMap.put("HORIZON_SESSION_USER_ID", userId);
    	sessionMap.put("HORIZON_SESSION_USER_NAME", userName);
    	sessionMap.put("HORIZON_SESSION_DEPT_ID", deptId);
    	sessionMap.put("HORIZON_SESSION_DEPT_NAME", deptName);
    	sessionMap.put("HORIZON_SESSION_TENANT_CODE", tenantCode);
    	sessionMap.put("HORIZON_SESSION_TENANT_NAME", tenantName);
    	// The tenant code serves as both the tenant code and the tenant identifier for the
    	// adapter.
    	sessionMap.put("HORIZON_SESSION_TENANT_IDENTIFIER", tenantCode);
    	sessionInfo.setSessionInfo(session, sessionMap);
    }
    
    
    /**
     * 取得验证类型。其中的验证类型有：
     * <p>
     * 0 - 登录名称验证。
     * 1 - 证书验证。
     * 2 - 第三方 SSO 验证。
     * 
     * @return 取得验证类型。
     */
    private String getVerifyType() {
        Object objVerifyType = threadLocal4VerifyType.get();
        if (objVerifyType != null) {
            return (String)objVerifyType;
        }
        
        // "0", the login-name type, is the default when this thread never set a type.
        return "0";
    }
    
    /**
     * 取得 <code>SessionValueItem</code> 对象。
     * 
     * @param obj Session 值对象。
     * @param timeMillis Session 时间毫秒值。
     * @return 返回 <code>SessionValueItem</code> 对象。
     */
    private SessionValueItem getSessionValueItem(Object obj, long timeMillis) {
        return new SessionValueItem(obj, timeMillis);
    }
    
    /**
     * 初始化日志操作主题（Context）。
     *
     */
    private void initOperatorLogContext() {
        // A new OperatorLogContext is created for each login, so log data from an earlier login on
        // this thread is not carried over.
        OperatorLogContext operLogContext = new OperatorLogContext();
        ContextSetter contextSetter = ContextFactoryProxy.getAbstractContext();
        contextSetter.reset();
        contextSetter.setOperatorLogContext(operLogContext);
    }
    
    /**
     * 获取国际化资源信息。
     *  
     * @param name 资源名称。
     * @return 返回国际化资源信息。
     */
    private static String getInfo(final String name) {
        // This variant is used for messages that are only logged, while messages stored as fail
        // reasons use the request-taking variant below.
        return LanguageUtil.getInfo(name);
    }
    
    /**
     * 获取国际化资源信息。
     *  
     * @param name 资源名称。
     * @param request <code>HttpServletRequest</code> 对象。
     * @return 返回国际化资源信息。
     */
    private static String getInfo(final String name, 
            final HttpServletRequest request) {
        return LanguageUtil.getInfo(name, request);
    }
}
