/*
 * Servlet filter that decides, for each request, whether the logged-in user may reach the
 * requested path. init reads three things into fields that doFilter only reads: the on/off switch,
 * a semicolon-separated list of exempt paths and the denial page. doFilter lets the request
 * through when the switch is off, the session has no user id, the path is exempt, no configuration
 * entry fits the path and request parameters, or the fitting entry is inactive. Otherwise it asks
 * the validator chosen by the entry's source type. A refusal sets a context message, forwards to
 * the denial page and writes an access log entry.
 */
package com.evtetec.components.uri.authconfig.filter;

import com.evtetec.components.uri.authconfig.URIService;
import com.evtetec.components.uri.authconfig.validator.AuthURIFactory;
import com.evtetec.components.uri.authconfig.validator.AuthURIHelp;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.api.OperatorLogFactory;
import com.evtetec.module.AuthURI;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 鉴权过滤器。
 */
public class AuthenticatorFilter implements Filter{
 
	private URIService uriservice;// 鉴权URL配置服务
	
	/**
	 * Prefix used to normalise paths; init and doFilter both prepend it, so stored exempt paths
	 * and request paths compare in the same form.
	 */
	private String slash = "/";
	
	/** 例外URL */
	private Map mapExceptiveURL;
	
	/** 鉴权失败以后显示的页面 */
	private String errorPage;
	
	/**
	 * Raw "switch" init parameter; doFilter treats null, blank or exactly "off" as disabled, and
	 * the comparison is case-sensitive, so "OFF" keeps checks on.
	 */
	private String switchKey;
	
	/**
	 * destroy.
	 */
	public void destroy() {		
	}

	/**
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException { 
		
		// Validators and the error page share this context, so clearing its message first stops a
		// denial text from an earlier request from showing.
		Context context = ContextFactory.getContext();
		context.setMessage(""); // 清除前面的警告信息
		
		// 当前登录用户信息
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		
		// getSession() creates a session when none exists, so the user-id lookup below always has
		// a session to read.
		HttpSession session = request.getSession();
		
		//当前登录用户id
		String userId = SessionUtil.getUserId(session);
		// 当前登录用户名称
		@SuppressWarnings("unused") String userName = SessionUtil.getUserName(session);
		
		//当前登录部门id
		@SuppressWarnings("unused")
		String deptId = SessionUtil.getDeptId(session);
		//当前登录部门名称
		@SuppressWarnings("unused")
		String deptName = SessionUtil.getDeptName(session);
		
		// 当前访问源URL
		String servletPath = request.getServletPath();
		
		// 登陆IP
		@SuppressWarnings("unused")
		String loginIP = context.getIP();
		
		// 未配置开关或开关为off时，关闭鉴权
		if (!StringUtil.hasValue(switchKey) || switchKey.equals("off")) {
			// 关闭鉴权
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		} 
		
		// 没登录，直接放行
		if(!StringUtil.hasValue(userId)){
			// Requests without a user id in the session are not checked by this filter at all.
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		
		// 请求路径为空
		if (servletPath == null) {
			// 用户无权访问，导向到无权界面
			this.forward(servletRequest, servletResponse);
			return;
		}		
		
		// 对URL进行预处理
		if (!servletPath.startsWith(this.slash)) {
			// E.g. "user/list.do" becomes "/user/list.do", the same form init gives exempt paths.
			servletPath = this.slash + servletPath;
		}
		
		// 例外URL不作过滤		
		if (mapExceptiveURL.containsKey(servletPath)) {
			// The lookup is an exact key match on the servlet path, which does not contain the
			// query string.
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		
		//获得页面的URL参数名称和参数值得键值对
		Map paramAndValues = getParamAndValuesByContext(context);
		// 根据URL获得所有鉴权配置的数据，并且只是返回该URL对应的唯一的 一个配置。（该Url有参数的限制）
		// 从已经配置好的地址中找，而不是从菜单和功能中找。
		AuthURI authuri = AuthURIHelp.getAuthConfigByURLFilter(servletPath, paramAndValues);		
		// 如果没有鉴权配置，则跳过
		if (authuri == null) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		
		// Active flag "0" means the entry exists but checking is off; any other value, including
		// null, goes on to validation.
		String active = authuri.getActive();
		if(StringUtil.hasValue(active) && active.equals("0")){
			// 如果   没激活   说明该动作没有权限控制，直接过去
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		
		// The entry's source type picks a newly created validator from the factory, which then
		// decides using the request session and the entry.
		boolean isOk = AuthURIFactory.getNewInstance(authuri.getSourceType()).validator(request,authuri);
		
			if(isOk){
			    // 跳转到目标界面
			    filterChain.doFilter(servletRequest, servletResponse);
			}else{
			    // The finally block makes sure the denial is logged even when forwarding throws.
			    try {
			    	// 用户无权访问，导向到无权界面
			    	context.setMessage("您没有足够的执行权限");
				    forward(servletRequest, servletResponse);
				} finally{
					//记录访问日志
					OperatorLogFactory.getInstance().saveAuthURILog(authuri);
				}
			}
			return;
		
	}
	
	/**
	 * 页面跳转
	 * @param servletRequest
	 * @param servletResponse
	 * @throws javax.servlet.ServletException
	 * @throws IOException
	 */
	private void forward(ServletRequest servletRequest,ServletResponse servletResponse) throws javax.servlet.ServletException,IOException {
		// After init, errorPage always begins with "/", so the dispatcher resolves it from the
		// context root and not relative to the current request.
		RequestDispatcher dispatcher = servletRequest.getRequestDispatcher(this.errorPage);
		dispatcher.forward(servletRequest, servletResponse);
	}
	
