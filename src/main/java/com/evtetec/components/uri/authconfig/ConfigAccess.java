/*
 * Stores and queries URL authorization settings in the TP_HORIZON_url table, and keeps a matching
 * resource record in the SEC_AUTH resource group for each setting. Write methods mostly queue
 * statements into an ordered map keyed by SQL text, each holding a list of parameter rows. Related
 * resource and grant statements are added to the same map, and the whole map runs in one
 * Access.executeMultiUpdate call. Read methods build filtered SQL from whichever inputs have
 * values and map the rows to AuthURI objects.
 */
package com.evtetec.components.uri.authconfig;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.AuthURI;
import com.evtetec.module.Resource;
import com.evtetec.module.ResourceGroup;
import com.evtetec.resource.BaseResource;
import com.evtetec.resource.menu.MenuAuthUtil;
import com.evtetec.resource.resGroup.ResGroupAccess;
import com.evtetec.resource.resource.ResourceAccess;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigAccess extends BaseResource
{
	public ConfigAccess()
	{

	}
	/**
	 * Shared by every instance; used only to log rejected inputs.
	 */
	private static Logger loger = Logger.getLogger(ConfigAccess.class);
	private String SQL_FIND_AUTHURI = "SELECT * FROM TP_HORIZON_url WHERE ID=?";
	private String SQL_DELETE_AUTHURL = "DELETE FROM TP_HORIZON_url WHERE ID=?";
	/**
	 * Active rows come first, and within each group the newest rows come first.
	 */
	private String SQL_AUTHURIS="SELECT * FROM TP_HORIZON_url where auth_type=? order by active desc,create_time desc";
	/**
	 * Selects only id and url, so load gets back AuthURI objects with just those two fields set.
	 */
	private String SQL_LOAD_AUTHURIS = "SELECT id, url FROM TP_HORIZON_url";
	private String SQL_ACTIVE = "UPDATE TP_HORIZON_url  SET ACTIVE=? WHERE ID=?";
	private String SQL_Form_ACTIVE = "UPDATE TP_HORIZON_url  SET FORM_ACTIVE=? WHERE ID=?";
	/**
	 * The fourteen placeholders are filled positionally by the rows that setAuthConditions builds.
	 * This string is also the map key that lets repeated calls share one batch.
	 */
	private static String SQL_ADD_AUTH="INSERT INTO TP_HORIZON_url(ID,AUTH_TITLE,URL,PARAM_NAMES,PARAM_VALUES,"
		+ "RESOURCE_CODE,REGGROUP_CODE,SOURCE_ID,SOURCE_TYPE,AUTH_TYPE,CREATE_TIME,FORM_ACTIVE,ACTIVE,AUTH_COMMENTS) "
		+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The seven placeholders match setUpdateAuthCondition's row, which puts the id last for the
	 * WHERE clause.
	 */
	private static String SQL_UPDATE_AUTH="UPDATE TP_HORIZON_url SET AUTH_TITLE=?,PARAM_NAMES=?,PARAM_VALUES=?,"
		+"RESOURCE_CODE=?,REGGROUP_CODE=?,AUTH_COMMENTS=? WHERE ID=?";
	/**
	 * Base query for isRepeatAuth. The "1=1" lets every optional filter be appended as " and ...".
	 */
	private static String CHECK_AUTH_REPEAT="SELECT ID FROM TP_HORIZON_url WHERE 1=1";

	/**
	 * 存储 URL 信息
	 * @param authuris
	 * @return
	 */
	protected boolean saveUrl(AuthURI[] authuris,String dbIdentifier) {
		// A null or empty array is logged and returns false without touching the database.
		if(authuris!=null&&authuris.length>0){
			ResourceAccess ra = new ResourceAccess();
			LinkedHashMap mapSqlParameters = new LinkedHashMap();
			int iOrderNo=0;
			// The group is resolved before anything is queued, so a missing SEC_AUTH group returns
			// false with nothing executed.
			String secGroupId=getSecGroupId();
			if(!StringUtil.hasValue(secGroupId))
				return false;
			// The URL insert key goes in before the resource statements. A LinkedHashMap keeps
			// keys in insertion order.
			setAuthConditions(authuris,mapSqlParameters);
			Resource[] resources = new Resource[authuris.length];
			for(int i = 0;i<authuris.length;i++){
				// The counter is incremented before use, so order numbers start at 1. For example,
				// the third URI gets 3.
				iOrderNo++;
				AuthURI authuri = authuris[i];
				String resId= Access.getUUID();
				Resource resource = new Resource();
				resource.setId(resId);
				resource.setResName(authuri.getUrl());
				resource.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
				// The URI id is stored as both the resource code and the business id. deleteUrl
				// and updateAuthConfig later find the resource through this code.
				resource.setResCode(authuri.getId());
				resource.setOrderNo(iOrderNo);
				resource.setResUrl(authuri.getUrl());
				resource.setResGroupId(secGroupId);
				resource.setBizId(authuri.getId());
				resources[i] = resource;
			}
			ra.create(resources, mapSqlParameters);
			ra.createRegGroupAndResource(resources, mapSqlParameters);
			return Access.executeMultiUpdate(mapSqlParameters,dbIdentifier);
		}else{
			loger.error("需要保存的数据对象：   AuthURI is NULL.");
			return false;
		}
	}

	/**
	 * 更新权限配置
	 * @param mapSqlParameter
	 * @param authuri
	 * @param lstAuthArea
	 * @return
	 */
	public boolean updateAuthConfig(LinkedHashMap mapSqlParameter,AuthURI authuri,List lstAuthArea,String dbIdentifier) {
		// Uses put, so this replaces any earlier SQL_UPDATE_AUTH entry already in the caller's
		// map.
		setUpdateAuthCondition(authuri,mapSqlParameter);
		/**
		 * 资源自定义的URI不需要加入资源列表中。对资源的更新仅包含自定义模块的更新
		 */
		String sourceType=authuri.getSourceType();
		// Any non-empty source type other than "O" only updates the URL row, and its resources and
		// grants are left untouched. A null or empty source type takes the full rebuild path
		// below.
		if(StringUtil.hasValue(sourceType)&&!sourceType.equals("O"))
			return Access.executeMultiUpdate(mapSqlParameter, dbIdentifier);
		String authId=authuri.getId();
		//第一步删除资源及权限
		List lstConditions=new ArrayList();
		lstConditions.add(authId);
		// Old grants and resources are queued for deletion before the new resource is queued, so
		// the rebuild replaces them rather than adding duplicates.
		deleteResByResource(mapSqlParameter, lstConditions, AuthConstant.AUTH_RES_TYPE_OTHER);
		ResourceAccess ra = new ResourceAccess();
		String[] resCodes = new String[1];
		resCodes[0] = authId;
		ra.deleteByResCode(resCodes, mapSqlParameter);

		//第二步重新生成资源
		String resId= Access.getUUID();
		Resource resource = new Resource();
		resource.setId(resId);
		resource.setResName(authuri.getUrl());
		resource.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
		resource.setResCode(authuri.getId());
		// A single rebuilt resource always gets order number 0, unlike saveUrl's 1-based
		// numbering.
		resource.setOrderNo(0L);
		resource.setResUrl(authuri.getUrl());
		resource.setBizId(authId);
		String groupId=getSecGroupId();
		// Returning here executes nothing, but the update and delete statements already queued
		// stay in the caller's map.
		if(!StringUtil.hasValue(groupId)){
			loger.error("未获得资源组数据");
			return false;
		}
		resource.setResGroupId(groupId);
		Resource[] resources=new Resource[1];
		resources[0]=resource;
		ra.create(resources,mapSqlParameter);
		ra.createRegGroupAndResource(resources, mapSqlParameter);

		//第三步重新赋权限
		if(lstAuthArea!=null&&!lstAuthArea.isEmpty())
			AuthorityFactory.getCommonInsance().grant2Object(getAuthResourceByArea(lstAuthArea,resource), mapSqlParameter);
		// All three steps run in this one call, together with anything the caller queued
		// beforehand.
		return Access.executeMultiUpdate(mapSqlParameter, dbIdentifier);
	}

	/**
	 * 获得某个权限的授权对象
	 * @param authId
	 * @return
	 */
	public List findAuthAreaObjects(String authId) {
		// Loads the stored row to decide which code the granted objects are looked up by.
		AuthURI auri= findAuthURI(authId);
		String sourceId=auri.getSourceId();
		String sourceType=auri.getSourceType();
		// Type "MG" reads GRANT objects by the source id, and any other non-"O" type reads VIEW
		// objects by the source id. Type "O" or an empty type looks up by the setting's own id.
		if(StringUtil.hasValue(sourceType)&&!sourceType.equals("O")){
			if(sourceType.equals("MG"))
				return MenuAuthUtil.getObjectByResCode(sourceId, "GRANT");
			else
				return MenuAuthUtil.getObjectByResCode(sourceId, "VIEW");
		}
		return MenuAuthUtil.getObjectByResCode(authId, authId);
	}

	/**
	 * 设置 URL 的配置数据
	 * @param authuris
	 * @param mapSqlParameter
	 */
	public void setAuthConditions(AuthURI[] authuris,Map mapSqlParameter){
		// Builds one row per URI in SQL_ADD_AUTH column order. Null param names, param values and
		// auth type are stored as empty strings, while the other nulls pass through unchanged.
		List lstConditions = new ArrayList(authuris.length);
			for(int i = 0;i<authuris.length;i++){
				AuthURI auth = authuris[i];
				List lstParameter = new ArrayList();
				lstParameter.add(auth.getId());
				lstParameter.add(auth.getAuthTitle());
				lstParameter.add(auth.getUrl());
				lstParameter.add(auth.getParamNames()==null?"":auth.getParamNames());
				lstParameter.add(auth.getParamValues()==null?"":auth.getParamValues());
				lstParameter.add(auth.getResourceCode());
				lstParameter.add(auth.getResgroupCode());
				lstParameter.add(auth.getSourceId());
				lstParameter.add(auth.getSourceType());
				lstParameter.add(auth.getAuthType()==null?"":auth.getAuthType());
				lstParameter.add(auth.getCreateTime());
				lstParameter.add(auth.getFormActive());
				lstParameter.add(auth.getActive());
				lstParameter.add(auth.getAuthComments());
				lstConditions.add(lstParameter);
			}
			//防止重复添加，加入时使用相同的key时进行判断
			Object objPrevious = mapSqlParameter.get(SQL_ADD_AUTH);
	       	if(objPrevious == null)
	       	    mapSqlParameter.put(SQL_ADD_AUTH,lstConditions);
	       	else
	       	{
	       		List lstPrevious = (List)mapSqlParameter.get(SQL_ADD_AUTH);
	       		lstPrevious.addAll(lstConditions);
	       		mapSqlParameter.put(SQL_ADD_AUTH,lstPrevious);
	       	}
	}

	/**
	 * 设置 URL 的更新数据
	 * @param auth
	 * @param mapSqlParameter
	 */
	private static void setUpdateAuthCondition(AuthURI auth,Map mapSqlParameter){
		// Unlike the insert, nulls are passed through here, so an unset param field overwrites the
		// stored value with null.
		List lstParameter = new ArrayList();
		lstParameter.add(auth.getAuthTitle());
		lstParameter.add(auth.getParamNames());
		lstParameter.add(auth.getParamValues());
		lstParameter.add(auth.getResourceCode());
		lstParameter.add(auth.getResgroupCode());
		lstParameter.add(auth.getAuthComments());
		lstParameter.add(auth.getId());
		List lstConditions=new ArrayList();
		lstConditions.add(lstParameter);
		mapSqlParameter.put(SQL_UPDATE_AUTH,lstConditions);
	}

	/**
	 * 删除配置
	 * @param uriId
	 * @return
	 */
	protected boolean deleteUrl(String[] uriId) {
		// A null or empty array is logged and returns false.
		if(uriId==null||uriId.length<=0){
			loger.error("未获得要删除的数据ID： uriID[] is NULL or uriID[] is Empty.");
			return false;
		}
		List lstCoditions = new ArrayList(uriId.length);
		LinkedHashMap mapSqlParameters = new LinkedHashMap();
		int iLen = uriId.length;
		// Each id becomes its own one-element parameter row. For example, ids {"a","b"} give
		// [["a"],["b"]], so the delete runs once per id.
		for(int i=0;i<iLen;i++){
			List list = new ArrayList(1);
			list.add(uriId[i]);
			lstCoditions.add(list);
		}
		mapSqlParameters.put(SQL_DELETE_AUTHURL,lstCoditions);
		//删除资源及其权限
		deleteResByResource(mapSqlParameters,lstCoditions,AuthConstant.AUTH_RES_TYPE_OTHER);
		ResourceAccess ra=new ResourceAccess();
		ra.deleteByResCode(uriId, mapSqlParameters);
		// The database identifier comes from the current context's tenant code rather than from a
		// parameter.
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeMultiUpdate(mapSqlParameters, tenantCode);
	}

	/**
	 * 按 ID 获得URL配置数据
	 * @param uriId
	 * @return
	 */
	protected AuthURI findAuthURI(String uriId) {
		// A null or empty id logs an error and returns null without querying.
		if(StringUtil.hasValue(uriId)){
			List lstConditions = new ArrayList(1);
			lstConditions.add(uriId);
			return Access.getSingleObject(SQL_FIND_AUTHURI,lstConditions,AuthURI.class);
		}else{
			loger.error("数据ID： uriID is NULL or uriID is String of Empty.");
			return null;
		}
	}

	/**
	 * 分页获得 URL 配置信息
	 * @param context
	 * @param pageSize
	 * @return
	 */
	protected List getAuthURI(Context context, int pageSize,String type,String dbIdentifier) {
		// Filters come from the request parameters url, rcode, gcode and authTitle. The type
		// argument filters exactly, and each text filter is trimmed and matched as a substring.
		String url=context.getParameter("url");
		String resourceCode=context.getParameter("rcode");
		String resgroupCode=context.getParameter("gcode");
		context.getParameter("roleCode");
		String authTitle=context.getParameter("authTitle");
		List lstConditions=new ArrayList(1);

		StringBuffer buf = new StringBuffer();
		buf.append("SELECT * FROM TP_HORIZON_url");
		buf.append(" where 1=1 ");
		// Clauses and parameters are appended in the same order, so the placeholders line up. For
		// example, authTitle " pay " binds "%pay%".
		if(StringUtil.hasValue(authTitle)){
			buf.append(" and auth_title like ?");
			lstConditions.add("%"+authTitle.trim()+"%");
		}

		if(StringUtil.hasValue(type)){
			buf.append(" and auth_type=?");
			lstConditions.add(type);
		}

		if(StringUtil.hasValue(url)){
			buf.append(" and url like ?");
			lstConditions.add("%"+url.trim()+"%");
		}
		if(StringUtil.hasValue(resourceCode)){
			buf.append(" and RESOURCE_CODE like ?");
			lstConditions.add("%"+resourceCode.trim()+"%");
		}
		if(StringUtil.hasValue(resgroupCode)){
			buf.append(" and REGGROUP_CODE like ?");
			lstConditions.add("%"+resgroupCode.trim()+"%");
		}
		buf.append(" ORDER BY AUTH_TITLE,ACTIVE DESC,CREATE_TIME DESC");
		// The same SQL and parameters are first counted to size the page set, then queried again
		// for the current page.
		Pages pages = context.getPages(Access.getRsCount(buf.toString(), lstConditions, dbIdentifier), pageSize);
		return Access.getPagingObject(buf.toString(),lstConditions,pages,AuthURI.class,dbIdentifier);
	}

	/**
	 * 根据类型获得已经定义过的 url
	 * @param type
	 * @return
	 */
	protected List getAlreadyUrlByType(String type,String dbIdentifier){
		List lstConditions = new ArrayList(1);
		lstConditions.add(type);
		return Access.getMultiObject(SQL_AUTHURIS,lstConditions,AuthURI.class,dbIdentifier);
	}

	/**
	 * 根据权限来源及类型获得已经定义过的URL权限配置
	 * @param sourceType
	 * @param authType
	 * @param sourceId
	 * @param urlNoParam
	 * @return
	 */
	public static List getAlreadyUrlBySourceType(String sourceType,String authType,String sourceId,String urlNoParam){
		StringBuffer sbsql=new StringBuffer("SELECT * FROM TP_HORIZON_url where 1=1");
		List lstConditions = new ArrayList();
		if(StringUtil.hasValue(sourceType)){
			sbsql.append(" and source_type=?");
			lstConditions.add(sourceType);
		}
		if(StringUtil.hasValue(authType)){
			sbsql.append(" and auth_type=?");
			lstConditions.add(authType);
		}
		if(StringUtil.hasValue(sourceId)){
			sbsql.append(" and source_id=?");
			lstConditions.add(sourceId);
		}
		// Any non-empty URL other than "-1" must match exactly. An empty value adds no URL filter
		// at all.
		if(StringUtil.hasValue(urlNoParam)&&!urlNoParam.equals("-1")){
			sbsql.append(" and url=?");
			lstConditions.add(urlNoParam);
		}
		// The value "-1" instead selects rows that have no URL.
		if(StringUtil.hasValue(urlNoParam)&&urlNoParam.equals("-1")){//-1 表示未定义地址
			sbsql.append(" and url is null");
		}
		sbsql.append(" order by active desc,create_time desc");
		// The tenant code of the current context selects the database.
		Context context=ContextFactory.getContext();
		return Access.getMultiObject(sbsql.toString(),lstConditions,AuthURI.class,context.getTenantCode());
	}

	/**
	 * 设置 URL 的活动状态
	 * @param id
	 * @return
	 */
	protected boolean inActive(String id,String active,String dbIdentifier) {
		// The value comes before the id to match SQL_ACTIVE's placeholder order.
		List lstCondirions = new ArrayList(1);
		lstCondirions.add(active);
		lstCondirions.add(id);
		return Access.executeUpdate(SQL_ACTIVE,lstCondirions,dbIdentifier);
	}

	/**
	 * 设置 URL 的表单活动状态
	 * @param id
	 * @return
	 */
	protected boolean fromActive(String id,String active,String dbIdentifier) {
		// Same as inActive, but the value is written to FORM_ACTIVE.
		List lstCondirions = new ArrayList(1);
		lstCondirions.add(active);
		lstCondirions.add(id);
		return Access.executeUpdate(SQL_Form_ACTIVE,lstCondirions,dbIdentifier);
	}

	/**
	 * 获得权限树的资源
	 * @return
	 */
	protected String getAuthResource(){
		// Builds a tree as JavaScript-style object text with unquoted keys, one node per resource
		// group with its resources as children. An empty or null map yields an empty string.
		StringBuffer buf = new StringBuffer();
		ResGroupAccess rgacc=new ResGroupAccess();
		Map mapres=rgacc.getAllResource();
		if(mapres!=null&&!mapres.isEmpty()){
			buf.append("[");
			Iterator it=mapres.keySet().iterator();
			while(it.hasNext()){
				String key=(String)it.next();
				List value=(List)mapres.get(key);
				// Group keys have the form "code;name". For example, "SYS;System" becomes
				// {text:"System",value:"SYS",child:[...]}.
				String[] codeAndName=key.split(";");
				buf.append("{");
				buf.append("text:").append("\"").append(codeAndName[1]).append("\",");
				buf.append("value:").append("\"").append(codeAndName[0]).append("\",");
				buf.append("child:");
				getChildRes(buf,value);
				buf.append("},");
			}
			// Removes the comma after the last group node before closing the array.
			buf.deleteCharAt(buf.lastIndexOf(","));
			buf.append("]");
		}
		return buf.toString();
	}

	/**
	 * 获得资源分组的子项
	 * @param buf
	 * @param value
	 */
	private void getChildRes(StringBuffer buf,List value){
		// Each child is a list whose index 0 is the value and index 1 is the displayed text.
		buf.append("[");
		Iterator it=value.iterator();
		while(it.hasNext()){
			List lst=(List)it.next();
			buf.append("{");
			buf.append("text:").append("\"").append(lst.get(1)).append("\",");
			buf.append("value:").append("\"").append(lst.get(0)).append("\"");
			buf.append("},");
		}
		// For an empty list the last character is "[", so nothing is removed and the result is
		// "[]".
		if(buf.charAt(buf.length()-1)==',')
			buf.deleteCharAt(buf.length()-1);
		buf.append("]");
	}

	/**
	 * 装载所有的 uri
	 * @param map
	 * @return
	 */
	protected void load(Map map,String dbIdentifier){
		// Fills the caller's map with url to id. If two rows share a URL, the later row's id
		// overwrites the earlier one.
		List lstAuthURI=Access.getMultiObject(SQL_LOAD_AUTHURIS,null,AuthURI.class,dbIdentifier);
		// When no rows come back, the map is left unchanged.
		if(lstAuthURI==null||lstAuthURI.isEmpty())
			return;
		Iterator it=lstAuthURI.iterator();
		while(it.hasNext()){
			AuthURI auth=(AuthURI)it.next();
			map.put(auth.getUrl(), auth.getId());
		}
	}

	/**
	 * 判断是否已经存在同样的URL地址或者URL地址对应的参数
	 * @param authuri
	 * @param dbIdentifier
	 * @return
	 */
	protected boolean isRepeatAuth(AuthURI authuri,String dbIdentifier){
		// Counts other rows whose set fields all match this one. The own id is excluded so that
		// editing a setting does not flag itself, and fields without a value add no filter. For
		// example, only url "/a" counts every row with URL "/a".
		StringBuffer sb=new StringBuffer(CHECK_AUTH_REPEAT);
		List lstConditions=new ArrayList();
		if(StringUtil.hasValue(authuri.getId())){
			sb.append(" and id !=?");
			lstConditions.add(authuri.getId());
		}
		if(StringUtil.hasValue(authuri.getUrl())){
			sb.append(" and URL =?");
			lstConditions.add(authuri.getUrl());
		}
		if(StringUtil.hasValue(authuri.getParamValues())){
			sb.append(" and param_values =?");
			lstConditions.add(authuri.getParamValues());
		}
		if(StringUtil.hasValue(authuri.getParamNames())){
			sb.append(" and param_names =?");
			lstConditions.add(authuri.getParamNames());
		}
		int iCount=Access.getRsCount(sb.toString(),lstConditions,dbIdentifier);
		return iCount>0;
	}

	/**
	 * 获得系统权限认证的资源组ID
	 * 加入资源前需要调用该方法获得系统权限认证资源组ID
	 * @return
	 */
	private String getSecGroupId(){
		ResGroupAccess rga=new ResGroupAccess();
		// Looks up the resource group by the code "SEC_AUTH". Null is returned when no group is
		// found or its id is empty.
		ResourceGroup regGroup=(ResourceGroup)rga.getResource("SEC_AUTH", "");
		if(regGroup!=null&&StringUtil.hasValue(regGroup.getId()))
			return regGroup.getId();
		return null;
	}

	/**
	 * 将权限区域转换成AuthResource
	 * @param lstAuthArea 权限授权区域
	 * @param resource 要赋权的资源
	 * @return
	 */
	private AuthResource[] getAuthResourceByArea(List lstAuthArea,Resource resource){
		// Builds one AuthResource per area. Each one copies the resource's id, group and business
		// id and uses business type "SECVIEW". Every element of the list must be an
		// AuthConfigArea, because each one is cast.
		if(lstAuthArea==null||lstAuthArea.isEmpty())
			return null;
		AuthResource[] authResources = new AuthResource[lstAuthArea.size()];
		for(int i=0;i<lstAuthArea.size();i++){
			AuthConfigArea configArea=(AuthConfigArea)lstAuthArea.get(i);
			AuthResource auth=new AuthResource();
			auth.setResId(resource.getId());
			auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
			auth.setResGroupId(resource.getResGroupId());
			auth.setObjectId(configArea.getObjectId());
			auth.setObjectType(configArea.getObjectType());
			auth.setBizId(resource.getBizId());
			auth.setBizType("SECVIEW");
			authResources[i]=auth;
		}
		return authResources;
	}

}
