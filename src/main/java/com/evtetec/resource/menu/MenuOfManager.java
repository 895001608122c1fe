/*
 * Department lookups for menu management: departments that have menu resources bound to them, and
 * departments a user manages, resolved through a cloned copy of the in-memory department tree.
 */
package com.evtetec.resource.menu;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.module.DeptManager;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.ClonedMemoryTreeGetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MenuOfManager{
	/**
	 * Distinct departments with at least one binding of the given resource type, mapped to Dept by
	 * ID and name.
	 */
	private String SQL_DEPTID_BY_PRIVATE_MENU ="select distinct d.id,d.dept_name from TPR_HORIZON_Resource_Org t "+
			"inner join TO_HORIZON_dept d on t.org_id=d.id where t.res_type=?";
		
	/* 能创建私有菜单的部门 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List getDeptByCreatPrivateMenu() {

		String dbIdentifier = ContextFactory.getContext().getTenantCode();

		List lstConditions = new ArrayList(1);
		// The single parameter is the menu resource type constant.
		lstConditions.add(new Integer(AuthConstant.AUTH_RES_TYPE_MENU));

		return Access.getMultiObject(
				SQL_DEPTID_BY_PRIVATE_MENU, lstConditions, Dept.class,
				dbIdentifier);
	}

	/**
	 * 即部门管理员管理的部门
	 * 
	 * @return List<Dept> dept
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List getDeptByOrgMager(String userId) {
		List lstDept = null;
		// Management records come from OrgCommonTool with the filters "D" and "A"; no records
		// gives null. Each record's department ID is looked up in the cloned tree and the node is
		// cast to Dept, so tree nodes must be Dept instances.
		List lstDeptManager = OrgCommonTool
				.getUserOperDepts(userId, "D", "A");
		if (lstDeptManager == null || lstDeptManager.isEmpty()) {
			return lstDept;
		}

		lstDept = new ArrayList();

		Tree deptTree = ClonedMemoryTreeGetter.getClonedDeptMemoryTree();

		for (Iterator it = lstDeptManager.iterator(); it.hasNext();) {

			DeptManager deptMag = (DeptManager) it.next();
			Dept dept = (Dept) deptTree.getNode(deptMag.getDeptId());
			
			lstDept.add(dept);

		}
		return lstDept;
	}
	
}
