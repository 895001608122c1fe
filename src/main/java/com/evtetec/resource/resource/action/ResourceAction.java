/*
 * Each public action reads the current request Context, gets a ResourceAccess from
 * ResourceFactory, and runs one create, update, delete or lookup against it. Writes report their
 * outcome only as a message on the Context. Reads put their results into request attributes. Every
 * action returns "success" whatever the outcome, and main only prints six generated ids.
 */
package com.evtetec.resource.resource.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Resource;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resource.ResourceAccess;

import java.util.List;

/**
 * <p>
 * Description: 资源的管理action
 * </p>
 */
public class ResourceAction {

	public ResourceAction() {
	}

	/**
	 * 保存资源
	 * 
	 * @return String
	 */
	public String save() {

		Context context = ContextFactory.getContext();
		// The submitted fields are bound into a Resource taken from the context.
		Resource resource = context.getDataObject(Resource.class);
		ResourceAccess resAccess = getResourceAccess(context);
		// A fresh UUID is set before create, so any id carried by the submitted Resource is
		// replaced and each save inserts a new record.
		resource.setId(Access.getUUID());
		boolean isOk = resAccess.create(resource);
		if (isOk) {
			context.setMessage("资源保存成功.");

		} else {
			context.setMessage("资源保存失败,请查看日志信息.");
		}

		// The same result string is returned on both branches; callers tell success from failure
		// only through the message set above.
		return "success";
	}

	/**
	 * 修改资源
	 * 
	 * @return String
	 */
	public String update() {
		Context context = ContextFactory.getContext();
		Resource resource = context.getDataObject(Resource.class);
		ResourceAccess resAccess = getResourceAccess(context);
		// No id is generated here; the update relies on the id bound into the Resource from the
		// request.
		boolean isOk = resAccess.update(resource);

		if (isOk) {
			context.setMessage("资源保存成功.");

		} else {
			context.setMessage("资源保存失败,请查看日志信息.");
		}

		return "success";
	}

	/**
	 * 删除资源
	 * 
	 * @return String
	 */
	public String delete() {

		Context context = ContextFactory.getContext();
		// All values of the "ids" parameter are read, so one request can delete several resources
		// in a single delete call.
		String[] resIds = context.getParameterValues("ids");
		ResourceAccess resAccess = getResourceAccess(context);
		boolean isOk = resAccess.delete(resIds);
		if (isOk) {
			context.setMessage("资源删除成功.");

		} else {
			context.setMessage("资源删除失败,请查看日志信息.");
		}
		return "success";
	}

	/**
	 * 通过resId获得资源
	 * 
	 * @return String
	 */
	public String find() {
		Context context = ContextFactory.getContext();
		// The same "ids" parameter name as delete is used, but read as a single value.
		String resId = context.getParameter("ids");
		ResourceAccess ra = getResourceAccess(context);
		Resource resource = (Resource) ra.getResource(resId);

		// 设置到request中
		context.setRequestAttribute("resource", resource);

		return "success";
	}

	/**
	 * 分页获取资源
	 * 
	 * @return String
	 */
	public String getPagingResource() {
		Context context = ContextFactory.getContext();

		ResourceAccess ra = getResourceAccess(context);
		// The page size is fixed at 15 here; the page position is not passed and must be resolved
		// inside ResourceAccess.
		List list = ra.getPagingResource(15);

		// 设置到request中
		context.setRequestAttribute("resList", list);

		return "success";
	}

	/**
	 * 获取所有资源
	 * 
	 * @return String
	 */
	public String getResources() {
		Context context = ContextFactory.getContext();

		ResourceAccess ra = getResourceAccess(context);
		List lstRes = ra.getResources();
		// 设置到request中
		context.setRequestAttribute("lstres", lstRes);

		return "success";
	}

	/**
	 * get a access instance
	 * 
	 * @param context
	 * @return access instance
	 */
	private ResourceAccess getResourceAccess(Context context) {
		// Each action call asks ResourceFactory for a ResourceAccess instance and casts the
		// result; the context argument is not consulted.
		return (ResourceAccess) ResourceFactory.getNewInstance(ResourceAccess.class);

	}

	// test
	public static void main(String args[]) {
		// Prints six ids from Access.getUUID to standard output.
		for (int i = 0; i < 6; i++) {
			System.out.println(Access.getUUID());
		}
	}
}