	/**
	 * 初始化配置。 例外URL不作验证处理 Exceptive_URL 标签指例外URL。多个以";"分隔。 
	 * uriservice 对配置文件URL的处理service 。
	 * @param filterConfig
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// E.g. Exceptive_URL " a.jsp; //b/c.do ;" is trimmed, "//" collapses to "/", and the split
		// gives "a.jsp" and " /b/c.do ", which are stored as "/a.jsp" and "/b/c.do"; empty pieces
		// are dropped.
		String exceptiveURL = filterConfig.getInitParameter("Exceptive_URL");
		
		// 开启总开关
		this.switchKey = filterConfig.getInitParameter("switch");
		
		if (exceptiveURL != null && exceptiveURL.trim().length() > 0) {
			exceptiveURL = exceptiveURL.trim();
			
			int zero = 0;
			String dblslash = "//";
			String semicolon = ";";

			exceptiveURL = exceptiveURL.replaceAll(dblslash, this.slash);
			
			String[] urls = null;
			
			if(exceptiveURL.indexOf(semicolon) >= zero){
				// 以";"分隔
				urls = exceptiveURL.split(semicolon);
				
				this.mapExceptiveURL = new HashMap(urls.length);
				
				int posSlash = NOT_FOUND;
				for (int i = 0, len = urls.length; i < len; i++) {					
					String url = urls[i].trim();				

					if (url.length() != zero) {
						if(url.indexOf(dblslash) >= zero){
							url = url.replaceAll(dblslash, this.slash);
						}
						posSlash = url.indexOf(this.slash);						
						// 如果不以“/”符号开始，则加上该符号
						if (posSlash != zero) {
							url = this.slash + url;
						}
												
						// Key and value are the same string; doFilter uses the map only for
						// containsKey checks.
						this.mapExceptiveURL.put(url, url);
					}
				}
			}else{
				// Without ";" the whole trimmed value becomes the single entry.
				this.mapExceptiveURL = new HashMap(1);				
				this.mapExceptiveURL.put(exceptiveURL, exceptiveURL);
			}
		}else{
			// An empty map means doFilter's containsKey call never meets null when the parameter
			// is absent or blank.
			this.mapExceptiveURL = new HashMap(0);
		}
							
		// 配置Service接口
		this.uriservice = URIService.getInstance();		

		// 获得对应的错误页面
		String strErrorPage = filterConfig.getInitParameter("Error_Page_URL");
		
		// A missing or blank Error_Page_URL falls back to the default page; a given one is trimmed
		// and gets a leading "/" if it lacks one.
		if(strErrorPage == null || strErrorPage.trim().length() == 0){
			// 默认错误页面
			strErrorPage = "/aut.error.jsp";
		}else{
			strErrorPage = strErrorPage.trim();
			
			if (!strErrorPage.startsWith(this.slash)) {
				strErrorPage = this.slash + strErrorPage;
			}
		}
		this.errorPage = strErrorPage;

	}
	
	private static final int NOT_FOUND = -1;
	
	/**
	 * Builds a name-to-value map of request parameters from the context, keeping only the first
	 * value of a multi-valued parameter and "" when it has none; it returns null when the context
	 * gives no iterator, and getConfigByURL treats that like an empty map.
	 */
	private Map getParamAndValuesByContext(Context context){
		Map map = null;
		Iterator it = context.getParameterNames();
		if(it!=null){
			map = new HashMap();
			while(it.hasNext()){
				String paraName = (String)it.next();
				String[] values = context.getParameterValues(paraName);
				String value ="";
				if(values!=null && values.length>0){
					value = values[0];
				}
				map.put(paraName, value);
			}
		}
		return map;
	}

}
