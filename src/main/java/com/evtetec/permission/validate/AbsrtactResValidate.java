/*
 * Base for the validators. A request passed to setRequest is held per thread, and getUserId reads
 * the user id from that request's session under a fixed key. Subclasses must call setRequest
 * before getUserId on the same thread, or the id comes back null.
 */
package com.evtetec.permission.validate;

import com.evtetec.resource.role.RoleOperImpl;
import com.evtetec.resource.role.RoleOperInterface;
import com.evtetec.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 资源验证实现父类
 */
public abstract class AbsrtactResValidate implements ResValidateInteface{

	/**
	 * 使用ThreadLocal保存
	 */
	protected ThreadLocal   requestContainerThreadLocal  = new ThreadLocal();

	/**
	 * Shared by subclasses to look up a user's roles and the related role ids.
	 */
	protected RoleOperInterface  role              = new RoleOperImpl();

	/**
	 * 将用户请求对象放入资源验证用的threadlocal变量中
	 * @param request
	 * @return void
	 */
	public void setRequest(HttpServletRequest request) {

		requestContainerThreadLocal.set(request);

	}

	/**
	 * 从threadlocal变量中获得用户请求对象.
	 * @return
	 */
	protected HttpServletRequest getRequest() {

		return (HttpServletRequest)requestContainerThreadLocal.get();
	}

	/**
	 * 根据参数key从session中获得存放的对象。如果当前请求为null,则直接返回null
	 * @param attrKey
	 * @return Object
	 */
	protected Object getAttributeFromSession(String attrKey)
	{

		HttpServletRequest request=this.getRequest();

		Object value=null;

		// If no request is stored on this thread, this returns null instead of failing.
		if(request!=null)
		{
			HttpSession session = request.getSession();

			value = SessionUtil.getAttribute(session, attrKey);
		}

		return value;
	}

	/**
	 * 从session中获得用户id的值。
	 * @return String
	 */
	protected String getUserId()
	{
		return (String)this.getAttributeFromSession("HZ_SESSION_USER_ID");
	}
}
