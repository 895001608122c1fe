/*
 * Reads and writes rows of TP_HORIZON_resource and its group link table
 * TPR_HORIZON_resource_group, passing the current request's tenant code with every database call.
 * Write paths collect statements in a LinkedHashMap from SQL text to parameter values. The boolean
 * create, update and delete run that map themselves, while the overloads that take a map only add
 * entries, so a caller can run them together with other statements. create and update first reject
 * a resource whose name or code is already taken. Private helpers build the parameter lists, and
 * their value order must match the placeholder order in the SQL constants.
 */
package com.evtetec.resource.resource;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.Resource;
import com.evtetec.resource.BaseResource;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ResourceAccess extends BaseResource {

	private static Logger logger = Logger.getLogger(ResourceAccess.class);
	//新增资源
	private final String ADD_RESOURCE = "INSERT INTO TP_HORIZON_resource(ID,"
										+ "RES_NAME,"
										+ "RES_TYPE,"
										+ "RES_CODE,"
										+ "ORDER_NO,"
										+ "RES_URL,"
										+ "COMMENTS)"
										+ "VALUES(?,?,?,?,?,?,?)";
	//	更新资源
	private final String UPDATE_RESOURCE = "UPDATE TP_HORIZON_resource SET "
										+ "RES_NAME=?,"
										+ "RES_TYPE=?,"
										+ "RES_CODE=?,"
										+ "ORDER_NO=?,"
										+ "RES_URL=?,"
										+ "COMMENTS=? "
										+ "WHERE ID=?";
	//删除资源
	private final String DELETE_RESOURCE = "DELETE FROM TP_HORIZON_resource WHERE ID=?";
	/**
	 * The 1=1 lets deleteByResCode append " AND RES_CODE=?" to this text.
	 */
	private final String DELETE_RESOURCE_CODE = "DELETE FROM TP_HORIZON_resource WHERE 1=1";
	//查找资源
	private final String FIND_RESOURCE = "SELECT * FROM TP_HORIZON_resource WHERE ID=?";
	private final String FIND_RESOURCE_ALL = "SELECT * FROM TP_HORIZON_resource";
	private final String CHECK_RESOURCE_CODE = "SELECT ID FROM TP_HORIZON_resource WHERE RES_CODE=?";
	private final String CHECK_RESOURCE_NAME = "SELECT ID FROM TP_HORIZON_resource WHERE RES_NAME=?";
	
	//	新增资源组,资源
	private final String ADD_REGGROUP_RESOURCE = "INSERT INTO TPR_HORIZON_resource_group(ID,"
										+ "RES_ID,"
										+ "RES_GROUP_ID,"
										+ "ORDER_NO)"
										+ "VALUES(?,?,?,?)";
	/**
	 * Parameters are the group id first and the resource id second, matching the WHERE clause.
	 */
	private final String CHECK_REG_RESOURCE = "SELECT ID FROM TPR_HORIZON_resource_group WHERE RES_GROUP_ID=? and RES_ID=?";
	
	/**
	 * Returns false with a log entry when the name or code is taken. Otherwise it queues the
	 * insert, lets createOrgResource add statements for type AUTH_RES_TYPE_RESOURCE to the same
	 * map, and runs all of them in one executeUpdate.
	 */
	public boolean create(Object objres) {
		Resource resource = (Resource)objres;
		if(checkRepeatName(resource)){
			logger.error("资源名称重复");
			return false;
		}
		if(checkRepeatCode(resource)){
			logger.error("资源代码重复");
			return false;
		}
		List lstCondition = createListCondition(resource,"create");
		LinkedHashMap mapSqlParameters = new LinkedHashMap(2);
		mapSqlParameters.put(ADD_RESOURCE,lstCondition);
		//	2: 资源类型
		createOrgResource(mapSqlParameters,resource.getId(),AuthConstant.AUTH_RES_TYPE_RESOURCE);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeUpdate(mapSqlParameters,tenantCode);
	}
	
	/**
	 * Only queues one insert row per resource; no duplicate check is made, each resource must
	 * already carry its id, and nothing runs until the caller executes the map.
	 */
	public void create(Resource[] resources,LinkedHashMap mapSqlParameters) {
		List lstCondition = createAddListCondition(resources,"create");
		mapSqlParameters.put(ADD_RESOURCE,lstCondition);
	}
	
	
	/**
	 * Runs the same name and code checks as create, then rewrites every column except ID for the
	 * row with this resource's id.
	 */
	public boolean update(Object objres){
		Resource resource = (Resource)objres;
		if(checkRepeatName(resource)){
			logger.error("资源名称重复");
			return false;
		}
		if(checkRepeatCode(resource)){
			logger.error("资源代码重复");
			return false;
		}
		List lstCondition = createListCondition(resource,"update");
		LinkedHashMap mapSqlParameters = new LinkedHashMap(1);
		mapSqlParameters.put(UPDATE_RESOURCE,lstCondition);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeUpdate(mapSqlParameters,tenantCode);
	}
	
	/**
	 * On a duplicate name or code this returns without adding anything, so the map simply lacks
	 * UPDATE_RESOURCE and the caller gets no other signal.
	 */
	public void update(Object objres,LinkedHashMap mapSqlParameters){
		Resource resource = (Resource)objres;
		if(checkRepeatName(resource)){
			logger.error("资源名称重复");
			return ;
		}
		if(checkRepeatCode(resource)){
			logger.error("资源代码重复");
			return ;
		}
		List lstCondition = createListCondition(resource,"update");
		mapSqlParameters.put(UPDATE_RESOURCE,lstCondition);
	}

	
	public boolean delete(String[] resIds) {
		
		// Null or empty input returns false without touching the database.
		if(resIds==null||(resIds.length==0))
			return false;
		List lstCondition = new ArrayList(resIds.length);
		LinkedHashMap mapSqlParameters = new LinkedHashMap();
		// Each id becomes its own one-element parameter row, so {"a","b"} gives [[a],[b]] and
		// DELETE_RESOURCE runs once per id.
		for(int i=0,iLen=resIds.length;i<iLen;i++){
			List list = new ArrayList(1);
			list.add(resIds[i]);
			lstCondition.add(list);
		}
		mapSqlParameters.put(DELETE_RESOURCE,lstCondition);
		//	2: 资源类型
		deleteResByResource(mapSqlParameters,lstCondition,AuthConstant.AUTH_RES_TYPE_RESOURCE);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		// Unlike create and update, this map holds multi-row entries, and it goes to
		// executeMultiUpdate.
		return Access.executeMultiUpdate(mapSqlParameters,tenantCode);
	}
	
	/**
	 * 根据资源代码删除
	 * @param resCodes
	 * @param mapSqlParameters
	 */
	public void deleteByResCode(String[] resCodes,LinkedHashMap mapSqlParameters){
		// Null or empty codes leave the map unchanged.
		if(resCodes==null||(resCodes.length==0))
			return ;
		List lstCondition = new ArrayList(resCodes.length);
		for(int i=0,iLen=resCodes.length;i<iLen;i++){
			List list = new ArrayList(1);
			list.add(resCodes[i]);
			lstCondition.add(list);
		}
		// The key becomes "DELETE FROM TP_HORIZON_resource WHERE 1=1 AND RES_CODE=?", applied once
		// per code row.
		mapSqlParameters.put(DELETE_RESOURCE_CODE+" AND RES_CODE=?",lstCondition);
	}
	
	public void createRegGroupAndResource(Resource[] resources,LinkedHashMap mapSqlParameters){
		//新增组,资源映射关系
		List lstCondition = createRegResListCondition(resources,"create");
		// The map is keyed by SQL text, so a second call on the same map replaces the rows added
		// by the first.
		mapSqlParameters.put(ADD_REGGROUP_RESOURCE,lstCondition);
	}

	public Object getResource(String resId) {
		List lstCondition = new ArrayList(1);
		lstCondition.add(resId);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		// Returns the single row whose ID equals resId, mapped to Resource.
		return Access.getSingleObject(FIND_RESOURCE,lstCondition,Resource.class,tenantCode);
	}
	
	public List getPagingResource(int pageSize) {	
		// Both filters are optional request parameters; one without a value adds no condition, so
		// with neither filter every resource is listed.
		String strResName = getContext().getParameter("resName");
		String strResCode = getContext().getParameter("resCode");
		StringBuffer strbuff = new StringBuffer("select r.* from TP_HORIZON_resource r where 1=1");

		List lstParmer = new ArrayList(2);
		if(StringUtil.hasValue(strResName)){
			strbuff.append(" and r.res_name like ?");
			// The name is wrapped for a substring match, so "log" becomes "%log%"; the code is
			// trimmed and must match exactly.
			lstParmer.add("%"+strResName+"%");
		}
		if(StringUtil.hasValue(strResCode)){
			strbuff.append(" and r.res_code=?");
			lstParmer.add(strResCode.trim());
		}
		strbuff.append(" order by r.id desc");
		String strSQL = strbuff.toString();
		String tenantCode = ContextFactory.getContext().getTenantCode();
		// The rows are counted first with the same SQL and parameters so the context can build the
		// Pages object that selects the current page.
		Pages pages = getContext().getPages(Access.getRsCount(strSQL,lstParmer,tenantCode),pageSize);
		return Access.getPagingObject(strSQL,lstParmer,pages,Resource.class,tenantCode);
	}
	
	public List getResources(){
		String tenantCode = ContextFactory.getContext().getTenantCode();
		// The parameter list is null because this query has no placeholders.
		return Access.getMultiObject(FIND_RESOURCE_ALL,null,Resource.class,tenantCode);
	}
	
	/**
	 * 根据资源代码和资源组代码查找资源
	 * @param resCode
	 * @param resGroupCode
	 * @return Resource
	 */
	public Resource getResource(String resCode,String resGroupCode){
		// If either code is missing, an error is logged and null is returned without querying.
		if(!StringUtil.hasValue(resCode)||!StringUtil.hasValue(resGroupCode)){
			logger.error("资源代码(resCode)为 空 ，NULL或者资源组代(resGroupCode)码为空，NULL");
			return null;
		}
		// Only r_.id is selected; parameters follow the WHERE order, group code first and resource
		// code second.
		String sql = "select r_.id from TP_HORIZON_resource_group rg_"+
						" inner join TPR_HORIZON_resource_group rgr_ on rg_.id=rgr_.res_group_id"+						
						" inner join TP_HORIZON_resource r_ on rgr_.res_id=r_.id"+
						" where rg_.res_group_code=? and r_.res_code=?";
		List lstCondition = new ArrayList(2);
		lstCondition.add(resGroupCode);
		lstCondition.add(resCode);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.getSingleObject(sql,lstCondition,Resource.class,tenantCode);
	}
	
	
	/**
	 * For create the id goes to index 0 to match ID first in ADD_RESOURCE; for update it is
	 * appended last to match WHERE ID=?. For id "7" this gives
	 * [7,name,type,code,order,url,comments] for create and [name,type,code,order,url,comments,7]
	 * for update.
	 */
	private List createListCondition(Resource resource,String type){
		List lstCondition = new ArrayList();
		lstCondition.add(resource.getResName());
		lstCondition.add(new Integer(resource.getResType()));
		lstCondition.add(resource.getResCode());
		lstCondition.add(new Long(resource.getOrderNo()));
		lstCondition.add(resource.getResUrl());
		lstCondition.add(resource.getComments());
		if("create".equals(type))
			lstCondition.add(0,resource.getId());
		else if("update".equals(type))
			lstCondition.add(resource.getId());
		return lstCondition;
	}
	
	/**
	 * Builds one seven-value row per resource in ADD_RESOURCE column order, with the id first;
	 * type is boxed as Integer and order as Long.
	 */
	private List createAddListCondition(Resource[] resources,String type){
		List lstAdd = new ArrayList();
		for(int i=0;i<resources.length;i++){
			Resource resource = resources[i];
			List lstCondition = new ArrayList();
			lstCondition.add(resource.getId());
			lstCondition.add(resource.getResName());
			lstCondition.add(new Integer(resource.getResType()));
			lstCondition.add(resource.getResCode());
			lstCondition.add(new Long(resource.getOrderNo()));
			lstCondition.add(resource.getResUrl());
			lstCondition.add(resource.getComments());
			lstAdd.add(lstCondition);
		}
		return lstAdd;
	}
	
	private List createRegResListCondition(Resource[] resources,String type){
		List lstAdd = new ArrayList(resources.length);
		// With "create" each row gets a fresh UUID ahead of the resource id, group id and order
		// number, matching ADD_REGGROUP_RESOURCE.
		for(int i=0;i<resources.length;i++){
			List lstCondition = new ArrayList();
			Resource resource = resources[i];
			if("create".equals(type))
				lstCondition.add(Access.getUUID());
			lstCondition.add(resource.getId());
			lstCondition.add(resource.getResGroupId());
			lstCondition.add(Long.valueOf(resource.getOrderNo()));
			lstAdd.add(lstCondition);
		}
		return lstAdd;
	}
		
	private boolean checkRepeatName(Resource resource){
		// The resource's own id is passed to existedRepeatColumn along with the value being
		// checked.
		return existedRepeatColumn(resource.getResName(),resource.getId(),CHECK_RESOURCE_NAME);
	}
	
	private boolean checkRepeatCode(Resource resource){
		return existedRepeatColumn(resource.getResCode(),resource.getId(),CHECK_RESOURCE_CODE);
	}
	
	/**
	 * Counts link rows for this resource's group id and id; any count above zero means the pair
	 * already exists.
	 */
	private boolean checkRepeatRegRes(Resource resource){
		List lstConditions = new ArrayList();
		lstConditions.add(resource.getResGroupId());
		lstConditions.add(resource.getId());
		String tenantCode = ContextFactory.getContext().getTenantCode();
		int count = Access.getRsCount(CHECK_REG_RESOURCE,lstConditions,tenantCode);
		return count>0;
	}
	
}
