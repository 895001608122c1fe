/*
 * Checks access for source type O by using the entry's id as both resource codes in a menu
 * authorisation check.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.module.AuthURI;
import com.evtetec.resource.menu.AuthorizerMenu;
import com.evtetec.resource.menu.MenuAuthUtil;
import com.evtetec.util.SessionUtil;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CommonAuthURIValidator extends AbstractAuthURIValidator{
	
    private static Logger loger = Logger.getLogger(CommonAuthURIValidator.class);	
	
	protected boolean validatorAuth(HttpServletRequest request, AuthURI authURI){
	    // 需要鉴权
		String bizId = authURI.getId();
		// When no authorisation record exists for this id, the URL counts as unprotected and the
		// check passes.
		List lstAllAuth = MenuAuthUtil.getObjectByResCode(bizId, bizId);
		
		if (lstAllAuth != null && !lstAllAuth.isEmpty()) {
			// 获得用户Id和机构Id
			HttpSession session = request.getSession();
			String userId = SessionUtil.getUserId(session);
			String deptId = SessionUtil.getDeptId(session);
			// Access is decided for the session's user and department together, with "SEC_AUTH"
			// passed as the third argument.
			AuthorizerMenu auth = new AuthorizerMenu(userId,deptId);
			// 如果用户有权访问，则进入
			return auth.validator(bizId, bizId,"SEC_AUTH");
		}else{
			loger.info("该地址没有设置过权限，所以验证通过！");
			return true;
		}
	}
	
	protected String getSourceType(){
		return "O";
	}
	
	protected void addAuth(Object obj, LinkedHashMap mapSqlParameters){
		
	}

	protected void delAuth(String[] bizIds, LinkedHashMap mapSqlParameters) {
		
	}

	protected void updateAuth(Object obj, LinkedHashMap mapSqlParameters) {
		
	}
		

}
