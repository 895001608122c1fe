package com.evtetec.permission.validate;

import com.evtetec.context.Context;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 业务实体或业务资源的资源列表校验接口
 */
public interface ResValidateInteface {

	/**
	 * 根据用户ID校验,验证是否有相关业务模块的业务及权限.
	 * @param userid
	 * @param bizId 业务ID
	 * @param resCode 业务资源编码,如:DESIGN（设计权限）、MANAGE（管理权限）、START（启动权限）
	 * @param dbIdentifier
	 */
	boolean validateBizAuth(String userid, String bizId, String resCode, String dbIdentifier);

    /**
     * 根据用户ID校验,验证是否有相关业务模块的业务及权限.
     * @param request
     * @param bizId 业务ID
     * @param resCode 业务资源编码,如:DESIGN（设计权限）、MANAGE（管理权限）、START（启动权限）
     * @param dbIdentifier
     */
	boolean validateBizAuth(HttpServletRequest request, String bizId, String resCode, String dbIdentifier);
	/**
	 * Same check as the request form, with the user id taken from the context.
	 */
	boolean validateBizAuth(Context context, String bizId, String resCode, String dbIdentifier);
	
	/**
	 * 根据用户ID获取拥有相关业务模块的业务权限的列表
	 * @param userid 用户id
	 * @param bizType 业务类别
	 * @param resCode 业务资源编码
	 * @return List<String> 用户拥有的资源列表(资源键值)
	 */
	List getResList(String userid, String bizType, String resCode, String dbIdentifier);
	/**
	 *与getResList(String,String,String,String)类似
	 * @param userid
	 * @param bizType
	 * @param resCode
	 * @param dbIdentifier
	 * @param isCache 是否使用缓存
	 * @return
	 */
	List getResList(String userid, String bizType, String resCode, String dbIdentifier, boolean isCache);
	
	/**
	 * The user id is read from the session of this request.
	 */
	List getResList(HttpServletRequest request, String bizType ,String resCode ,String dbIdentifier );
	
	/**
	 * Same as the request form above, choosing between cache and query by isCache.
	 */
	List getResList(HttpServletRequest request, String bizType, String resCode, String dbIdentifier, boolean isCache );
	
	/**
	 * Same as the user id form, with the user id taken from the context.
	 */
	List getResList(Context context, String bizType ,String resCode ,String dbIdentifier );
}
