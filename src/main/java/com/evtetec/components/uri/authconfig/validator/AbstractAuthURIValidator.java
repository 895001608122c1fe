/*
 * Base for URL access validators: each public interface method passes its arguments unchanged to a
 * protected abstract hook, so subclasses implement only the hooks.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.module.AuthURI;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractAuthURIValidator implements AuthURIValidator{
	
	public boolean validator(HttpServletRequest request, AuthURI authURI){
		return validatorAuth(request,authURI);
	}
	
	protected abstract boolean validatorAuth(HttpServletRequest request, AuthURI authURI);
	
	public void addAuthURI(Object obj, LinkedHashMap mapSqlParameters){
		addAuth(obj,mapSqlParameters);
	}
	
	protected abstract void addAuth(Object obj, LinkedHashMap mapSqlParameters) ;
	
	public void updateAuthURI(Object obj, LinkedHashMap mapSqlParameters){
		updateAuth(obj,mapSqlParameters);
	}
	
	protected abstract void updateAuth(Object obj, LinkedHashMap mapSqlParameters);
	
	public void delAuthURI(String[] bizIds, LinkedHashMap mapSqlParameters){
		delAuth(bizIds, mapSqlParameters);
	}
	
	protected abstract void delAuth(String[] bizIds, LinkedHashMap mapSqlParameters);
	
	/**
	 * Each subclass returns the same code that AuthURIFactory maps to it, e.g. "O" or "MG".
	 */
	protected abstract String getSourceType();

}
