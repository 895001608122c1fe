package com.evtetec.permission.grant;

import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.organization.orginterface.OrganizationCommonSelectInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionGrantUtil {

	/**
	 * 授权系统管理员用户菜单权限
	 * @param bizId 菜单编号
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantUserMenuManageToSysRole(String[] bizId,LinkedHashMap map,String dbIdentifier){
		grantBizManageToSysRole(bizId,"USERMENUOPER",map ,dbIdentifier);
	}
	
	/**
	 * 授权系统管理员管理菜单权限
	 * @param bizId 菜单编号
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantAdminMenuManageToSysRole(String[] bizId,LinkedHashMap map,String dbIdentifier){
		grantBizManageToSysRole(bizId,"ADMINMENUOPER",map,dbIdentifier);
	}
	
	/**
	 * 授权系统管理员系统菜单权限
	 * @param bizId 菜单编号
	 * @param bizType "USERMENUOPER" "ADMINMENUOPER" 
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantBizManageToSysRole(String[] bizId,String bizType,LinkedHashMap map,String dbIdentifier){
		grantBizManageToRole(bizId,bizType,"SYSTEM_ADMINISTRATOR",map,dbIdentifier);
	}
	
	/**
	 * 授权角色管理权限
	 * @param bizId 菜单编号
	 * @param bizType
	 * @param roleCode 角色编码
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantBizManageToRole(String[] bizId,String bizType,String roleCode,LinkedHashMap map,String dbIdentifier){
		PermissionAccess access = new PermissionAccess();
		OrganizationCommonSelectInterface org = OrganizationCommonFactory
				.getOrgSelectInstance();
		
        Map roleMap = org.getRoleByCode(
        		roleCode, dbIdentifier);
        access.addBizGrantPermission(bizId, "MANAGE", 
        		bizType, (String)roleMap.get("id"),"R", map, dbIdentifier);
	}
	
	/**
	 * 授权对象管理权限
	 * @param bizId 菜单编号
	 * @param resCode 资源编码
	 * @param bizType
	 * @param roleCode 角色编码
	 * @param objId 对象ID
	 * @param objType 对象类型
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantBizManageToObj(String[] bizId,String resCode,String bizType,String roleCode,String objId,String objType,LinkedHashMap map,String dbIdentifier){
		PermissionAccess access = new PermissionAccess();
        access.addBizGrantPermission(bizId, resCode, 
        		bizType, objId,objType, map, dbIdentifier);
	}
	
	/**
	 * 授权租户的管理员租户操作权限
	 * @param tenantId 租户ID
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantTenantOperToSys(String tenantId,Map map,String dbIdentifier){
		String[] resOper={"TEANANT_APP","TEANANT_MANAGE","TEANANT_DESINGER","GRANT"};
		OrganizationCommonSelectInterface org = OrganizationCommonFactory
				.getOrgSelectInstance();
		
        Map roleMap = org.getRoleByCode(
        		"SYSTEM_ADMINISTRATOR", dbIdentifier);
		
		grantBizOperResPermission(tenantId, resOper, "TENANTOPER", (String)roleMap.get("id"),"R", map, dbIdentifier);
	}
	
	/**
	 * 授权角色租户的操作权限
	 * @param bizId 租户ID
	 * @param resCode 租户资源编码
	 * @param resGroupCode 资源组编码
	 * @param objId 角色ID
	 * @param objType 对象类型 R
	 * @param map 批量授权录入对象
	 * @param dbIdentifier
	 */
	public static void grantBizOperResPermission(String bizId, String[] resCode,
			String resGroupCode,
			String objId, String objType, Map map,String dbIdentifier) {
		  PermissionAccess access = new PermissionAccess();
		  access.addBizOperResGrantPermission(bizId, resCode, resGroupCode, objId, objType, map, dbIdentifier);
	     
	}
	

	/**
     * 将一个标识授予多个对象
     */
	public static void grantBizMultObjPermission(String bizId,
			String[] resCode,
			String resGroupCode,
			String[] objId, String objType, LinkedHashMap map,String dbIdentifier) {
		  PermissionAccess access = new PermissionAccess();
		  access.addBizMultObjPermission(bizId, resCode, resGroupCode, objId, objType, map, dbIdentifier);
	     
	}

	/**
	 * 多个标识授予多个对象
	 * @param bizId
	 * @param resCode
	 * @param resGroupCode
	 * @param objId
	 * @param objType
	 * @param map
	 * @param dbIdentifier
	 */
	public static void grantMultBizMultObjPermission(String[] bizId,
			String[] resCode,
			String resGroupCode,
			String[] objId, String objType, LinkedHashMap map,String dbIdentifier) {
		  PermissionAccess access = new PermissionAccess();
		  access.addMultBizMultObjPermission(bizId, resCode, resGroupCode, objId, objType, map, dbIdentifier);
	     
	}
	
	/**
	 * 收回标识上的所有权限
	 * @param bizId
	 * @param map
	 */
	public static void releaseBizPermission(String[] bizId,LinkedHashMap map){
		PermissionAccess access = new PermissionAccess();
		access.deleteBizPermission(bizId,map);
	}
	
	
	/**
	 * 收回角色上的所有权限
	 * @param roles
	 * @param map
	 */
	public static void releaseRolePermission(String[] roles,LinkedHashMap map){
		PermissionAccess access = new PermissionAccess();
		access.deleteRolePermission(roles,map);
	}
	
	/**
	 * 清空系统的所有权限定义
	 * @param dbIdentifier
	 */
	public static void permissionClear(String dbIdentifier){
		PermissionAccess access = new PermissionAccess();
		access.permissionClear(dbIdentifier);
	}
	

}
