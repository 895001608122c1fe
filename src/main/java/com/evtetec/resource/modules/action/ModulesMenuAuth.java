/*
 * Gathers the resource rows a module menu page can grant and finds who already holds them.
 * getModuleResource merges a fixed system VIEW resource query with the buttons defined for one
 * view, both read from the current tenant's database. getObjectOfModuleGrant passes the menu id
 * straight to MenuAuthUtil.
 */
package com.evtetec.resource.modules.action;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.resource.menu.MenuAuthUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModulesMenuAuth {
	private final String FIND_SINGLE_RES = "select r_.id,rg_.id,r_.res_name from TP_HORIZON_resource_group rg_ inner join TPR_HORIZON_resource_group rgr_ on rg_.id=rgr_.res_group_id inner join TP_HORIZON_resource r_ on rgr_.res_id=r_.id where r_.res_code='VIEW' and rg_.res_group_code='SYSMENUOPER'";
	private final String FIND_MODULE_RESOURCE = "SELECT T.ID, T.VIEWID, T.BUTTON_NAME FROM TF_HORIZON_VIEW_BUTTON T WHERE T.VIEWID=?";
	/**
	 * 取系统模块菜单资源清单 VIEW 模块 按钮
	 * @param viewId
	 * @return 资源清单
	 */
	protected List getModuleResource(String viewId) {
		// The tenant code picks the database that both queries below run against.
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		List lstSysRes = Access.getMultiList(FIND_SINGLE_RES, null,dbIdentifier);
		//以下取系统新增的系统按钮
		List lstCondition = new ArrayList(1);
		lstCondition.add( viewId);
		List lstResult = Access.getMultiList(FIND_MODULE_RESOURCE, lstCondition,dbIdentifier);
		// Button rows are appended after the system rows, so the system VIEW entry stays first in
		// the returned list.
		if(lstResult!=null){
			lstSysRes.addAll(lstResult);
		}
		return lstSysRes;
	}
	/**
	 * 获取赋予模块菜单按钮的 角色 组织 用户
	 * @param menuId
	 */
	protected Map getObjectOfModuleGrant(String menuId) {
		return MenuAuthUtil.getResByObject(menuId);
	}
}
