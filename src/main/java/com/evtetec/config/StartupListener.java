package com.evtetec.config;

import com.evtetec.cache.CacheFactory;
import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.permission.grant.PermissionGrantAction;
import com.evtetec.resource.menu.MenuUtil;
import com.evtetec.util.tree.memory.MemoryTree;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Fills at start-up what the code reads from the cache when not in develop mode: the tenants,
 * the role grants of the default database, and its dept and menu trees.
 */
public class StartupListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		if (ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
			return;
		}
		String db = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		CacheFactory.getCache().put("TenantInfoList", Access.getMultiMap("SELECT * FROM TS_HORIZON_TENANT", null, db));
		PermissionGrantAction.updateRoleResListCache(db);
		MemoryTree.getInstance().loadDeptTree(db);
		MenuUtil.loadMenuTree(db);
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
