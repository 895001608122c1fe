/*
 * Builds the module navigation menu as tree markup. Module rows come from ModulesAccess, scoped to
 * the current tenant when one is set, and each row becomes a link node under two fixed heading
 * nodes that CustomTree renders. An empty or null module list yields an empty string instead of
 * markup.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.context.ContextFactory;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <p>
 * Title: ModulesAuthTree.java
 * </p>
 * 
 */

public class ModulesAuthTree implements CustomMenuTreeInterface {

	/* (non-Javadoc)
	 * @see com.evtetec.resource.menu.custom.CustomMenuTreeInterface#genCustomMenuTreeXml(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree customTree = new CustomTree();
		CustomNode rootNode = new CustomNode();
		CustomNode navNode = new CustomNode("导航菜单");
		CustomNode modulesNode = new CustomNode("模块导航");
		ModulesAccess modAccess = (ModulesAccess) ResourceFactory.getNewInstance(ModulesAccess.class);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		
		List modList = new ArrayList();
		// Any non-empty tenant code switches to the tenant-scoped query; otherwise getModulesList
		// supplies the rows.
		if (StringUtil.hasValue(tenantCode)){
			modList = modAccess.getModulesListByTenantCode(tenantCode);
		}else{
			modList = modAccess.getModulesList();
		}
		
		
		
		String path = request.getContextPath();

		if (modList != null && !modList.isEmpty()) {
			for(int i=0;i<modList.size();i++){
				// Each row is a List with the app id at index 0, used as both node id and link
				// parameter, and the display name at index 1.
				String appid = (String)((List)modList.get(i)).get(0);
				String name = (String)((List)modList.get(i)).get(1);//模块名称
				String strLink = path + "/horizon/menu/modulesauth/modules.manager.jsp?appId=" + appid;
				CustomNode moduleNode = new CustomNode(appid,
						name, StringUtil.encode(strLink), "viewPage",
						"URL");
				
				modulesNode.subNodes.add(moduleNode);
			}
			

			navNode.subNodes.add(modulesNode);
			rootNode.subNodes.add(navNode);
			customTree.nodes.add(rootNode);
			return customTree.genTreeXml();
		}
		return "";
	}

}
