/*
 * Maintains resource groups in the database, scoped to the current tenant: create, update and
 * delete, paged search, single-group lookups and group-to-resource listings. Each write first
 * validates where needed, then collects its SQL statements and their parameters in an
 * insertion-ordered map. It hands that map to BaseResource helpers so they can add related
 * statements, and finally passes the map to Access, so the helpers' statements are carried in the
 * same executeUpdate or executeMultiUpdate call. Reads build parameter lists positionally to match
 * each query's placeholders.
 */
package com.evtetec.resource.resGroup;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.module.Pages;
import com.evtetec.module.ResourceGroup;
import com.evtetec.resource.BaseResource;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ************************************
 * 功能：关于资源组的操作,提供了资源组的增加，编辑，删除，也提供了分页方法以及取得下属资源的方法
 * **************************************
 */
public class ResGroupAccess extends BaseResource{

    private static Logger logger = Logger.getLogger(ResGroupAccess.class);

    private final String ADD_RESOURCEGROUP=
    		"INSERT INTO TP_HORIZON_resource_GROUP(ID,RES_GROUP_NAME,RES_GROUP_CODE,ORDER_NO,COMMENTS)" +
			"VALUES(?,?,?,?,?)";
    
    private final String UPDATE_RESOURCEGROUP=
    		"UPDATE TP_HORIZON_resource_GROUP SET RES_GROUP_NAME=?,RES_GROUP_CODE=?,ORDER_NO=?,COMMENTS=? WHERE ID=?";
    
    private final String DELETE_RESOURCEGROUP=
    		"DELETE FROM TP_HORIZON_resource_GROUP WHERE ID=?";
    
    /**
     * RESOURCE_NUMBER counts the group's member rows in the link table. WHERE 1=1 lets
     * getPagingResource append each optional filter as "and ..." without checking whether it is
     * the first.
     */
    private final String PAGING_OBJ_SQL=
    		"SELECT G.ID,G.RES_GROUP_CODE,G.RES_GROUP_NAME,(SELECT COUNT (RG.ID) FROM TPR_HORIZON_resource_group RG "
			+ "WHERE G.ID=RG.RES_GROUP_ID) AS RESOURCE_NUMBER " + " FROM TP_HORIZON_resource_GROUP G"
			+ " WHERE 1=1";
    
    private final String FIND_RESOURCEGROUP=
    		"SELECT * FROM TP_HORIZON_resource_GROUP WHERE ID=?";
    
    private final String FIND_RESOURCEGROUP_BY_CODE=
    		"SELECT * FROM TP_HORIZON_resource_GROUP WHERE RES_GROUP_CODE=?";
    
    private final String CHECK_RESOURCE_GROUP_NAME=
    		"SELECT ID FROM TP_HORIZON_resource_GROUP WHERE RES_GROUP_NAME=?";
    
    private final String CHECK_RESOURCE_GROUP_CODE=
    		"SELECT ID FROM TP_HORIZON_resource_GROUP WHERE RES_GROUP_CODE=?";
    
    /**
     * The left joins keep a group even when it has no resources, so an empty group yields a row
     * whose resource columns are null.
     */
    private String FIND_RESGROUP_RESOURCE =
            "SELECT R.ID,R.RES_NAME,R.RES_CODE,G.ID AS RES_GROUP_ID, G.RES_GROUP_NAME,G.RES_GROUP_CODE " +
            " FROM TP_HORIZON_resource_GROUP G LEFT JOIN TPR_HORIZON_resource_group RG" +
            " ON G.ID=RG.RES_GROUP_ID LEFT JOIN TP_HORIZON_resource R ON RG.RES_ID = R.ID" +
            " WHERE G.RES_GROUP_CODE=? ORDER BY R.ORDER_NO";

    /**
     * Inner joins, so only groups that have at least one linked resource appear here.
     */
    private String SQL_ALL_RES =
            "SELECT S.ID,S.RES_NAME,S.RES_CODE,G.RES_GROUP_NAME,G.RES_GROUP_CODE" +
            " FROM TP_HORIZON_resource_GROUP G JOIN TPR_HORIZON_resource_group R ON G.ID=R.RES_GROUP_ID" +
            " JOIN TP_HORIZON_resource S ON R.RES_ID=S.ID";

    /**
     * ************************************
     * 功能： 在资源组表中增加一个资源组
     * 参数：objres
     * **************************************
     */
    public boolean create(Object objres) {
        ResourceGroup resGroup=(ResourceGroup)objres;
        // The code is checked before the name, and either duplicate stops the insert before any
        // statement is prepared.
        if (checkRepeatCode(resGroup)) {
            logger.error("资源组名称重复."); 
            return false;
        } else if (checkRepeatName(resGroup)) {
            logger.error("资源组名称代码.");
            return false;
        }
        // Parameters come out as id, name, code, order, comments, matching the INSERT column list.
        List lstCondition=createListCondition(resGroup,"create");
		LinkedHashMap mapSqlParameters=new LinkedHashMap(2);
		mapSqlParameters.put(ADD_RESOURCEGROUP,lstCondition);

		// Given the map before execution, so any statements it adds run in the same executeUpdate
		// call as the insert.
		createOrgResource(mapSqlParameters,resGroup.getId(),AuthConstant.AUTH_RES_TYPE_GROUP);
		
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeUpdate(mapSqlParameters, tenantCode);
    }

