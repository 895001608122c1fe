/*
 * Checks and lists a user's grants on business items by matching role grants to resource codes.
 * The check reads the database in develop run mode and otherwise scans a cached list of grant
 * maps. The lists come from SQL joined through resource groups, or from the cache when isCache is
 * set. One variant lists grants held by an object's own roles only. Request and Context overloads
 * resolve the user id and delegate; the check overloads log denials and turn exceptions into
 * false.
 */
package com.evtetec.permission.validate;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.context.Context;
import com.evtetec.db.Access;
import com.evtetec.log.diy.PermissionLogCommon;
import com.evtetec.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 业务实体或业务资源的资源列表校验实现类
 */
public class ResValidateImpl extends AbsrtactResValidate {

	/**
	 * 根据用户ID校验,验证是否有相关业务模块的业务及权限.
	 *
	 * @param bizId
	 *            业务ID
	 * @param resCode
	 *            业务资源编码,如:DESIGN、MANAGE、START，或其它自定义类型
	 */
	public boolean validateBizAuth(String userid, String bizId, String resCode,
			String dbIdentifier) {

		// A user with no roles is denied at once, before the configuration or cache is read.
		List roleList = role.getRolesOfUser(userid, dbIdentifier);

		// 如果不具备任何角色
		if (roleList == null || roleList.isEmpty()) {

			return false;
		}

		// Grants are matched on the ids that getParentRoles returns for the user's roles.
		List<String> conditions = role.getParentRoles(roleList, dbIdentifier);

		ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
		boolean isDev = info.isDevelopRunMode();
		if(isDev){

			// Only grants with status '1' count. The placeholder list gets one '?' per role id
			// with the trailing comma removed, then res code and bizId are bound after the role
			// ids.
			StringBuilder sql = new StringBuilder("SELECT RO.ID ");
			sql.append(" FROM TP_HORIZON_ROLE RO INNER JOIN TP_HORIZON_RESOURCE RE");
			sql.append(" ON RO.RES_ID = RE.ID AND RO.STATUS = '1' ");
			sql.append(" WHERE RO.OBJECT_ID IN (");
			for(String str : conditions) {
				sql.append("?,");
			}
			sql.deleteCharAt(sql.lastIndexOf(","));
			sql.append(") AND RE.RES_CODE=? AND RO.BIZ_ID=? ");
			// Parameters follow placeholder order, so these two values must come after the role
			// ids.
			conditions.add(resCode);
			conditions.add(bizId);

			int i = Access.getRsCount(sql.toString(), conditions, dbIdentifier);
			return i > 0;
		}else{

			ICache cache = CacheFactory.getCache();
			// Cache entries are maps with object_id, biz_id and res_code. The first entry matching
			// all three grants access; a missing or empty cache denies.
			List<Map> roleResList = (List<Map>)cache.get("RoleResList_" + dbIdentifier, List.class);
			if(!ListUtil.isEmpty(roleResList)){
				Iterator it = roleResList.iterator();
				Map map = null;
				while(it.hasNext()){
					map = (Map)it.next();
					if(conditions.contains(map.get("object_id")) && bizId.equals(map.get("biz_id")) && resCode.equals(map.get("res_code"))){
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean validateBizAuth(HttpServletRequest request, String bizId,
			String resCode, String dbIdentifier) {
		this.setRequest(request);

		// 取得用户的ID
		String userid = getUserId();
		// Any exception from the lookup is printed and treated as a denial, and only denials reach
		// the permission log.
		try {
			boolean result = validateBizAuth(userid, bizId, resCode,
					dbIdentifier);

			if (result) {
				return true;
			}

			PermissionLogCommon.authLog(request, bizId, resCode, result,
					dbIdentifier);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * validateBizAuth方法重载,用于需要获取当前线程Context的情况
	 */
	public boolean validateBizAuth(Context context, String bizId,
			String resCode, String dbIdentifier) {

		// 取得用户的ID
		String userid = context.getUserId();
		// Follows the same exception and logging rule as the request form, but logs against the
		// context.
		try {
			boolean result = validateBizAuth(userid, bizId, resCode,
					dbIdentifier);

			if (result) {
				return true;
			}

			PermissionLogCommon.authLog(context, bizId, resCode, result,
					dbIdentifier);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据用户ID获取拥有相关业务模块的业务权限的列表
	 *
	 * @param userid
	 *            用户id
	 * @param bizType
	 *            业务类别
	 * @param resCode
	 *            业务资源编码
	 * @return List<String> 用户拥有的资源列表(资源键值)<br>
	 *         例：如果是获取某应用的表单权限列表，则返回的List结果集里面就是某应用的表单ID
	 */
	public List getResList(String userid, String bizType, String resCode,
			String dbIdentifier) {

		List roleList = role.getRolesOfUser(userid, dbIdentifier);

		if (roleList == null || roleList.isEmpty()) {
			return new ArrayList();
		}

		// 取得角色树结构
		if(roleList!=null && !roleList.isEmpty()){

			// A copy, as the role ids are followed by the other parameters; outside develop mode
			// the list returned is the cached one.
			List<String> conditions = new ArrayList<String>(role.getParentRoles(roleList, dbIdentifier));
			int len=conditions.size();

			// Joins each grant to its resource group and resource: bizType must equal the group
			// code and resCode the resource code, on grants with status '1'; distinct drops
			// repeats. Example: roles r1,r2 give "in (?,?)" with parameters [r1, r2, bizType,
			// resCode].
			StringBuilder sql=new StringBuilder("select distinct ro.biz_id from tp_horizon_role ro,tp_horizon_resource_group reg,tp_horizon_resource re where ro.object_id ");
			sql.append("in (");
			for(int i=0;i<len;i++)
			{
				if(i<len-1)
				{
					sql.append("?,");
				}else{
					sql.append("?");
				}
			}

			sql.append(") and ro.res_group_id=reg.id and ro.status='1' and reg.res_group_code=? and ro.res_id=re.id and re.res_code=? ");
			conditions.add(bizType);
			conditions.add(resCode);

			List idsList=Access.getMultiList(sql.toString(), conditions, dbIdentifier);
			// Only the first column of each row is kept; no rows gives a new empty list.
			if(idsList!=null && !idsList.isEmpty()){
				int n=idsList.size();
				List ids=new ArrayList();
				for(int i=0;i<n;i++){
					List list=(List)idsList.get(i);
					ids.add(list.get(0));
				}
				return ids;
			}else{

				return new ArrayList();
			}
		}else{
			return new ArrayList();
		}
	}

	public List getResList(String userid, String bizType, String resCode,
			String dbIdentifier, boolean isCache) {
		List<String> list = new ArrayList<String>();
		// The cached path matches bizType against the entry's biz_type field instead of a resource
		// group join, and skips ids already listed. A user without roles, or an empty cache, gives
		// an empty list.
		if(isCache){
			List roleList = role.getRolesOfUser(userid, dbIdentifier);//用户所在及所拥有角色
			if(roleList != null && !roleList.isEmpty()){
				List<String> conditions = role.getParentRoles(roleList, dbIdentifier);//角色层次关系
				ICache cache = CacheFactory.getCache();
				List<Map> roleResList = (List<Map>)cache.get("RoleResList_" + dbIdentifier, List.class);
				if(!ListUtil.isEmpty(roleResList)){
					Iterator it = roleResList.iterator();
					Map map = null;
					String bizId = null;
					while(it.hasNext()){
						map = (Map)it.next();
						bizId = (String)map.get("biz_id");
						if(conditions.contains(map.get("object_id")) && bizType.equals(map.get("biz_type")) && resCode.equals(map.get("res_code"))){
							if(!list.contains(bizId))
								list.add(bizId);
						}
					}
				}
			}
		}else{
			list = this.getResList(userid ,bizType , resCode , dbIdentifier);
		}
		return list;
	}

	/**
	 * 获取对象直接授权的业务单元的列表。<br>
	 * 不考虑角色继承的情况，只考虑直接授权(单元授权).
	 *
	 * @param objectId
	 *            对象id
	 * @param objectType
	 *            对象类型
	 * @param bizType
	 *            业务类别
	 * @param resCode
	 *            资源编码
	 * @param dbIdentifier
	 *            数据源
	 * @return List<String> 拥有的资源列表(业务ID)
	 */
	public List getResList(String objectId, String objectType, String bizType, String resCode, String dbIdentifier){

		// Roles come from getRolesOfObject as maps whose id is bound. getParentRoles is not
		// applied, so only the object's own roles count.
		List roleList = role.getRolesOfObject(objectId, objectType, dbIdentifier);
		if(roleList==null || roleList.isEmpty()){
			return new ArrayList();
		}
		int len=roleList.size();
		List paraList=new ArrayList();
		StringBuilder sql=new StringBuilder("select distinct ro.biz_id from tp_horizon_role ro,tp_horizon_resource_group reg,tp_horizon_resource re where ro.object_id ");
		// One role binds with "=?"; more roles use an in list with one placeholder each.
		if(len==1){
			sql.append("=?");
			paraList.add(((Map)roleList.get(0)).get("id"));
		}else{

			sql.append("in (");
			for(int i=0;i<len;i++)
			{
				Map roleMap = (Map)roleList.get(i);

				if(i<len-1)
				{
					sql.append("?,");
				}else{
					sql.append("?");
				}
				paraList.add(roleMap.get("id"));
			}
			sql.append(")");
		}

		sql.append(" and ro.res_group_id=reg.id and ro.status='1' and reg.res_group_code=? and ro.res_id=re.id and re.res_code=? ");
		paraList.add(bizType);
		paraList.add(resCode);

		List idsList=Access.getMultiList(sql.toString(), paraList, dbIdentifier);
		if(idsList!=null && !idsList.isEmpty()){
			int n=idsList.size();
			List ids=new ArrayList();
			for(int i=0;i<n;i++){
				List list=(List)idsList.get(i);
				ids.add(list.get(0));
			}
			return ids;
		}else{

			return new ArrayList();
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.evtetec.permission.validate.ResValidateInteface#getResList(javax.servlet.http.HttpServletRequest, java.lang.String, java.lang.String, java.lang.String)
	 */
	public List getResList(HttpServletRequest request,String bizType ,String resCode ,String dbIdentifier ){
		// setRequest must run first so that getUserId reads this request's session.
		this.setRequest(request);

		//取得用户的ID
		String userid = getUserId();
		return getResList( userid, bizType , resCode , dbIdentifier) ;
	}

	public List getResList(HttpServletRequest request, String bizType,
			String resCode, String dbIdentifier, boolean isCache) {
		this.setRequest(request);

		//取得用户的ID
		String userid = getUserId();
		return getResList( userid, bizType , resCode , dbIdentifier, isCache) ;
	}

	/**
	 * 根据上下文中的用户获取资源列表
	 */
	public List getResList(Context context, String bizType, String resCode,
			String dbIdentifier) {

		//取得用户的ID
		String userid = context.getUserId();
		// Takes the user id straight from the context, with no request stored.
		return getResList( userid, bizType , resCode , dbIdentifier) ;
	}
}
