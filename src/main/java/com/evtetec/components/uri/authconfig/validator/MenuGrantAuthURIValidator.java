/*
 * Checks access for source type MG by asking ResValidateUtil whether the request may visit the
 * menu whose id is the entry's source id.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.module.AuthURI;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.util.StringUtil;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MenuGrantAuthURIValidator extends AbstractAuthURIValidator{
	
    private static Logger loger = Logger.getLogger(MenuGrantAuthURIValidator.class);	
	
	protected boolean validatorAuth(HttpServletRequest request, AuthURI authURI){
	    
	    String menuId = authURI.getSourceId();
	    // Starts as denied, so an entry without a source id fails the check after an error is
	    // logged.
	    boolean hasAuth = false;
	    if(StringUtil.hasValue(menuId)){
	    	hasAuth = ResValidateUtil.validateResVisit(request, menuId);
	    }else{
	    	loger.error("未获得到要验证的菜单Id");
	    }
		return hasAuth;
	}
	
	
	protected String getSourceType(){
		return "MG";
	}
	
	protected void addAuth(Object obj, LinkedHashMap mapSqlParameters){
		
	}

	protected void delAuth(String[] bizIds, LinkedHashMap mapSqlParameters) {
		
	}

	protected void updateAuth(Object obj, LinkedHashMap mapSqlParameters) {
		
	}
		

}
