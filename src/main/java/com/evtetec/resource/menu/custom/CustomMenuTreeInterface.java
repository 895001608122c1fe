/*
 * Builds a menu tree XML string from the request; CustomMenuUtil instantiates implementers by
 * class name.
 */
package com.evtetec.resource.menu.custom;

import javax.servlet.http.HttpServletRequest;

/**
 *    功能说明：此主要用于自定义用户菜单树
 */
public interface CustomMenuTreeInterface {
	public String genCustomMenuTreeXml(HttpServletRequest request);
}
