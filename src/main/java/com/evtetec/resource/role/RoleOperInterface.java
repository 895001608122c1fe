package com.evtetec.resource.role;

import com.evtetec.module.Role;

import java.util.List;

/**
 * Role queries by id, code, hierarchy and object assignment. Every method takes dbIdentifier,
 * which names the database to query.
 */
public interface RoleOperInterface {
	/**
	 * 根据角色ID获取角色对象信息
	 * @param roleId java.lang.String
	 * @param dbIdentifier java.lang.String
	 * @return 根据条件查询到的角色对象 Role
	 */
    public Role getRoleById(String roleId, String dbIdentifier);

    /**
     * 根据角色编号获取角色对象信息
     * @param roleCode java.lang.String
     * @param dbIdentifier java.lang.String
     * @return 根据条件查询到的角色对象 Role
     */
    public Role getRoleByCode(String roleCode, String dbIdentifier);

    /**
     * 根据角色ID获取上级角色对象信息
     * @param roleId java.lang.String
     * @param dbIdentifier java.lang.String
     * @return 父角色对象Role
     */
    public Role getParentRoleById(String roleId, String dbIdentifier);

    /**
     * 根据角色编号获取上级角色对象信息
     * @param roleCode java.lang.String 角色编号
     * @param dbIdentifier java.lang.String 数据库标识
     * @return 父角色对象Role
     */
    public Role getParentRoleByCode(String roleCode, String dbIdentifier);

	/**
	 * Returns the direct child roles, those whose parent_id equals roleId. Deeper descendants are
	 * not included.
	 */
	public List getSubRoles(String roleId, String dbIdentifier);

	/**
	 * 根据用户ID获取用户的角色列表
	 * @param userid java.lang.String
	 * @param dbIdentifier java.lang.String
	 * @return 角色列表List
	 */
	public List getRolesOfUser(String userid, String dbIdentifier);

	/**
	 * 根据用户\部门\工作组\岗位ID获取对应的角色列表
	 * @param objectId java.lang.String 对象ID
	 * @param objType java.lang.String 对象类型(U/D/G/P)
	 * @param dbIdentifier java.lang.String 数据库标识
	 * @return 角色列表List
	 */
	public List getRolesOfObject(String objectId, String objType, String dbIdentifier);

	/**
	 * 根据角色ID列表获取配置的对象列表
	 * @param roles String[] 角色ID集合
	 * @param objectType java.lang.String 对象类型(U/D/G/P)
	 * @param dbIdentifier java.lang.String 数据库标识
	 * @return 配置的对象列表List
	 */
	public List getObjectsOfRoles(String[] roles, String objectType, String dbIdentifier);

	/**
	 * Returns the raw assignment rows for the given role ids, or null when the array is null or
	 * empty.
	 */
	public List getAllObjIdOfRole(String[] roleId, String dbIdentifier);

	/**
	 * 获取角色及其父角色的ID列表
	 * @param roleList java.util.List
	 * @param dbIdentifier java.lang.String
	 * @return 角色ID列表List
	 */
	public List<String> getParentRoles(List roleList, String dbIdentifier);
}
