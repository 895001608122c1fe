/*
 * Resolves a class name, either from a menu's link or passed in directly, and instantiates it
 * through its no-argument constructor as a CustomMenuTreeInterface. The class's XML comes back in
 * a map under "xml", with any failure text under "errorMsg". Both methods always put both keys,
 * using empty strings when there is nothing to report, and each call creates a new instance.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.module.Menu;
import com.evtetec.resource.menu.MenuUtil;
import com.evtetec.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *    功能说明：此CLASS主要用于获取自定义菜单，这个维护来源于后台菜单管理。
 *            <menu id="" link="com.evtetec.resource.menu.custom.AdminMenuManageTree"></menu>
 */
public class CustomMenuUtil {
	
	/**
	 * 产生菜单树
	 * @param menuId
	 * @return
	 */
	public static Map genMenuTreeXml(String menuId,HttpServletRequest request){
		Map map=new HashMap();
		String backMsg="";//系统，灵活返回
		String backXml="";
		// The menu's link field is read as a fully qualified class name; a blank link skips
		// instantiation and yields empty xml and errorMsg.
		Menu menu=MenuUtil.getMenu(menuId);
		String className=menu.getLink();//类的链接
		if(StringUtil.hasValue(className)){
			try{
				CustomMenuTreeInterface treeInterface=(CustomMenuTreeInterface)Class.forName(className).newInstance();
				backXml=treeInterface.genCustomMenuTreeXml(request);
			}catch (Exception e) {
				e.printStackTrace();
				backMsg="获取菜单XML失败,ERRORMSG:"+e.getMessage();
			}
		}
		map.put("xml", backXml);
		map.put("errorMsg", backMsg);
		return map;
	}
	
	/**
	 * 关于某一个业务处理的类，直接可以传类名过来即可
	 * @param className
	 * @param request
	 * @return
	 */
	public static Map genMenuTreeXmlByClassName(String className,HttpServletRequest request){
		Map map=new HashMap();
		String backMsg="";//系统，灵活返回
		String backXml="";
		if(StringUtil.hasValue(className)){
			try{
				// Same reflective path as genMenuTreeXml, without the menu lookup, so the caller's
				// string must itself be a fully qualified class name.
				CustomMenuTreeInterface treeInterface=(CustomMenuTreeInterface)Class.forName(className).newInstance();
				backXml=treeInterface.genCustomMenuTreeXml(request);
			}catch (Exception e) {
				e.printStackTrace();
				backMsg="获取菜单XML失败,ERRORMSG:"+e.getMessage();
			}
		}
		map.put("xml", backXml);
		map.put("errorMsg", backMsg);
		return map;
	}
}
