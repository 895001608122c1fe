/*
 * Lists and checks a user's grants on design applications by matching role grants against the
 * module design view. The list comes either from a SQL query built per call or, with isCache, from
 * a cached list of grant maps scanned in memory; the check always queries. Both SQL paths also
 * take in the public application row. Request and Context overloads only resolve the user id and
 * delegate to the user-id forms. The check overloads pass only denials to the permission log.
 */
package com.evtetec.permission.validate;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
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
 * 应用设计资源用户检查权限实现类
 */
public class DesignCreatorValidateImpl extends AbsrtactResValidate{

	/**
	 * Builds one parameterised query, and its placeholders are filled in this order: res code,
	 * bizType when given, the role ids, then bizType again for the public branch. Example: bizType
	 * "FORM" with roles r1,r2 gives [resCode, FORM, r1, r2, FORM].
	 */
	public List getResList(String userid,String bizType,String resCode,String dbIdentifier){

		List roleList=role.getRolesOfUser(userid, dbIdentifier);

		// A non-empty bizType switches the returned column from appid to typeid and filters on
		// app_type in both branches.
		boolean hasBizType = bizType!=null && !"".equals(bizType);
		String idField="vm.appid";
		String whereSql="1=1";
		if(hasBizType){
			idField="vm.typeid";
			whereSql="vm.app_type=?";
		}else{
			idField="vm.appid";
			whereSql="1=1";
		}

		StringBuilder sql=new StringBuilder("select "+idField);
		sql.append(" from vf_horizon_module_design vm,tp_horizon_role tp where tp.biz_id=vm.appid and tp.res_id=(select id from tp_horizon_resource where res_code=?) ");
		sql.append(" and "+whereSql);
		List paraList=new ArrayList();
		paraList.add(resCode);
		if(hasBizType){
			paraList.add(bizType);
		}
		if(roleList != null && !roleList.isEmpty()) {
			// Grants are matched on the ids that getParentRoles returns for the user's roles.
			List list=role.getParentRoles(roleList, dbIdentifier);
			int len=list.size();
			if(len == 1){
				sql.append(" and tp.object_id=?");
				paraList.add(list.get(0));
			}else{

				sql.append("and tp.object_id in (");
				for(int i=0; i<len;i++){
					if(i<len-1){
						sql.append("?,");
					}else{
						sql.append("?");
					}
					paraList.add(list.get(i));
				}
				sql.append(")");
			}
		}else{
			// A user without roles holds no grant, so only the public application is left.
			sql.append(" and 1=0");
		}
		//加入一个公共应用
		sql.append(" union all ");
		// union all keeps duplicates, so an id that is both granted and public appears twice. The
		// bizType filter is repeated here and needs its own parameter.
		sql.append(" select "+idField+" from vf_horizon_module_design vm where "+whereSql+" and vm.appid='HZPublicApplicationUNID000000000'");
		if(hasBizType){
			paraList.add(bizType);
		}

		List idsList=Access.getMultiList(sql.toString(), paraList, dbIdentifier);
		// Each row is a column list, and only its first column, the chosen id, is kept. No rows
		// gives a new empty list rather than null.
		if(idsList != null && !idsList.isEmpty()){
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

	/**
	 * With isCache, the cached grant list for this data source is scanned instead of querying.
	 * Duplicates are skipped and no public application row is added. Users without roles get an
	 * empty list.
	 */
	public List getResList(String userid, String bizType, String resCode,
			String dbIdentifier, boolean isCache) {
		List<String> list = new ArrayList<String>();
		if(isCache){
			List roleList = role.getRolesOfUser(userid, dbIdentifier);//用户所在及所拥有角色
			if(roleList != null && !roleList.isEmpty()){
				List<String> parentRoleList = role.getParentRoles(roleList, dbIdentifier);//角色层次关系
				ICache cache = CacheFactory.getCache();
				// Entries are maps keyed object_id, res_code, appid, typeid and app_type. A
				// missing or empty cache yields an empty result.
				List<Map> roleDesignResList = (List<Map>)cache.get("RoleDesignResList_" + dbIdentifier, List.class);
				String bizId = null;
				if(!ListUtil.isEmpty(roleDesignResList)){
					Iterator it = roleDesignResList.iterator();
					Map map = null;
					while(it.hasNext()){
						map = (Map)it.next();
						if(parentRoleList.contains(map.get("object_id")) && resCode.equals(map.get("res_code"))){
							if(bizType!=null && !"".equals(bizType)){
								bizId = (String)map.get("typeid");
								if(bizType.equals(map.get("app_type"))){
									if(!list.contains(bizId))
										list.add(bizId);
								}
							}else{
								bizId = (String)map.get("appid");
								if(!list.contains(bizId))
									list.add(bizId);
							}
						}
					}
				}
			}
		}else{
			list = this.getResList(userid, bizType, resCode, dbIdentifier);
		}
		return list;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtetec.permission.validate.ResValidateInteface#getResList(javax.servlet.http.HttpServletRequest, java.lang.String, java.lang.String, java.lang.String)
	 */
	public List getResList(HttpServletRequest request,String bizType ,String resCode ,String dbIdentifier ){
		// The request must be stored before getUserId, which reads the session of the request held
		// for this thread.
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
	 * 检查用户是否有某应用的权限
	 * @param userid
	 * @param bizId
	 * @param resCode
	 * @param dbIdentifier
	 * @return Boolean
	 */
	public boolean validateBizAuth(String userid, String bizId, String resCode,
			String dbIdentifier) {

		List roleList=role.getRolesOfUser(userid, dbIdentifier);
		List para = new ArrayList();
		// Here bizId is compared with typeid, not appid.
		StringBuilder sql=new StringBuilder("select vm.appid from vf_horizon_module_design vm ,tp_horizon_role tp where tp.biz_id=vm.appid and tp.res_id=(select id from tp_horizon_resource where res_code=?) and typeid=? ");
		para.add(resCode);
		para.add(bizId);
		if(roleList != null && !roleList.isEmpty()) {
			List list=role.getParentRoles(roleList, dbIdentifier);
			int len=list.size();

			if(len == 1){
				sql.append(" and tp.object_id=?");
				para.add(list.get(0));
			}else{

				sql.append("and tp.object_id in (");
				for(int i=0; i<len;i++)
				{
					if(i<len-1)
					{
						sql.append("?,");
					}else{
						sql.append("?");
					}
					para.add(list.get(i));
				}
				sql.append(")");
			}
		}else{
			sql.append(" and 1=0");
		}
		sql.append(" union all ");
		// Public application rows with the same typeid also count, so the check can pass for a
		// user without roles.
		sql.append(" select appid from vf_horizon_module_design t where t.appid='HZPublicApplicationUNID000000000' and typeid=? ");
		para.add(bizId);
		// Counts the rows of both branches; one row is enough to grant.
		int i = Access.getRsCount(sql.toString(), para, dbIdentifier);

		return i>0;
	}

	/**
	 * 检查用户是否有某应用的权限
	 */
	public boolean validateBizAuth(HttpServletRequest request, String bizId, String resCode,
			String dbIdentifier) {
		this.setRequest(request);

		//取得用户的ID
		String userid = getUserId();
		boolean result = validateBizAuth( userid, bizId, resCode, dbIdentifier);
		// Only a denial is passed to the permission log.
		if(result) {
			return true;
		}
		PermissionLogCommon.authLog(request, bizId, resCode, result, dbIdentifier);
		return result;
	}

	/**
	 * 根据上下文中的用户检查是否有某应用的权限
	 */
	public boolean validateBizAuth(Context context, String bizId, String resCode,
			String dbIdentifier) {

		//取得用户的ID
		String userid = context.getUserId();
		boolean result = validateBizAuth( userid, bizId, resCode, dbIdentifier);
		if(result) {
			return true;
		}
		PermissionLogCommon.authLog(context, bizId, resCode, result, dbIdentifier);
		return result;
	}

	/**
	 * 根据上下文中的用户获取资源列表
	 */
	public List getResList(Context context, String bizType, String resCode,
			String dbIdentifier) {
		//取得用户的ID
		String userid = context.getUserId();
		return getResList( userid, bizType , resCode , dbIdentifier) ;
	}

}
