package com.evtetec.resource;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.evtetec.exception.HorizonException;

/**
 * <p>
 * 资源工厂类<br/>
 * </p>
 * <p>
 * 创建资源管理类<br>
 * 传入用户ID或登陆用户ID, 部门ID或登陆用户部门ID, 以及初始化类
 * </p>
 * 
 */
public class ResourceFactory {

	/****
	 * 资源类存储容器
	 */
	private final static Map MAP_RES_CONTAINER = new HashMap();

	/**
	 * Only static factory methods are used.
	 */
	private ResourceFactory() {
	}

	/***
	 * <p>
	 * 获取资源管理类<br/>
	 * </p>
	 * 
	 * @param resourceClass
	 * @return
	 */
	public static Resource getNewInstance(Class resourceClass) {
		// The cached instance may still carry values from an earlier caller. This clears them and
		// unbinds any request on this thread.
		BaseResource baseres = getNewInstance(resourceClass.getName());
		baseres.setDeptId(null);
		baseres.setUserId(null);
		baseres.setHttpServletRequest(null);
		return baseres;
	}

	/**
	 * <p>
	 * 更据部门ID和用户ID获取资源管理类<br/>
	 * </p>
	 * 
	 * @param deptId
	 *            部门ID
	 * @param userId
	 *            用户ID
	 * @param resourceClass
	 *            资源管理类
	 * @return
	 */
	public static Resource getNewInstance(String deptId, String userId,
			Class resourceClass) {
		// The request binding is left as it is, so a request bound earlier on this thread stays in
		// effect.
		BaseResource baseres = getNewInstance(resourceClass.getName());
		baseres.setDeptId(deptId);
		baseres.setUserId(userId);

		return baseres;
	}

	/***
	 * <p>
	 * 获取资源管理类, 并绑定当前请求<br/>
	 * </p>
	 * 
	 * @param request
	 * @param resourceClass
	 * @return
	 */
	public static Resource getNewInstance(HttpServletRequest request,
			Class resourceClass) {
		BaseResource baseres = getNewInstance(resourceClass.getName());
		baseres.setDeptId(null);
		baseres.setUserId(null);
		baseres.setHttpServletRequest(request);
		return baseres;
	}

	/**
	 * <p>
	 * 获取资源管理类的实例, 已创建的实例缓存后复用<br/>
	 * </p>
	 * 
	 * @param className
	 * @return
	 */
	private static synchronized BaseResource getNewInstance(String className) {
		// One instance per class name is shared by all callers and threads.
		if (MAP_RES_CONTAINER.containsKey(className)) {
			return (BaseResource) MAP_RES_CONTAINER.get(className);
		}
		Object object = null;
		try {
			// The class needs a public no-argument constructor; a failure is thrown with its cause.
			// When the class is not a BaseResource, null is returned and nothing is cached.
			object = Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new HorizonException("资源管理类无法创建: " + className, e);
		}
		if (null != object && object instanceof BaseResource) {
			BaseResource baseResource = (BaseResource) object;
			MAP_RES_CONTAINER.put(className, baseResource);
			return baseResource;
		} else {
			return null;
		}
	}
}
