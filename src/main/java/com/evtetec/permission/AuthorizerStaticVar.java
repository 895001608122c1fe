/*
 * Holds the string codes shared by the permission code: resource types that AuthInitUtil maps to
 * right codes, the right codes themselves (such as MANAGE, DESIGN and GRANT), root node ids for
 * the application permission tree, and the system administrator role code.
 */
package com.evtetec.permission;

/**
 * 授权服务静态变量实体类。
 * 
 *
 */
public class AuthorizerStaticVar {

	public final static String USER_MENU = "USERMENUOPER";// 用户菜单项管理

	/**
	 * AuthInitUtil gives both menu types, this one and USER_MENU, the same right codes: MANAGE and
	 * GRANT.
	 */
	public final static String ADMIN_MENU = "ADMINMENUOPER";// 系统菜单项管理

	public final static String MODULE = "MODULEOPER";// 模块管理

	public final static String MODULE_MENU = "MODULEMENU";// 模块菜单

	public final static String MODULE_TABLE = "MODULETABLE";// 表管理

	public final static String MODULE_VIEW = "MODULEVIEW";// 表管理中视图
	
	public final static String VIEW_BUTTON = "VIEWBUTTON";//表管理中视图按钮
	
	public final static String FORM_BUTTON = "FORMBUTTON";//表单按钮
	
	public final static String SEC_VIEW = "SECVIEW";//表管理中分视图

	public final static String FLOW = "FLOWOPER";// 流程管理

	public final static String ORG = "ORGOPER";// 组织架构管理

	public final static String ROLE = "ROLEOPER";// 角色管理

	public final static String WORKGROUP = "WORKGROUPOPER";// 工作组管理

	public final static String TENANT = "TENANTOPER";// 租户管理

	public final static String TENANT_APP = "TEANANT_APP";// 租户应用权限管理

	/**
	 * AuthInitUtil grants this value as a right code, together with GRANT, when the resource type
	 * is TENANT.
	 */
	public final static String TENANT_MANAGE = "TEANANT_MANAGE";// 租户及用户管理权限管理

	public final static String TENANT_DESINGER = "TEANANT_DESINGER";//租户及用户设计权限

	public final static String VISIT = "VISIT";// 查看权限

	public final static String MANAGE = "MANAGE";// 管理权限

	public final static String SELECT = "SELECT";

	public final static String START = "START";

	/**
	 * Granted by AuthInitUtil for the module-related types (module, menu, table, view, secondary
	 * view and both button types) and, together with MANAGE, for FLOW.
	 */
	public final static String DESIGN = "DESIGN";// 设计权限

	public final static String GRANT = "GRANT";// 授权权限
	
	//以下用于应用授权管理时的应用权限树的根节点id
	public static final String MODULE_APP_MODULE="TS_HORIZON_MODULE";
	
	public static final String MODULE_APP_VIEW="TF_HORIZON_VIEW";
	
	public static final String MODULE_APP_FORM="TF_HORIZON_FORM";
	
	public static final String MODULE_APP_MENU="TS_HORIZON_MENU";
	
	public static final String MODULE_APP_VIEW_BUTTON="TF_HORIZON_VIEW_BUTTON";
	
	public static final String MODULE_APP_FORM_BUTTON="TF_HORIZON_FORM_BUTTON";
	
	public static final String SYSROLECODE = "SYSTEM_ADMINISTRATOR";//系统管理员角色编码

}
