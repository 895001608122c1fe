/*
 * Holds shared constant codes for the authority package: one-letter object type codes, integer
 * resource type codes, resource and operation code strings, role type names and resource source
 * type codes. In the shown code, the object type letters are what parseAuths2SQL stores as
 * OBJECT_TYPE, and the 'U' literal in the role query matches the user code.
 */
package com.evtetec.authority;

public interface  AuthConstant {
	/** Authorization object types */
	public static final String AUTH_OBJECT_TYPE_DEPT = "D";
	/**
	 * Each object type is a single character because parseAuths2SQL takes exactly the first
	 * character of a "type_id" entry as the type.
	 */
	public static final String AUTH_OBJECT_TYPE_GROUP = "G";
	public static final String AUTH_OBJECT_TYPE_USER = "U";
	public static final String AUTH_OBJECT_TYPE_ROLE = "R";
	public static final String AUTH_OBJECT_TYPE_POSITION = "P";

	/** Authorization resource types */
	public static final int AUTH_RES_TYPE_GROUP = 0;
	/**
	 * OTHER is 10 rather than 4, so these resource type codes are not a contiguous range.
	 */
	public static final int AUTH_RES_TYPE_MENU = 1;
	public static final int AUTH_RES_TYPE_RESOURCE = 2;
	public static final int AUTH_RES_TYPE_ROLE = 3;
	public static final int AUTH_RES_TYPE_OTHER = 10;	

	public static final String CMS_COLUMN_MAG = "CMS_COLUMN";
	public static final String CMS_INFOR_MAG ="CMS_INFOR";
	public static final String SYS_MENU = "SYSMENUOPER";
	public static final String SYS_MODULE_MENU="MODULEOPERRES";
	public static final String MODULE_TABLE ="MODULESTABLE";
	public static final String MODULE_VIEW ="MODULESVIEW";
	public static final String SEC_VIEW = "SECVIEW";

	/** Resource operations */
	public static final String SYS_RESOURCE_VIEW ="VIEW";
	public static final String SYS_RESOURCE_EDIT ="EDIT";
	public static final String SYS_RESOURCE_DELETE ="DELETE";
	public static final String SYS_RESOURCE_GRANT ="GRANT";
	public static final String SYS_RESOURCE_MODULEGRANT="MODULEGRANT";

	/**
	 * Operation and resource strings are plain codes compared as text, so their exact spelling and
	 * case matter.
	 */
	public static final String NONCE_USE_ROLE = "NONCEROLE";
	public static final String NONCE_USE_RES = "NONCERES";

	/** Role types */
	public static final String ROLE_TYPE_SYS = "sys";
	public static final String ROLE_TYPE_APP = "app";
	
	/** Resource source types */
	public static final String SOURCE_TYPE_MENU = "SM";
	public static final String SOURCE_TYPE_SYSMENU_GRANT = "MG";
	public static final String SOURCE_TYPE_MENU_MODULE = "MM";
	public static final String SOURCE_TYPE_FORM = "F";
	public static final String SOURCE_TYPE_VIEW = "V";						
	public static final String SOURCE_TYPE_BUTTON = "B";
	public static final String SOURCE_TYPE_OTHER = "O";
	
	public static final String SEC_RES_GROUP_CODE = "SEC_AUTH";
	
	/**
	 * 50 lies outside the AUTH_RES_TYPE_* values above, so it does not clash with them.
	 */
	public static final int SEC_AUTH_RES_TYPE = 50;
}
