/*
 * Builds the role category menu. Every dictionary entry under the roleType code becomes a link
 * node that opens the role paging list for that entry's code, placed under fixed navigation and
 * category headings that CustomTree renders.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.dict.DictUtil;
import com.evtetec.module.Dict;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: RoleManagerTree.java
 * </p> 角色分类树
 */

public class RoleManagerTree implements CustomMenuTreeInterface {

	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request)  {
		String roleClass = "roleType";// 类别值

		CustomTree customTree = new CustomTree();
		CustomNode rootNode = new CustomNode();
		CustomNode navNode = new CustomNode("导航菜单");
		CustomNode operMenu = new CustomNode("角色分类");
		String path = request.getContextPath();
		SessionUtil.getUserId(request.getSession());
		List list = DictUtil.getLowerDictsByCode(roleClass);
		// With no entries the headings are still emitted, so the result is a tree with an empty
		// category node, not an empty string.
		if (list != null && !list.isEmpty()) {
			int len = list.size();

			for (int i = 0; i < len; i++) {
				Dict dict = (Dict) list.get(i);
				String url = StringUtil.encode(path
						+ "/horizon/role/role.manage.painglist.do?did=&roleType=" + dict.getDictCode());
				// Node ids are random UUIDs, new on every call.
				CustomNode roleNode = new CustomNode(
						UUID.randomUUID().toString(), dict.getDictName(), url,
						"viewPage","URL");
				operMenu.subNodes.add(roleNode);
			}
		}
		navNode.subNodes.add(operMenu);
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	}

}
