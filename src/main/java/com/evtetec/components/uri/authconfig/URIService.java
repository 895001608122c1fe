/*
 * Process-wide singleton caching the permission URLs: uriMap maps each URL to its record id and is
 * filled by loadAuthURI and initAuthURI, while cacheMap maps ids to AuthURI records and is kept in
 * step by the config actions through setAuthURI, authActive and delAuthURI. Every getAuthURI call
 * builds a fresh AuthFilter over both maps, and validator reuses that last filter, so getAuthURI
 * must run first.
 */
package com.evtetec.components.uri.authconfig;

import com.evtetec.components.uri.authconfig.validator.AuthURIHelp;
import com.evtetec.module.AuthURI;

import java.util.HashMap;
import java.util.Map;

public class URIService {

	private static URIService singleton = new URIService();
	private Map uriMap;
	private Map cacheMap = new HashMap();
	private AuthFilter filter;
	private static final int NOT_FOUND = -1;
	private static final String DOT = ".";
	private static final String ACTIVE_ON = "1";// 正在使用

	public static URIService getInstance() {
		return singleton;
	}

	private URIService() {
		uriMap = new HashMap();
	}

	/**
	 * @descripton 加载URL路径到内存中
	 */
	public void loadAuthURI(String dbIdentifier) {

		// Reloading clears the existing map in place and creates a new one only when it is null.
		if (null == uriMap) {
			uriMap = new HashMap();
		} else if (!uriMap.isEmpty()) {
			uriMap.clear();
		}

		ConfigAccess config = new ConfigAccess();
		config.load(uriMap, dbIdentifier);
	}

	public AuthURI getAuthURI(String path) {
		this.filter = new AuthFilter(this.uriMap);
		this.filter.cacheMap(this.cacheMap);
		return this.filter.authorityURI(path);
	}

	public boolean validator(AuthURI authuri) {
		return this.filter.validator(authuri);
	}

	/**
	 * 验证过滤器是否 继续执行 <br>
	 * true:执行过滤器中的后续链<br>
	 * false:直接跳出过滤器
	 * 
	 * @param servletPath
	 * @return
	 */
	public boolean validateFilterPath(String servletPath) {
		// 截取其中的URI
		String path = split(servletPath);
		AuthURI auri = getAuthURI(path);
		if (auri != null) {
			String active = auri.getFormActive();
			// The filter chain continues only when a record matches and its form-active flag is
			// "1".
			return (null != active && active.equals(ACTIVE_ON));
		} else {
			return false;
		}
	}
	/**
	 * 验证过滤器是否 继续执行 <br>
	 * true:执行过滤器中的后续链<br>
	 * false:直接跳出过滤器
	 * @param servletPath
	 * @param mapParam
	 * @return
	 */
	public boolean validateFilterPath(String servletPath,Map mapParam){
		// 截取其中的URI
		String path = split(servletPath);
		AuthURI auri = AuthURIHelp.getAuthConfigByURLFilter(path, mapParam);
		if (auri != null) {
			String active = auri.getFormActive();
			return (null != active && active.equals(ACTIVE_ON));
		} else {
			return false;
		}
	}
	protected void authActive(String id, String active, boolean flag) {
		// A record that is not cached is loaded from the database and cached as stored rather than
		// edited; flag true sets active, false sets form-active.
		AuthURI authuUri = (AuthURI) cacheMap.get(id);
		if (authuUri == null) {
			ConfigAccess ca = new ConfigAccess();
			this.setAuthURI(ca.findAuthURI(id));
			return;
		}

		if (flag) {
			authuUri.setActive(active);
		} else {
			authuUri.setFormActive(active);
		}
	}

	protected void setAuthURI(AuthURI authuUri) {
		String id = authuUri.getId();
		cacheMap.put(id, authuUri);
	}

	protected void initAuthURI(AuthURI[] authuUries) {
		for (int i = 0, iLen = authuUries.length; i < iLen; i++) {
			AuthURI url = authuUries[i];
			this.uriMap.put(url.getUrl(), url.getId());
		}
	}

	protected void delAuthURI(String[] ids) {
		if (null == ids || 0 == ids.length) {
			return;
		}

		for (int i = 0, iLen = ids.length; i < iLen; i++) {
			String id = ids[i];
			this.cacheMap.remove(id);
		}
	}

	/**
	 * 返回URI
	 * 
	 * @return
	 */
	public String split(String servletPath) {
		// Returns null when the path has no dot; when ".hz" appears after position 0, everything
		// from the last dot is cut, so "/user/list.hz" becomes "/user/list", while "/page.jsp" is
		// returned unchanged.
		int position = servletPath.lastIndexOf(URIService.DOT);
		if (position == URIService.NOT_FOUND)
			return null;
		// 如果url中包含有.hz，要去掉扩展名
		if (servletPath.indexOf(".hz") > 0)
			servletPath = servletPath.substring(0, position);

		return servletPath;
	}
}