    /**
     * ************************************
     * 功能： 更新资源组
     * 参数：objres
     * **************************************
     */
    public boolean update(Object objres) {
        ResourceGroup resGroup=(ResourceGroup)objres;
        if (checkRepeatCode(resGroup)) {
            logger.error("资源组名称重复."); 
            return false;
        } else if (checkRepeatName(resGroup)) {
            logger.error("资源组名称代码.");
            return false;
        }        

        // For an update the id is appended last, to fill the trailing WHERE ID=? placeholder.
        List lstCondition=createListCondition(resGroup,"update");
        LinkedHashMap mapSqlParameters=new LinkedHashMap(2);
        mapSqlParameters.put(UPDATE_RESOURCEGROUP,lstCondition);

        createOrgResource(mapSqlParameters,resGroup.getId(),AuthConstant.AUTH_RES_TYPE_GROUP);

        String tenantCode = ContextFactory.getContext().getTenantCode();
        return Access.executeUpdate(mapSqlParameters,tenantCode);
    }

	 /**
	  * ************************************
	  * 功能：删除资源组
	  * 参数：resIds
	  * 返回：boolean
	  * **************************************
	  */
	 public boolean delete(String[] resIds) {
         if(resIds==null||resIds.length==0) {
             logger.error("未获得资源组ID信息.");
             return false;
         }
	     List lstCondition=new ArrayList();
		 List list;
		 int iLen=resIds.length;
		 // Each id gets its own one-element parameter list. For example, {"a", "b"} becomes
		 // [["a"], ["b"]], and executeMultiUpdate runs the DELETE once per list.
		 for(int i=0;i<iLen;i++) {
			 list=new ArrayList(1);
			 list.add(resIds[i]);
			 lstCondition.add(list);
		 }		 
		 LinkedHashMap mapSqlParameters=new LinkedHashMap(2);
		 mapSqlParameters.put(DELETE_RESOURCEGROUP,lstCondition);
         // Receives the same per-id lists, so the related statements it adds are keyed by the same
         // ids.
         deleteResByResource(mapSqlParameters,lstCondition,AuthConstant.AUTH_RES_TYPE_GROUP);
         String tenantCode = ContextFactory.getContext().getTenantCode();
		 return Access.executeMultiUpdate(mapSqlParameters,tenantCode);
	 }

    /**
     * ************************************
     * 功能：分页获得资源组，搜索字符可以为资源组名，组代码
     * 参数：pageSize
     * **************************************
     */
    public List getPagingResource(int pageSize) {
        // Both filters come from request parameters on the context. A blank value adds no clause
        // and no parameter, which keeps placeholders and values aligned.
        String strResGroupName=getContext().getParameter("resGroupName");
        String strResGroupCode=getContext().getParameter("resGroupCode");
        StringBuffer strbuff=new StringBuffer( PAGING_OBJ_SQL );
        List lstParmer=new ArrayList(2);
	    if (StringUtil.hasValue(strResGroupName)) {
	    	strbuff.append(" and g.res_group_name like ?");
	    	// The value is trimmed and wrapped in % for a contains match. For example, " fin "
	    	// becomes "%fin%".
	    	lstParmer.add("%"+strResGroupName.trim()+"%");
	    }	    
	    if (StringUtil.hasValue(strResGroupCode)) {
	    	strbuff.append(" and res_group_code like ?");
	    	lstParmer.add("%"+strResGroupCode.trim()+"%");
	    }
        strbuff.append(" order by g.id desc");
        String strSQL=strbuff.toString();

        String tenantCode = ContextFactory.getContext().getTenantCode();
		// The total count of matching rows is taken first, because getPages needs it to build the
		// page window for the paged query.
		int rsCount=Access.getRsCount(strSQL,lstParmer,tenantCode);
		Pages pages=getContext().getPages(rsCount, pageSize);
		return Access.getPagingObject(strSQL,lstParmer,pages,ResourceGroup.class,tenantCode);
    }

    /**
     * ************************************
     * 功能：得到指定的资源组对象
     * 参数：resId
     * **************************************
     */
    public Object getResource(String resId) {
    	List lstCondition=new ArrayList(1);
    	lstCondition.add(resId);
        String tenantCode = ContextFactory.getContext().getTenantCode();
    	return Access.getSingleObject(FIND_RESOURCEGROUP,lstCondition, ResourceGroup.class,tenantCode);
    }
    
    /**
     * ************************************
     * 功能：得到指定的资源组对象,根据资源组代码
     * 参数：resGroupCode
     * 返回：ResourceGroup
     * **************************************
     */
    public ResourceGroup getResourceByCode(String resGroupCode) {
    	List lstCondition=new ArrayList(1);
    	lstCondition.add(resGroupCode);
        String tenantCode = ContextFactory.getContext().getTenantCode();
    	return Access.getSingleObject(FIND_RESOURCEGROUP_BY_CODE,lstCondition, ResourceGroup.class,tenantCode);
    }

