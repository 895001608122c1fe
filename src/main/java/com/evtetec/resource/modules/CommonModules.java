/*
 * Computes which menu entries under a module are still publicly available for a resource code. It
 * gathers every descendant of modulesId from the menu table, then removes entries whose id already
 * appears among the inherited authorized resources for that code. Descendants are collected
 * depth-first, each node before its children and siblings by order_no, so the list keeps menu
 * order. Queries run against the database named by the current tenant code.
 */
package com.evtetec.resource.modules;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.resource.permissions.CommonResource;
import com.evtetec.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CommonModules extends CommonResource {
	/**
	 * Root of the menu walk; null until setModulesId is called.
	 */
	private String modulesId;

	public CommonModules(String bizType) {
		super(bizType);
	}
	
	public void setModulesId(String modulesId) {
		this.modulesId = modulesId;
	}
	
	@Override
	public List getPublicResource(String rescode) {
		
		List lstModulesMenu = new ArrayList();
		// For example, module children A (order 1) and B (order 2), with A1 under A, give A, A1,
		// B; if A1 is already authorized for rescode, the result is A, B.
		modulesMenu(this.modulesId,lstModulesMenu);
		
		List lstHasResource = getAuthorizedRes(rescode);
		// With nothing authorized for the code, the full descendant list is returned unfiltered.
		if(ListUtil.isEmpty(lstHasResource)) {
			return lstModulesMenu;
		}
		
		for(Iterator it=lstModulesMenu.iterator();it.hasNext();) {
			AuthResource authmod = (AuthResource)it.next();
			String bizid = authmod.getBizId();
			if(hasContains(lstHasResource,bizid)) {
				// Iterator.remove is what allows deletion during the loop; removing through the
				// list itself would make the ArrayList iterator throw
				// ConcurrentModificationException.
				it.remove();
			}
		}
		
		return lstModulesMenu;
	}

	/**
	 * Linear scan, so filtering costs one comparison per menu entry per authorized entry.
	 */
	private boolean hasContains(List lstHasResource,String bizid) {
		for(Iterator it=lstHasResource.iterator();it.hasNext();) {
			AuthResource authres = (AuthResource)it.next();
			String hasBizid = authres.getBizId();
			if(bizid.equals(hasBizid)) {
				return true;
			}
		}
		return false;
	}

	private List getAuthorizedRes(String rescode) {
		List lstHasResource = getHasAuthorized();
		if(ListUtil.isEmpty(lstHasResource)) {
			// Returns null rather than an empty list; the caller tests the result with
			// ListUtil.isEmpty.
			return null;
		}
		
		List lstResult = new ArrayList(lstHasResource.size());
		
		for(Iterator it=lstHasResource.iterator();it.hasNext();) {
			AuthResource auth = (AuthResource)it.next();
			if(auth.getResCode().equals(rescode)) {
				lstResult.add(auth);
			}
		}
		// Empties the list handed back by getHasAuthorized after the matching entries are copied
		// out.
		lstHasResource.clear();
		return lstResult;
	}

	private void modulesMenu(String parentId,List lstModulesMenu) {
		
		List lstChildrenNode = getChildrenMenu(parentId);
		if(ListUtil.isEmpty(lstChildrenNode)) {
			return;
		}
		
		for (Iterator it=lstChildrenNode.iterator();it.hasNext();) {
			AuthResource auth = (AuthResource)it.next();
			lstModulesMenu.add(auth);
			// Recursion goes as deep as the menu tree below modulesId.
			modulesMenu(auth.getBizId(),lstModulesMenu);
		}
	}

	private List getChildrenMenu(String parentId) {
		String mysql = "select id as biz_id from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
		List param = new ArrayList();
		param.add(parentId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		return Access.getMultiObject(mysql, param, AuthResource.class,dbIdentifier);
	}
	
}
