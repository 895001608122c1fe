package com.evtetec.util.tree.memory;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dept tree of each tenant, kept in memory unless the program runs in develop mode.
 */
public class MemoryTree {
	public static final String SQL_DEPT = "SELECT * FROM TO_HORIZON_DEPT ORDER BY ORDER_NO";
	private static final MemoryTree INSTANCE = new MemoryTree();
	private final Map<String, Tree> deptTrees = new ConcurrentHashMap<String, Tree>();

	public static MemoryTree getInstance() {
		return INSTANCE;
	}

	public Tree getDeptTree() {
		return getDeptTree(ContextFactory.getContext().getTenantCode());
	}

	public Tree getDeptTree(String tenantCode) {
		Tree tree = ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode() ? null : deptTrees.get(tenantCode);
		if (tree == null) {
			tree = loadDeptTree(tenantCode);
		}
		return tree;
	}

	/** Reads the dept tree of the tenant anew, and keeps it when not in develop mode. */
	public Tree loadDeptTree(String tenantCode) {
		Tree tree = TreeFactory.buildTree(Access.getMultiObject(SQL_DEPT, null, Dept.class, tenantCode));
		if (tree != null && !ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
			deptTrees.put(tenantCode, tree);
		}
		return tree;
	}
}