    /**
     * ************************************
     * 功能： 获得资源组下属的资源
     * 参数：   resGroupCode  资源组代码
     * **************************************
     */
    public List getResourceOfResGroup(String resGroupCode) {
        List lstCondition=new ArrayList();
        lstCondition.add(resGroupCode);
        String tenantCode = ContextFactory.getContext().getTenantCode();
        return Access.getMultiMap(FIND_RESGROUP_RESOURCE,lstCondition,tenantCode);
    }

	 /**
	  * ************************************
	  * 功能：根据资源组代码和名称得到资源组
	  * 参数：regGroupCode 资源组代码
     * 参数：regGroupName 资源组名称
	  * **************************************
	  */	 
	 public Object getResource(String regGroupCode,String regGroupName) {
	 	List lstCondition=new ArrayList();
	 	// When both arguments are blank no condition is appended, and the query runs over the
	 	// whole table.
	 	StringBuffer sql=new StringBuffer("select * from TP_HORIZON_resource_GROUP where 1=1");
	 	if(StringUtil.hasValue(regGroupCode)) {
	 		sql.append(" AND RES_GROUP_CODE=?");
	 		lstCondition.add(regGroupCode);
	 	}
	 	if(StringUtil.hasValue(regGroupName)) {
	 		sql.append(" AND RES_GROUP_NAME=?");
	 		lstCondition.add(regGroupName);
	 	}
        String tenantCode = ContextFactory.getContext().getTenantCode();
	 	return Access.getSingleObject(sql.toString(), lstCondition, ResourceGroup.class,tenantCode);
	 }

    /**
     * ************************************
     * 功能：取得所有的资源、资源组的关系
     * **************************************
     */
    public Map getAllResource(){
        Map mapres=null;
        String tenantCode = ContextFactory.getContext().getTenantCode();
        // Passes null parameters because SQL_ALL_RES has no placeholders.
        List list=Access.getMultiMap(SQL_ALL_RES,null,tenantCode);
        // No rows at all gives null rather than an empty map.
        if(list!=null&&!list.isEmpty()){
            mapres=new HashMap();
            List lstValue = null;
            String key;
            for(Iterator it=list.iterator();it.hasNext();){
                Map map=(Map)it.next();
                List entry=new ArrayList();
                String gcode=(String)map.get("res_group_code");
                String gname=(String)map.get("res_group_name");
                // Groups are keyed by code and name joined with ";". For example, code "G1" and
                // name "Finance" give the key "G1;Finance".
                key=gcode+";"+gname;
                // Starts a new list for a key not seen yet, otherwise reuses that key's list.
                // Putting it back each time is harmless when the list is reused.
                if(!mapres.containsKey(key)) lstValue= new ArrayList();
					else lstValue=(List)mapres.get(key);
				// Each entry is a three-element list in a fixed order: resource code, resource
				// name, resource id.
				entry.add(map.get("res_code"));
				entry.add(map.get("res_name"));
				entry.add(map.get("id"));
				lstValue.add(entry);
				mapres.put(key, lstValue);
				
            }
        }
        return mapres;
    }
    
    // ~ Private Methods ========================================================

	/**
	 * ************************************
	 * 功能：创建参数列表
	 * 参数：resGroup
	 * 参数：type
	 * 返回：List
	 * **************************************
	 */
	private List createListCondition(ResourceGroup resGroup,String type) {
        List lstCondition=new ArrayList();		
		lstCondition.add(resGroup.getResGroupName());		
		lstCondition.add(resGroup.getResGroupCode());
		lstCondition.add(new Long( resGroup.getOrderNo() ));
		lstCondition.add(resGroup.getComments());
		
		// The id position depends on the statement. For "create" it goes at index 0 to fill ID
		// first in the INSERT. For "update" it goes at the end for the WHERE clause. Any other
		// type leaves the id out.
		if("create".equals(type))
			lstCondition.add(0, resGroup.getId());
		else if("update".equals(type))
			lstCondition.add(resGroup.getId());
		return lstCondition;
	}

    /**
     * ************************************
     * 功能：验证资源组名称是否已经存在
     * 参数：resGroup
     * 返回：boolean
     * **************************************
     */
    private boolean checkRepeatName(ResourceGroup resGroup) {
        // Passes the group id with the name to existedRepeatColumn, along with the name-lookup
        // query.
        return existedRepeatColumn(resGroup.getResGroupName(),resGroup.getId(),CHECK_RESOURCE_GROUP_NAME);
    }

    /**
     * ************************************
     * 功能：验证资源组代码是否已经存在
     * 参数：resGroup
     * 返回：boolean
     * **************************************
     */
    private boolean checkRepeatCode(ResourceGroup resGroup) {
        return existedRepeatColumn(resGroup.getResGroupCode(),resGroup.getId(),CHECK_RESOURCE_GROUP_CODE);
    }
}
