/*
 * Handles permission requests whose parameters come from the request Context. It grants and
 * revokes resources for an object, enables or disables roles and role memberships, initialises
 * administrator grants, and prepares the permission settings page. Most write actions queue
 * parameterised SQL into an insertion-ordered map and run it in one Access.executeMultiUpdate call
 * against the tenant's database. They then report the outcome as a message or as response content.
 * After a successful write, most actions rebuild the role-resource lists in the shared cache
 * through updateRoleResListCache, but not in development run mode, and every action returns
 * "success".
 */
package com.evtetec.permission.grant;

import com.evtetec.authority.AuthConstant;
import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.authority.grant.AuthorityGrant;
import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.diy.PermissionLogCommon;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionGrantAction {
   
    /**
     * 为某个对象授权某个资源下的显示容器显示权限
     * 
     * @return
     */
    public String bizGrant() {
        Context context = ContextFactory.getContext();
        String objectId = context.getParameter("objectId");
        String resGroupCode = context.getParameter("resGroupCode");
        // resGroupCode is required here, because split is called on it with no null check; it may
        // hold several comma-separated group codes.
        String[] resGroupCodeArr = resGroupCode.split(",");
        PermissionAccess permissionAccess = new PermissionAccess();
        String checked = context.getParameter("checked");
        String ids = context.getParameter("bizIds");
        String[] bizs = null;
        if (StringUtil.hasValue(ids)) {
            // Each comma-separated entry is a "~"-separated record; the loop below reads field 0
            // as bizId, field 1 as resId, field 2 as resGroupId and field 4 as bizType, so an
            // entry with fewer than five fields throws ArrayIndexOutOfBoundsException.
            bizs = ids.split(",");
        }

        // grantPermission collects every delete and insert statement for this request, so they all
        // run together in the single executeMultiUpdate call below.
        LinkedHashMap grantPermission = new LinkedHashMap();
        Map<String, List> map = new HashMap<String, List>();
        List newPer = new ArrayList();
        // For tenant operation groups, all of the object's existing grants in the requested groups
        // are queued for deletion first, and the full set sent in bizIds is then added back, so
        // the result replaces the old set.
        if (resGroupCode.indexOf("TENANTOPER") >= 0) {// 如果设置租户权限不可再修改

            permissionAccess.delAuthorityAndResource4Object(
                    grantPermission, objectId, resGroupCodeArr, context);
        }
        else {// 权限为复选框
            if (bizs != null && bizs.length > 0) {
                // For checkbox groups, an unchecked box removes only the listed bizIds; a checked
                // box removes nothing and only adds in the block below.
                if ("false".equals(checked)) {

                    permissionAccess.delAuthorityAndResources(grantPermission,
                            objectId, bizs);
                }
            }
        }

        // This is true when the group is a tenant group, or when checked equals "true"; any other
        // checked value on a non-tenant group adds nothing.
        if (resGroupCode.indexOf("TENANTOPER") >= 0
                || (resGroupCode.indexOf("TENANTOPER") < 0 && "true"
                        .equals(checked))) { // 租户授权或者非租户授权，但显示态为true的情况——增加权限

            if (bizs != null && bizs.length > 0) {
                String resGroupId = "";
                int n = bizs.length;
                AuthResource[] authResources = new AuthResource[n];
                // Only the first getBizStatus call receives isUpdate true; every later call in the
                // loop gets false, and all of them share the same map.
                boolean isUpdate = true;
                
                for (int i = 0; i < n; i++) {
                    String[] bizResValues = bizs[i].split("~");
                    AuthResource auth = new AuthResource();
                    auth.setResId(bizResValues[1]);
                    auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
                    auth.setResGroupId(bizResValues[2]);
                    // After the loop, resGroupId holds the group of the last entry.
                    resGroupId = bizResValues[2];
                    auth.setObjectId(objectId);
                    auth.setBizId(bizResValues[0]);
                    auth.setBizType(bizResValues[4]);
                    auth.setStatus(permissionAccess.getBizStatus(map, bizResValues[0], bizResValues[1], resGroupId, objectId, isUpdate, context.getTenantCode()));
                    isUpdate=false;
                    authResources[i] = auth;
                    // newPer keeps the added resources so grantLog can compare them with the state
                    // read into oldPer.
                    newPer.add(auth); // 日志
                }
                permissionAccess.addObjectAuthority(grantPermission, authResources);
            }
        }
        List oldPer;
        // Cleared and read under the lock of getObjResInfo, so another grant cannot put an older
        // list of this object in between.
        synchronized (PermissionAccess.class) {
            PermissionAccess.objResMap.clear();
            // oldPer is read before executeMultiUpdate runs, so it holds the grants as they were
            // before this request.
            oldPer = PermissionAccess.getObjResInfo(objectId, resGroupCodeArr, context.getTenantCode());
        }
        boolean isOk = Access.executeMultiUpdate(grantPermission, context
                .getTenantCode());
        if(isOk){
        	ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
        	boolean isDev = info.isDevelopRunMode();
        	// The cache is rebuilt only outside development run mode, and only after the database
        	// update succeeded.
        	if(!isDev){
        		 updateRoleResListCache(context.getTenantCode());
        	}
        	
            PermissionLogCommon.grantLog(oldPer, newPer, context,
                            objectId); // 日志记录
        	context.setMessage("操作成功!");
        }else{
        	context.setMessage("操作失败，请重试或联系管理员!");
        }
        // resGroupCode is passed back to the page so it can redisplay the same grant type.
        context.setRequestAttribute("resGroupCode", resGroupCode); // 增加传递授权类型
       
        return "success";
    }
    
    /**
     * 针对角色授权则需要更改缓存
     * 
     * @param dbIdentifier
     */
    public static void updateRoleResListCache(String dbIdentifier){
    	// The method rebuilds both cached lists in full from the database rather than patching
    	// them, so any earlier grant change is reflected too.
    	ICache cache = CacheFactory.getCache();
    	StringBuilder roleResSql=new StringBuilder();
    	//读取授予角色权限的缓存（租户）
        roleResSql.append("SELECT DISTINCT RO.OBJECT_ID, RO.RES_ID, RE.RES_CODE, RO.RES_TYPE, RO.RES_GROUP_ID, REG.RES_GROUP_CODE, RO.BIZ_ID, RO.BIZ_TYPE ");
        roleResSql.append("FROM TP_HORIZON_ROLE RO, TP_HORIZON_RESOURCE RE, TP_HORIZON_RESOURCE_GROUP REG ");
        roleResSql.append("WHERE RO.RES_ID = RE.ID AND RO.RES_GROUP_ID = REG.ID AND RO.STATUS = '1'");
        
        List<Map> roleResList=Access.getMultiMap(roleResSql.toString(), null,dbIdentifier);
        // The cache key includes the database identifier; for dbIdentifier "t1" the key is
        // "RoleResList_t1", which keeps each tenant's list separate.
        cache.put("RoleResList_"+dbIdentifier, roleResList);
        
        //读取授予角色权限的缓存（设计）
        StringBuilder roleDesignResSql=new StringBuilder();
        // This query links role grants to module design entries through BIZ_ID = APPID and has no
        // status filter.
        roleDesignResSql.append("SELECT VM.APPID, VM.TYPEID, VM.APP_TYPE, TP.RES_ID, RES.RES_CODE, TP.OBJECT_ID ");
        roleDesignResSql.append("FROM VF_HORIZON_MODULE_DESIGN VM, TP_HORIZON_ROLE TP, TP_HORIZON_RESOURCE RES ");
        roleDesignResSql.append("WHERE TP.BIZ_ID = VM.APPID AND TP.RES_ID = RES.ID");
        
        List<Map> roleDesignResList=Access.getMultiMap(roleDesignResSql.toString(), null,dbIdentifier);
        // The key follows the same per-tenant pattern, for example "RoleDesignResList_t1".
        cache.put("RoleDesignResList_"+dbIdentifier, roleDesignResList);
    }
    
    /**
     * 收回指定对象的实例授权
     * 
     * @return
     */
    public String bizRelease() {
        Context context = ContextFactory.getContext();
        String bizId = context.getParameter("bizId"); // 生成器ID
        String bizType = context.getParameter("bizType"); // 标识类型
        String resId = context.getParameter("resId");// 资源ID 样式或按钮ID
        String objectId = context.getParameter("objectId"); // 授权对象ID
        // The parameter is read under the name "objecType" as spelled. When it is missing, the
        // object is treated as type "R".
        String objectType = context.getParameter("objecType"); // 对象类型
        if (!StringUtil.hasValue(objectType)) {
            objectType = "R";
        }

        AuthResource auth = new AuthResource();
        auth.setResId(resId); // 样式ID或按钮ID
        auth.setResType(AuthConstant.AUTH_RES_TYPE_OTHER);
        // The resource group id is fixed, so this action only revokes grants in that one group.
        auth.setResGroupId("HZ2881c13b44a39c013b4505e00c0104");
        auth.setObjectId(objectId);
        auth.setBizId(bizId);
        auth.setBizType(bizType);

        // The factory returns the grant implementation for the object type, and that
        // implementation performs the delete itself instead of going through executeMultiUpdate.
        AuthorityGrant authorityGrant = AuthorityFactory.getNewInstance(objectType);
        boolean isOk = authorityGrant.delAuthorityAndResource4Object(new AuthResource[] { auth });

        if (isOk) {
            // The result is returned as the plain strings "true" or "false" for the calling page
            // to read.
            context.setResponseContent("true");
            if (!ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
                updateRoleResListCache(context.getTenantCode());
            }
        } else {
            context.setResponseContent("false");
        }
        return "success";
    }

    /**
     * 角色,权限,数据权限启用 停用;
     * 
     * @return
     */
    public String permissionCheck() {
        Context context = ContextFactory.getContext();
        String ids = context.getParameter("idsList");
        String flag = context.getParameter("flag");
        if (StringUtil.hasValue(ids)) {

            // The pipe is escaped because String.split takes a regular expression, in which a bare
            // "|" would split between every character.
            String[] idArr = ids.split("\\|");
            if (idArr != null && idArr.length > 0) {
                int len = idArr.length;
                List para = new ArrayList();
                // Each id becomes one parameter row [flag, id] for the same statement; for idsList
                // "a|b" and flag "1", para is [[1,a],[1,b]], and both updates run as one batch.
                for (int i = 0; i < len; i++) {
                    List list = new ArrayList();
                    list.add(flag);
                    list.add(idArr[i]);
                    para.add(list);
                }
                String sql = "update tp_horizon_role set status=? where id=?";
                LinkedHashMap map = new LinkedHashMap();
                map.put(sql, para);
                boolean isOk = Access.executeMultiUpdate(map, context
                        .getTenantCode());

                if (!isOk) {
                    context.setMessage("操作失败,请重试或联系管理员!");
                } else {
                    // The change is logged and the cache rebuilt only when the batch succeeded.
                    // When idsList is empty, nothing is updated and no message is set.
                    PermissionLogCommon.authCheckLog(ids,flag, context,context.getTenantCode());
                    if (!ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
                        updateRoleResListCache(context.getTenantCode());
                    }
                    context.setMessage("操作已完成!");
                }
            }
        }

        context.setRequestAttribute("type", "authcheck");
        return "success";
    }

    /**
     * 跳转至权限设置页面
     * 
     * @return String
     */
    public String gotoPermissionAuth() {
        Context context = ContextFactory.getContext();
        String type = context.getParameter("type");
        String roleId = context.getParameter("roleId");
        String resGroupCode = "";
        String treeType = "";
        String treeName = "";
        // Each known type maps to one or more resource group codes and a tree type and label for
        // the page. An unknown or missing type leaves all three as empty strings.
        if ("ORGOPER".equals(type)) {
            resGroupCode = "ORGOPER,WORKGROUPOPER,ROLEOPER";
            treeType = "org";
            treeName = "组织机构";
        } else if ("USERMENUOPER".equals(type)) {
            resGroupCode = "USERMENUOPER";
            treeType = "usermenu";
            treeName = "应用菜单";
        } else if ("ADMINMENUOPER".equals(type)) {
            resGroupCode = "ADMINMENUOPER";
            treeType = "adminmenu";
            treeName = "管理菜单";
        } else if ("FLOWOPER".equals(type)) {
            resGroupCode = "FLOWOPER";
            treeType = "flow";
            treeName = "流程";
        } else if ("MODULEOPER".equals(type)) {
            resGroupCode = "MODULEOPER,MODULEMENU,MODULETABLE,MODULEVIEW,FORMBUTTON,VIEWBUTTON";
            treeType = "module";
            treeName = "模块";
        }
        context.setRequestAttribute("resGroupCode", resGroupCode);
        context.setRequestAttribute("roleId", roleId);
        context.setRequestAttribute("treeFlag", treeType);
        context.setRequestAttribute("treeName", treeName);

        return "success";
    }

  /**
   *权限相关管理员初始化
   * @return
   */
    public String grantInitAuth() {
        Context context = ContextFactory.getContext();
        String ids = context.getParameter("idsList");
        boolean isOk = false;
        if (StringUtil.hasValue(ids)) {
            String[] idArr = ids.split("\\|");
            if (idArr != null && idArr.length > 0) {
                List list = new ArrayList();
                String sql = "select * from vf_horizon_nogrant where id in (";
                int len = idArr.length;
                List bizList = new ArrayList();
                // One placeholder is added per id; for three ids the SQL ends "in (?,?,?)", and
                // the ids are bound in the same order.
                for (int i = 0; i < len; i++) {

                    if (i < len - 1) {
                        sql += "?,";
                    } else {
                        sql += "?)";
                    }
                    list.add(idArr[i]);
                }
                bizList = Access.getMultiMap(sql, list, context
                        .getTenantCode());
                // When no rows match the ids, isOk stays false and the failure message is shown.
                if (bizList != null && !bizList.isEmpty()) {
                    int blen = bizList.size();
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    Map hashMap = new HashMap();
                    for (int i = 0; i < blen; i++) {

                        Map map = (Map) bizList.get(i);
                        String id = (String) map.get("id");
                        String bizType = (String) map.get("biz_type");
                        // Ids are grouped by biz_type into comma-joined strings; rows (x,A),
                        // (y,A), (z,B) give A mapped to "x,y" and B mapped to "z".
                        if (hashMap.containsKey(bizType)) {
                            hashMap.put(bizType, hashMap.get(bizType) + ","
                                    + id);
                        } else {
                            hashMap.put(bizType, id);
                        }
                    }
                    String userId=context.getUserId();
                    if (hashMap != null && !hashMap.isEmpty()) {
                        Iterator iterator = hashMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = (String) hashMap.get(key);
                            // For each biz type, authMultInit queues its statements into
                            // linkedHashMap for the current user, and these are run together in
                            // the single update below.
                            AuthInitUtil.authMultInit(userId, key, value
                                    .split(","), linkedHashMap,context.getTenantCode());
                        }
                    }
                    isOk = Access.executeMultiUpdate(linkedHashMap, context
                            .getTenantCode());

                }

                if (!isOk) {
                    context.setMessage("操作失败,请重试或联系管理员!");
                } else {

                    if (!ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
                        updateRoleResListCache(context.getTenantCode());
                    }
                    context.setMessage("操作已完成!");
                }
            }
        }
        context.setRequestAttribute("type", "authcheck");
        return "success";
    }

    /**
     * 角色,权限,数据权限启用 停用;
     * 
     * @return
     */
    public String permissionRoleMemberCheck() {
        Context context = ContextFactory.getContext();
        String ids = context.getParameter("idsList");
        String flag = context.getParameter("flag");
        if (StringUtil.hasValue(ids)) {

            String[] idArr = ids.split("\\|");
            if (idArr != null && idArr.length > 0) {
                int len = idArr.length;
                List para = new ArrayList();
                for (int i = 0; i < len; i++) {
                    List list = new ArrayList();
                    list.add(flag);
                    list.add(idArr[i]);
                    para.add(list);
                }
                // This is the same batched status update as permissionCheck, but on role
                // membership rows. On success it logs the change but does not rebuild the
                // role-resource cache.
                String sql = "update tpr_horizon_obj_role set status=? where id=?";
                LinkedHashMap map = new LinkedHashMap();
                map.put(sql, para);
                boolean isOk = Access.executeMultiUpdate(map, context
                        .getTenantCode());

                if (!isOk) {
                    context.setMessage("操作失败,请重试或联系管理员!");
                } else {
                    PermissionLogCommon.authRoleMemberCheckLog(ids,flag, context,context.getTenantCode());
                    context.setMessage("操作已完成!");
                }
            }
        }

        // The "type" attribute is set whether or not any update ran, so the page can tell which
        // list to show.
        context.setRequestAttribute("type", "authcheck");
        return "success";
    }

   

}
