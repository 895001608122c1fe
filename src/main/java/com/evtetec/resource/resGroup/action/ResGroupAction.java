/*
 * Handles resource-group requests: each public method reads its input from the Context that
 * ContextFactory returns, passes it to a ResGroupAccess obtained through ResourceFactory, and
 * writes a status message or a request attribute back to that Context. Every method returns
 * "success", so whether a write worked is carried only by the message text.
 */
package com.evtetec.resource.resGroup.action;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.ResourceGroup;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.resGroup.ResGroupAccess;

import java.util.List;

public class ResGroupAction {

	//	save资源组
	public String save() {
		Context context = ContextFactory.getContext();
		ResourceGroup resGroup = context.getDataObject(ResourceGroup.class);
		// A new UUID is assigned before create, so any id that came with the submitted data is
		// replaced.
		resGroup.setId(Access.getUUID());
		ResGroupAccess resGroupAccess = getResGroupAccess(context);
		boolean isOk = resGroupAccess.create(resGroup);
		if(isOk)
			context.setMessage("资源组保存成功.");
		else 
			context.setMessage("资源组保存失败,请查看日志信息.");
		return "success";
	}
	
	//	update资源组
	public String update() {
		Context context = ContextFactory.getContext();
		ResourceGroup resGroup = context.getDataObject(ResourceGroup.class);
		ResGroupAccess resGroupAccess = getResGroupAccess(context);
		boolean isOk = resGroupAccess.update(resGroup);		
		if(isOk)
			context.setMessage("资源保存成功.");
		else
			context.setMessage("资源保存失败,请查看日志信息.");
		return "success";
	}

	//	delete资源组
	public String delete() {
		Context context = ContextFactory.getContext();
		// Several ids may arrive under the one "ids" parameter, and all of them go to delete as a
		// single array.
		String[] resGroupIds = context.getParameterValues("ids");
		ResGroupAccess resGroupAccess = getResGroupAccess(context);
		boolean isOk = resGroupAccess.delete(resGroupIds);
		if(isOk)
			context.setMessage("资源保存成功.");
		else
			context.setMessage("资源保存失败,请查看日志信息.");
		return "success";
	}
	
	//	find资源组
	public String find() {
		Context context = ContextFactory.getContext();
		// Only the first "ids" value is read here, whereas delete takes them all.
		String resGroupId = context.getParameter("ids");
		ResGroupAccess resGroupAccess =  getResGroupAccess(context);
		ResourceGroup resg = (ResourceGroup)resGroupAccess.getResource(resGroupId);
		context.setRequestAttribute("resGroup", resg);
		return "success";
	}
	
	//	get资源组 分页
	public String getPagingResGroup() {
		Context context = ContextFactory.getContext();
		ResGroupAccess resGroupAccess = getResGroupAccess(context);
		List list = resGroupAccess.getPagingResource(15);
		// The list is stored under "regGroupList", the name the view must read.
		context.setRequestAttribute("regGroupList", list);
		return "success";
	}
	
	private ResGroupAccess getResGroupAccess(Context context){
		return (ResGroupAccess)ResourceFactory.getNewInstance(ResGroupAccess.class);
	}

}
