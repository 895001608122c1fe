package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.module.AuthURI;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Url权限配置验证接口
 */

public interface AuthURIValidator{
	
	/**
	 * 权限验证
	 * @param request
	 * @param authURI
	 * @return
	 */
	boolean validator(HttpServletRequest request, AuthURI authURI);
	
	/**
	 * 新增URl权限配置	
	 * @param obj
	 * @param mapSqlParameters
	 */
	void addAuthURI(Object obj, LinkedHashMap mapSqlParameters);
	
	/**
	 * 修改URL权限配置
	 * @param obj
	 * @param mapSqlParameters
	 */
	void updateAuthURI(Object obj, LinkedHashMap mapSqlParameters);
	
	/**
	 * 删除URL权限配置
	 * @param bizIds
	 * @param mapSqlParameters
	 */
	void delAuthURI(String[] bizIds, LinkedHashMap mapSqlParameters);
	
}
