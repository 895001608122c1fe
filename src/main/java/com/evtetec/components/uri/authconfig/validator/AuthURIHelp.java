/*
 * Static helpers that take a configured or requested URL apart into its type, its path without
 * query or .do suffix, and its query parameters, and that find the access-control entry for a URL.
 * All three public lookups run getConfigByURL. It loads candidate entries for the stripped path
 * from ConfigAccess and returns the first one whose parameter names and values fit the given
 * parameters, either as the entry itself or as its id.
 */
package com.evtetec.components.uri.authconfig.validator;

import com.evtetec.components.uri.authconfig.ConfigAccess;
import com.evtetec.module.AuthURI;
import com.evtetec.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AuthURIHelp{
    
    private final static int NOT_FOUND = -1;
    private final static String DOT = ".";
    
    private static Logger loger = Logger.getLogger(AuthURIHelp.class);
    /**
	 * 获取权限配置URL对应的类别
	 * @param url
	 * @return
	 */
	public static String getConfigAuthTypeByURL(String url) {
		// Only the part before "?" is tested, case-insensitively: "/a/B.DO?x=1" gives "do",
		// "/a/b.jsp" gives "jsp", and anything else gives null.
		int pos = url.indexOf("?");
		String preUrl = "";
		if(pos != -1){
		    preUrl = url.substring(0, pos);
		}else{
			preUrl = url;
		}
		if(preUrl.toLowerCase().endsWith(".do")){
			return "do";
		}else if(preUrl.toLowerCase().endsWith(".jsp")){
			return "jsp";
		}
		return null;
	}
	
	/**
	 * 获得配置的url   参数与参数值的键值对
	 * @param url
	 * @return
	 */
	public static Map getConfigParamAndValuesByURL(String url){
		// Parses the query after the first "?": "/a.do?x='1'&y" gives {x=1, y=""}, with single
		// quotes removed and only the text between the first and second "=" kept; a URL without
		// "?" gives an empty map and an empty URL gives null.
		if(StringUtil.hasValue(url)){
			int pos = url.indexOf("?");
			Map map = new HashMap();
			if(pos != -1){			    
			    String str = url.substring(pos+1);
				String[] strs = str.split("&");
				for(int i=0;i<strs.length;i++){
					String[] result = strs[i].split("=");
					if(result!=null && result.length>0){
						String key = result[0];
						String value = "";
						if(result.length>1){
							value = result[1].replaceAll("'", "");
						}
						map.put(key, value);
					}
				}
			}
			return map;
		}
		return null;
	}
	
	/**
	 * 获取配置的URL无"后缀＋参数"的地址
	 * @param servletPath
	 * @return
	 */
	public static String getConfigAuthURLNoParam(String servletPath){
		int spotJsp = 4;
		int query = servletPath.indexOf("?");
		// Searches backward for the last dot before any "?": in "/a/b.do?x=1" the "?" is at 7 and
		// the dot at 4, giving "/a/b"; "/a/List.JSP?x" keeps its suffix as "/a/List.JSP"; the .do
		// test is case-sensitive, a path with no dot gives null, and any other suffix returns the
		// input unchanged, query included.
		int position = servletPath.lastIndexOf(AuthURIHelp.DOT, query == -1 ? servletPath.length() : query);
		   
		if(position == -1){
			return null;
		}else if(servletPath.startsWith(".do", position)){
			servletPath = servletPath.substring(0,position);
	    }else if(servletPath.toLowerCase().startsWith(".jsp", position)){
		    servletPath = servletPath.substring(0,position+spotJsp);
	    }
		return servletPath;
	}
	
	/**
	 * 根据URL获取鉴权配置的业务ID,该接口有参数。
	 * @param url 包括参数
	 * @param sourceType 可取的值，SM、MG、O、V、F、MM
	 * @param sourceId 与数据源表主键对应的值
	 * @return 业务ID
	 */
	public static String getAuthConfigIdByURL(String url, String sourceType, String sourceId){		
		// Id form of the lookup, with parameters parsed from the URL's own query string.
		Object object = getConfigByURL(url, sourceType,sourceId,true,null,false);
		if(object!=null){
			return (String)object;
		}else{
			return null;
		}
	}

	/**
	 * 根据URL获取鉴权配置,该接口有参数。提供给外部调用业。
	 * @param url 包括参数
	 * @param sourceType 可取的值，SM、MG、O、V、F、MM
	 * @param sourceId 与数据源表主键对应的值
	 * @return 精确到业务ID  sourceId  resourceType authurl Name 没有参数和参数值等内容
	 */
	public static AuthURI getAuthConfigByURL(String url, String sourceType, String sourceId){
		Object object = getConfigByURL(url, sourceType,sourceId,false,null,false);
		if(object!=null){
			return (AuthURI)object;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据URL获取鉴权配置,该接口有参数。
	 * 根据页面Filter调用的时候。参数都是直接传过来的。
	 * @param url 包括参数
	 * @param params URL的参数名称和参数值的键值对
	 * @return 精确到业务ID  sourceId  resourceType authurl Name  参数和参数值等内容
	 */
	public static AuthURI getAuthConfigByURLFilter(String url,Map params){
		// Filter form of the lookup: no source type or source id filter, and parameters come from
		// the request instead of from the URL.
		Object object = getConfigByURL(url, null,null,false,params,true);
		if(object!=null){
			return (AuthURI)object;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据URL获取鉴权配置的业务ID,该接口有参数。
	 * 底层方法，提供给内部接口使用
	 * @param url 包括参数
	 * @param sourceType 可取的值，SM、MG、O、V、F、MM
	 * @param sourceId 与数据源表主键对应的值
	 * @param isReturnId 是否返回Id，否则为AuthURI
	 * @param mParam URL的参数名称和参数值的键值对
	 * @param isFilterUsed 是否是页面上的调用  
	 * @return 业务ID或AuthURI
	 */
	private static Object getConfigByURL(String url, String sourceType, String sourceId,boolean isReturnId,Map mParam,boolean isFilterUsed) {
		String noParamUrl = "";
		
		//从配置服务读取数据
		List lstAllAuth = null;
		// When the URL is empty, the literal "-1" goes to ConfigAccess as the path.
		String queryUrl = "-1";
		
		if (StringUtil.hasValue(url)) {
			 noParamUrl = getConfigAuthURLNoParam(url);
			 queryUrl = noParamUrl;
		}
		lstAllAuth = ConfigAccess.getAlreadyUrlBySourceType(sourceType, null, sourceId, queryUrl);
		
		if (lstAllAuth != null && !lstAllAuth.isEmpty()) {
            // 先取请求参数，再与配置的参数名和参数值逐项匹配
            Map map =new HashMap();
        	// Filter calls use the supplied map only when it has entries, so null and empty both
        	// end as an empty map; other calls parse the URL's query, which yields null only for
        	// an empty URL.
        	if(isFilterUsed){//Filter调用
        		if(mParam!=null && !mParam.isEmpty()){
        			map = mParam;
        		}
	         } else {//非Filter调用
	        	 map = getConfigParamAndValuesByURL(url);
	        }
			// Entries are checked in list order and the first fit is returned, so the order from
			// ConfigAccess decides between overlapping entries.
			for (int i = 0; i < lstAllAuth.size(); i++) {
				AuthURI authURI = (AuthURI)lstAllAuth.get(i);
				String authURL = authURI.getUrl();
				String authParamsNames = authURI.getParamNames();
				String authParamsValues = authURI.getParamValues();
				
				// 如果url都没有配置，都是空，说明当前权限控制URL不分url
				if(!StringUtil.hasValue(authURL) && !StringUtil.hasValue(noParamUrl)){
					if(isReturnId){
						return authURI.getId();
					}else{
						return authURI;
					}
				}
				if (authURL == noParamUrl || authURL.equals(noParamUrl)) {					
					// 入口参数为空
					if((map == null || map.isEmpty()) && !StringUtil.hasValue(authParamsNames) && !StringUtil.hasValue(authParamsValues)){
						if(isReturnId){
							return authURI.getId();
						}else{
							return authURI;
						}								
					}else if(map!=null && !map.isEmpty()){
						if(StringUtil.hasValue(authParamsNames)){
							// Names and values are comma lists paired by position. E.g. names
							// "type,mode" with values "A,1" fit {type=A, mode=1, page=2}: every
							// name is a key and each value equals the parameter at its index.
							// Extra request parameters are ignored, fewer values than names leave
							// the rest unchecked, and more values than names fail.
							String[] params = authParamsNames.split(",");
							int iParamFlag = 0;
							for(int j=0;j<params.length;j++){
								if(!map.containsKey(params[j])){
									iParamFlag = 1;
									break;
								}
							}
							int iValuesFlag = 0;
							if(iParamFlag == 0){
								// 入口匹配存在参数
								if(StringUtil.hasValue(authParamsValues)){
									String[] values = authParamsValues.split(",");									
									for(int m=0;m<values.length;m++){
										if(m >= params.length || !values[m].equals(map.get(params[m]))){
											iValuesFlag = 1;
											break;
										}
									}
								}
							}
							// Both flags at 0 means every configured name is present and every
							// configured value is equal.
							if(iValuesFlag == iParamFlag && iValuesFlag ==0){
								// 找到匹配项												
								if(isReturnId){
									return authURI.getId();
								}else{
									return authURI;
								}
							}
						}else{
							// An entry without parameter names fits any non-empty parameter map.
							if(isReturnId){
								return authURI.getId();
							}else{
								return authURI;
							}
						}
					}
				}
			}
		} 
		return null;
	}
 
}
