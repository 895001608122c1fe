/*
 * Builds the per-resource permission controls shown beside each business item of a permission
 * tree, as checkbox HTML, image-checkbox HTML, or option-style "checked:..." fragments. Each
 * builder takes the group's resources from getAuthResource and reads the target object's grants
 * from two per-thread caches. getResbyBizId fills one cache with the object's direct grants, and
 * getParentResbyBizId fills the other with its parent's grants. The HTML builders clear both
 * caches before loading them. The fragment builders reuse whatever the last load on the same
 * thread left, so they must run after a load for the same objId. Direct grants mark a resource as
 * checked, and inherited-only grants show it checked but disabled.
 */
package com.evtetec.permission.tree;

import com.evtetec.db.Access;
import com.evtetec.module.Resource;
import com.evtetec.module.ResourceGroup;
import com.evtetec.permission.validate.ResValidateImpl;
import com.evtetec.permission.validate.ResValidateInteface;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionResource {
    /**
     * One row per resource of the group, so a group with no resources gives no rows. Rows are
     * ordered by the resource ORDER_NO.
     */
    private static String FIND_RESGROUP_RESOURCE = "SELECT R.ID,R.RES_NAME,R.RES_CODE,G.ID AS RES_GROUP_ID, G.RES_GROUP_NAME,G.RES_GROUP_CODE  FROM TP_HORIZON_resource_GROUP G JOIN TPR_HORIZON_resource_group RG ON G.ID=RG.RES_GROUP_ID JOIN TP_HORIZON_resource R ON RG.RES_ID = R.ID WHERE G.RES_GROUP_CODE=? ORDER BY R.ORDER_NO";
    /**
     * Every resource group, ordered by ORDER_NO; the rows are mapped onto ResourceGroup beans by
     * getAllResourceGroup.
     */
    private static String SQL_ALL_RESGROUP = "SELECT * FROM TP_HORIZON_resource_GROUP ORDER BY ORDER_NO";
    private static final String FIND_RESOURCEGROUP_BY_CODE="SELECT * FROM TP_HORIZON_resource_GROUP WHERE RES_GROUP_CODE=?";
    /**
     * Icon file names, appended to the caller's treeImgPath to build img src values. State
     * check='1' uses checkAll, '3' uses checkDis and '0' uses uncheckAll.
     */
    private static final String checkAll = "iconCheckAll.gif";
    private static final String uncheckAll = "iconUncheckAll.gif";
    private static final String checkGray = "iconCheckGray.gif";
    private static final String checkDis = "iconCheckDis.gif";
    /**
     * The grant caches of the object whose page is being built, one per request thread, so that
     * builds for different objects at the same time do not read or refill each other's.
     */
    public static ThreadLocal<Map<String, Map<String, String>>> allAuthResMap = ThreadLocal.withInitial(LinkedHashMap::new);
    /**
     * Same shape as allAuthResMap, but filled by getParentResbyBizId from the grants of the
     * object's parent, so it marks inherited permissions.
     */
    public static ThreadLocal<Map<String, Map<String, String>>> allParentAuthResMap = ThreadLocal.withInitial(LinkedHashMap::new);
    public static Map<String, List> allResMap = new LinkedHashMap<String, List>();

    /**
     * Escapes the five HTML-special characters; the single quote matters because every attribute
     * built here is single-quoted. String.valueOf turns a null input into the text "null".
     * Example: a'b<c becomes a&#39;b&lt;c.
     */
    private static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static List getAllResourceGroup(String dbIdentifier) {
        // No parameters are bound; dbIdentifier is passed straight to Access to pick the database.
        return Access.getMultiObject(SQL_ALL_RESGROUP, null, ResourceGroup.class, dbIdentifier);
    }
    
    /**
     * Returns null unless both codes have a value. The query selects only r_.id, matched through
     * the group-resource link table, so only the id of the returned Resource comes from this
     * lookup.
     */
    public static Resource getResource(String resCode, String resGroupCode, String dbIdentifier) {
        if (StringUtil.hasValue(resCode) && StringUtil.hasValue(resGroupCode)) {
            String sql = "select r_.id from TP_HORIZON_resource_group rg_ inner join TPR_HORIZON_resource_group rgr_ on rg_.id=rgr_.res_group_id inner join TP_HORIZON_resource r_ on rgr_.res_id=r_.id where rg_.res_group_code=? and r_.res_code=?";
            List lstCondition = new ArrayList(2);
            lstCondition.add(resGroupCode);
            lstCondition.add(resCode);
            return Access.getSingleObject(sql, lstCondition, Resource.class, dbIdentifier);
            
        }
        return null;
    }
    
    /**
     * Despite the name, returns the ResourceGroup whose RES_GROUP_CODE matches, not a resource.
     */
    public static ResourceGroup getResourceByCode(String resGroupCode,String dbIdentifier){
        List lstCondition = new ArrayList(1);
        lstCondition.add(resGroupCode);
        return Access.getSingleObject(FIND_RESOURCEGROUP_BY_CODE, lstCondition, ResourceGroup.class, dbIdentifier);
    }

    /**
     * Returns each row as a map. The builders read the keys "id", "res_code", "res_group_id" and
     * "res_name", so the row maps must carry those lower-case keys.
     */
    public static List getAuthResource(String resGroupCode,String dbIdentifier) {
        List lstCondition = new ArrayList();
        lstCondition.add(resGroupCode);
        return Access.getMultiMap(FIND_RESGROUP_RESOURCE, lstCondition,dbIdentifier);
    }
    
    /**
     * Asks the validator for the bizIds this user may grant in the group, using the "GRANT"
     * operation. The HTML builders test the result with contains(bizId).
     */
    public static List getResGrantBizList(String userId,String resGroupCode,String dbIdentifier) {
        ResValidateInteface validateInteface=new ResValidateImpl();
        return validateInteface.getResList(userId, resGroupCode, "GRANT",dbIdentifier);
    }

    /**
     * Builds a span of real checkboxes, one per resource of the group, for one business item and
     * one target object. Returns "" when the user cannot grant bizId, so unauthorised items get no
     * controls.
     */
    public static String genTenantResAuthStr(String userId,String resGroupCode,String bizId, String objId,String dbIdentifier) {
    	List grantList = getResGrantBizList(userId,resGroupCode,dbIdentifier);
    	if(!grantList.contains(bizId)){
    		return "";
    	}
        List allResList = PermissionResource.getAuthResource(resGroupCode,dbIdentifier);
        // Both caches of this thread are replaced with empty maps so the two lookups below query
        // again for this objId instead of reusing rows from an earlier call.
        allAuthResMap.set(new LinkedHashMap<String, Map<String, String>>());
        allParentAuthResMap.set(new LinkedHashMap<String, Map<String, String>>());
        Map authResMap = getResbyBizId(bizId, objId,dbIdentifier);
        Map parentAuthResMap = getParentResbyBizId(bizId, objId,dbIdentifier);
        StringBuilder buffer = new StringBuilder();
        // The span is floated right, so the checkboxes line up at the end of the row.
        buffer.append("<span style='float:right'>");
        if (allResList != null && !allResList.isEmpty()) {
            int n = allResList.size();
            for (int i = 0; i < n; i++) {
                Map map = (Map) allResList.get(i);
                String resId = (String) map.get("id");
                String resCode = (String) map.get("res_code");
                String resGroupId = (String) map.get("res_group_id");
                String resName = (String) map.get("res_name");

                resName = escapeHtml(resName);
                buffer.append("<input type='checkbox' ");
                // The id joins bizId and resCode with '~', giving each checkbox a distinct id per
                // item and resource.
                buffer.append("id='" + escapeHtml(bizId + "~" + resCode) + "' ");
                buffer.append("name='permissioncheckbox' ");
                // Packs five fields with '~'. Example: bizId B1, resId 7, group id 3, resCode
                // view, group code G gives "B1~7~3~view~G". The whole value is escaped as one
                // string.
                String value = bizId + "~" + resId + "~" + resGroupId + "~" + resCode + "~" + resGroupCode;
                buffer.append("value='" + escapeHtml(value) + "' ");
                boolean isAuth = false, isParentAuth = false;
                if (parentAuthResMap != null && !parentAuthResMap.isEmpty()) {
                    // Tests whether resId is one of the "resId~resCode" entries of the parent's
                    // joined list for this group; a group with no entry ("null") holds none.
                    isParentAuth = ("," + parentAuthResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
                }
                if (authResMap != null && !authResMap.isEmpty()) {
                    // Example: with a joined list "7~view,9~edit", the search text is
                    // ",7~view,9~edit", so resId 9 matches ",9~". ResId 1 does not match, because
                    // the comma and tilde bound the whole id.
                    isAuth = ("," + authResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
                }
                // A resource granted either directly or through the parent is shown ticked.
                if (isAuth || isParentAuth) {
                    buffer.append("checked ");
                }
                // Inherited-only grants are disabled, so they cannot be unticked on this object.
                if (isParentAuth && !isAuth) {
                    buffer.append("disabled=true ");
                }
                // The status is stored under "bizId~resId": "-1" is coloured red, "0" blue, and
                // any other value is left plain. The font tags are added after escaping, so they
                // stay real markup.
                if (authResMap != null && !authResMap.isEmpty()) {
                    if ("-1".equals(authResMap.get(bizId + "~" + resId))) {
                        resName = "<font color=red>" + resName + "</font>";
                    } else if ("0".equals(authResMap.get(bizId + "~" + resId))) {
                        resName = "<font color=blue>" + resName + "</font>";
                    }
                }
                buffer.append("/>" + resName);
            }
        }
        buffer.append("</span>");
        return buffer.toString();
    }

    /**
     * Same flow as genTenantResAuthStr, but each resource is an img whose check attribute and icon
     * carry the state. The img also carries tree, resCode, resGroupCode and bizId attributes for
     * the onclick handler.
     */
    public static String genAllResAuthStr(String userId,String resGroupCode,String bizId, String objId,String treeImgPath,String treeName,String dbIdentifier) {
    	List grantList = getResGrantBizList(userId,resGroupCode,dbIdentifier);
    	if(!grantList.contains(bizId)){
    		return "";
    	}
        List allResList = PermissionResource.getAuthResource(resGroupCode,dbIdentifier);
        allAuthResMap.set(new LinkedHashMap<String, Map<String, String>>());
        allParentAuthResMap.set(new LinkedHashMap<String, Map<String, String>>());
        Map authResMap = getResbyBizId(bizId, objId,dbIdentifier);
       
        Map parentAuthResMap = getParentResbyBizId(bizId, objId,dbIdentifier);
        StringBuilder buffer = new StringBuilder();
        // The span has class 'checkspan' instead of the right float used by the checkbox version.
        buffer.append("<span class='checkspan'>");
        if (allResList != null && !allResList.isEmpty()) {
            int n = allResList.size();
            for (int i = 0; i < n; i++) {
                Map map = (Map) allResList.get(i);
                String resId = (String) map.get("id");
                String resCode = (String) map.get("res_code");
                String resGroupId = (String) map.get("res_group_id");
                String resName = (String) map.get("res_name");

                resName = escapeHtml(resName);
                buffer.append("<img class='permissionck' ");
                buffer.append("align='absMiddle' ");
                buffer.append("id='" + escapeHtml(bizId + "~" + resCode) + "' ");
                buffer.append("tree='" + escapeHtml(treeName) + "' ");
                buffer.append("resCode='" + escapeHtml(resCode) + "' ");
                buffer.append("resGroupCode='" + escapeHtml(resGroupCode) + "' ");
                buffer.append("bizId='" + escapeHtml(bizId) + "' ");
                buffer.append("name='permissioncheckbox' ");
                String value = bizId + "~" + resId + "~" + resGroupId + "~" + resCode + "~" + resGroupCode;
                buffer.append("value='" + escapeHtml(value) + "' ");
                boolean isAuth = false, isParentAuth = false;
                if (parentAuthResMap != null && !parentAuthResMap.isEmpty()) {
                    isParentAuth = ("," + parentAuthResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
                }
                
                if (authResMap != null && !authResMap.isEmpty()) {
                    isAuth = ("," + authResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
                }
                String checkImg="";
                // A direct grant takes priority over the parent: it gives state 1. Inherited-only
                // gives state 3 with the disabled icon, and no grant gives state 0.
                if (isAuth) {
                	buffer.append("check='1' ");
                	checkImg = treeImgPath + checkAll;
                }else if(isParentAuth){
                	buffer.append("check='3' ");
                	buffer.append("disabled=true ");
                	checkImg = treeImgPath + checkDis;
                }else{
                	buffer.append("check='0' ");
                	checkImg = treeImgPath + uncheckAll;
                }
                buffer.append("src='" + escapeHtml(checkImg) + "' ");
                // Every image calls the page's checkDis function with itself on click.
                buffer.append("onclick='checkDis(this);' ");
                
                if (authResMap != null && !authResMap.isEmpty()) {
                    if ("-1".equals(authResMap.get(bizId + "~" + resId))) {
                        resName = "<font color=red>" + resName + "</font>";
                    } else if ("0".equals(authResMap.get(bizId + "~" + resId))) {
                        resName = "<font color=blue>" + resName + "</font>";
                    }
                }                
                buffer.append("/>" + resName);
            }
        }
        buffer.append("</span>");
        return buffer.toString();
    }
    
    /**
     * Returns an option fragment for a single resource instead of HTML. When isGrant is false it
     * returns "", with no database access.
     */
    public static String genModuleResAuthStr(String bizId, String objId,String resId, String resCode,String resGroupId,String resGroupCode,boolean isGrant,String dbIdentifier) {
    	if(!isGrant){
    		return "";
    	}
        // Unlike the HTML builders, this does not reset the caches, so it reads whatever the last
        // load on this thread left; objId is only used when a cache is empty.
        Map authResMap = getResbyBizId(bizId, objId,dbIdentifier);
        Map parentAuthResMap = getParentResbyBizId(bizId, objId,dbIdentifier);
        boolean isAuth = false, isParentAuth = false;
        // Defaults to "1", which adds no colour, when the object has no status row for this
        // resource.
        String status = "1";
        //权限继承判断
        if (parentAuthResMap != null && !parentAuthResMap.isEmpty()) {
            isParentAuth = ("," + parentAuthResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
        }
        //直接角色判断
        if (authResMap != null && !authResMap.isEmpty()) {
            isAuth = ("," + authResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
            if(authResMap.containsKey(bizId + "~" + resId)){
            	status=(String)authResMap.get(bizId + "~" + resId);
            }
        }
        StringBuilder buffer = new StringBuilder();
        // A direct grant with status "-1" does not tick the node; only a parent grant can.
        // Example: isAuth true, status "-1", no parent grant gives
        // "checked:false,font:{'color':'red'}".
        if (isAuth&&(!"-1".equals(status))) {
        	buffer.append("checked:true");
        }else if(isParentAuth){
        	buffer.append("checked:true");
        }else{
        	buffer.append("checked:false");
        }

        // The colour depends only on the direct grant's status, even when the tick came from the
        // parent.
        if ("-1".equals(status)) {
        	buffer.append(",font:{'color':'red'}");
        } else if ("0".equals(status)) {
        	buffer.append(",font:{'color':'blue'}");
        }
        return buffer.toString();
    }

    /**
     * Wraps genAllResAuthStr and returns "" for an item the user cannot grant.
     */
    public static String genResAuthStr(String userId,String resGroupCode,String bizId, String objId,String treeImgPath,String treeName,String dbIdentifier) {
        // 将<,>进行转译
        String htmlCode = genAllResAuthStr(userId,resGroupCode,bizId, objId,treeImgPath,treeName,dbIdentifier);
        // Only the angle brackets are replaced. The entities escapeHtml already wrote contain
        // neither bracket, so they pass through unchanged.
        return htmlCode.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds an all-unchecked image span for one item without reading any grants. Every image
     * starts at check='0' with the unchecked icon, and itemId takes the place of bizId in the id
     * and bizId attributes.
     */
    public static String genResCheckStr(String itemId, String treeName, String treeImgPath,String resGroupCode,String dbIdentifier) {
        List allResList = PermissionResource.getAuthResource(resGroupCode,dbIdentifier);
        StringBuilder buffer = new StringBuilder("");
        buffer.append("<span class='checkspan'>");
        if (allResList != null && !allResList.isEmpty()) {
            int n = allResList.size();
            for (int i = 0; i < n; i++) {
                Map map = (Map) allResList.get(i);
                String resId = (String) map.get("id");
                String resCode = (String) map.get("res_code");
                String resGroupId = (String) map.get("res_group_id");
                String resName = (String) map.get("res_name");
                
                buffer.append("<img src='" + escapeHtml(treeImgPath + uncheckAll) + "' ");
                buffer.append("align='absMiddle' ");
                buffer.append("resCode='" + escapeHtml(resCode) + "' ");
                buffer.append("resGroupCode='" + escapeHtml(resGroupCode) + "' ");
                buffer.append("tree='" + escapeHtml(treeName) + "' ");
                buffer.append("id='" + escapeHtml(itemId + "~" + resCode) + "' ");
                buffer.append("bizId='" + escapeHtml(itemId) + "' ");
                buffer.append("check='0' ");
                buffer.append("onclick='checkDis(this)'");
                // Each label carries a fixed prefix before the escaped resource name; unlike the
                // grant builders, it gets no colour.
                buffer.append("/>【全选】"+escapeHtml(resName));
            }
        }
        buffer.append("</span>");
        // The whole markup is bracket-escaped, as genResAuthStr does.
        return buffer.toString().replace("<", "&lt;").replace(">", "&gt;");
    }
    
    public static String genResAuthStrByGrant(String bizId, String objId,String resId, String resCode,String resGroupId,String resGroupCode,List grantList,String dbIdentifier) {
        // Delegates unchanged to AllResAuthStrByGrant.
        return AllResAuthStrByGrant(bizId, objId,resId,resCode,resGroupId,resGroupCode,grantList,dbIdentifier);
    }
    
    /**
     * Like genModuleResAuthStr, but the caller supplies the grantable bizId list, and the fragment
     * says whether the node is grantable at all.
     */
    public static String AllResAuthStrByGrant(String bizId, String objId,String resId, String resCode,String resGroupId,String resGroupCode,List grantList,String dbIdentifier) {
    	// Items the user cannot grant are marked as non-grant nodes with no checkbox, instead of
    	// returning an empty string.
    	if(!grantList.contains(bizId)){
    		return "authnode:false,nocheck:true";
    	}
        // The caches are not reset here either; results depend on what the last load on this
        // thread, for some objId, left in them.
        Map authResMap = getResbyBizId(bizId, objId,dbIdentifier);
        Map parentAuthResMap = getParentResbyBizId(bizId, objId,dbIdentifier);
        boolean isAuth = false, isParentAuth = false;
        String status = "1";
        if (parentAuthResMap != null && !parentAuthResMap.isEmpty()) {
            isParentAuth = ("," + parentAuthResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
        }
        if (authResMap != null && !authResMap.isEmpty()) {
            isAuth = ("," + authResMap.get(resGroupCode)).indexOf("," + resId + "~") >= 0;
            if(authResMap.containsKey(bizId + "~" + resId)){
            	status=(String)authResMap.get(bizId + "~" + resId);
            }
        }
        StringBuilder buffer = new StringBuilder();
        // Grantable nodes get the authnode prefix. The checked and colour rules after it match
        // genModuleResAuthStr.
        buffer.append("authnode:true,");
        if (isAuth&&(!"-1".equals(status))) {
        	buffer.append("checked:true");
        }else if(isParentAuth){
        	buffer.append("checked:true");
        }else{
        	buffer.append("checked:false");
        }

        if ("-1".equals(status)) {
        	buffer.append(",font:{'color':'red'}");
        } else if ("0".equals(status)) {
        	buffer.append(",font:{'color':'blue'}");
        }
        return buffer.toString();
    }

    /**
     * Lazily fills this thread's allAuthResMap for one objId and returns the entry for bizId. The
     * cache has three states. Empty means not yet loaded and triggers the query. Null means loaded
     * with no rows, and every later call returns null until the cache is set again. Non-empty is
     * reused without looking at objId again.
     */
    public static Map getResbyBizId(String bizId, String objId, String dbIdentifier) {
        // A null cache means an earlier load for this thread found no rows. Every call returns
        // null until a builder sets a fresh map.
        if (allAuthResMap.get() == null) {
            return null;
        }
        // Only an empty cache triggers the query; a filled cache is reused whatever objId is
        // passed now.
        if (allAuthResMap.get().isEmpty()) {
            String sql = "select ar.biz_id,ar.object_id,ar.res_id,ar.res_group_id,res.res_code,resg.res_group_code,ar.status " +
                    " from TP_HORIZON_Role ar,tp_horizon_resource res,tp_horizon_resource_group resg where ar.res_id=res.id and ar.res_group_id = " +
                    "resg.id and ar.object_id=?";
            List listCondition=new ArrayList();
            listCondition.add(objId);
            List resLst = Access.getMultiMap(sql, listCondition,dbIdentifier);
            if (resLst == null || resLst.isEmpty()) {
                // Setting null instead of leaving the map empty stops the same empty query from
                // running on every later call.
                allAuthResMap.set(null);
                return null;
            }
            int n = resLst.size();
            Map resmap = null;
            for (int i = 0; i < n; i++) {
                Map map = (Map) resLst.get(i);
                String biz_id = (String) map.get("biz_id");
                resmap = null;
                // One inner map is kept per biz_id, so grants of different business items stay
                // apart.
                if (allAuthResMap.get().containsKey(biz_id)) {
                    resmap = allAuthResMap.get().get(biz_id);
                } else {
                    resmap = new HashMap();
                    allAuthResMap.get().put(biz_id, resmap);
                }
                String resId = (String) map.get("res_id");
                String resGroupId = (String) map.get("res_group_id");
                String resCode = (String) map.get("res_code");
                String resGroupCode = (String) map.get("res_group_code");
                String status = (String) map.get("status");
                // Appends "resId~resCode" to the group's comma-joined list. Example: rows (B1, 7,
                // view, G) and (B1, 9, edit, G) give G -> "7~view,9~edit".
                if (resmap.containsKey(resGroupCode)) {
                    resmap.put(resGroupCode, resmap.get(resGroupCode) + "," + resId + "~" + resCode);
                } else {
                    resmap.put(resGroupCode, resId + "~" + resCode);
                }
                // Each row's status is stored under "biz_id~res_id", e.g. "B1~7", beside the group
                // lists in the same inner map. The builders read these keys for colouring.
                resmap.put(biz_id + "~" + resId, status);
            }
        }
        // A bizId with no grant rows gives null, which the builders treat as not granted.
        if (!allAuthResMap.get().containsKey(bizId)) {
            return null;
        }
        return allAuthResMap.get().get(bizId);
    }

    /**
     * Works like getResbyBizId and keeps the same null, empty and filled states, but loads the
     * grants of the objects listed as parent_id in to_horizon_role for the row whose id is objId.
     */
    public static Map getParentResbyBizId(String bizId, String objId,String dbIdentifier) {
        if (allParentAuthResMap.get() == null) {
            return null;
        }
        if (allParentAuthResMap.get().isEmpty()) {
            String sql = "select ar.biz_id,ar.object_id,ar.res_id,ar.res_group_id,res.res_code,resg.res_group_code,ar.status " +
                    " from TP_HORIZON_Role ar,tp_horizon_resource res,tp_horizon_resource_group resg where ar.res_id=res.id and ar.res_group_id = " +
                    "resg.id and ar.object_id in (select parent_id from to_horizon_role where id=?)";
            List listCondition=new ArrayList();
            listCondition.add(objId);
            List resLst = Access.getMultiMap(sql,listCondition,dbIdentifier);
            if (resLst == null || resLst.isEmpty()) {
                // A missing parent or parent with no grants leaves this cache null, so every
                // resource counts as not inherited.
                allParentAuthResMap.set(null);
                return null;
            }
            int n = resLst.size();
            Map resmap = null;
            for (int i = 0; i < n; i++) {
                Map map = (Map) resLst.get(i);
                String biz_id = (String) map.get("biz_id");
                resmap = null;
                if (allParentAuthResMap.get().containsKey(biz_id)) {
                    resmap = allParentAuthResMap.get().get(biz_id);
                } else {
                    resmap = new HashMap();
                    allParentAuthResMap.get().put(biz_id, resmap);
                }
                String resId = (String) map.get("res_id");
                String resGroupId = (String) map.get("res_group_id");
                String resCode = (String) map.get("res_code");
                String resGroupCode = (String) map.get("res_group_code");
                String status = (String) map.get("status");
                if (resmap.containsKey(resGroupCode)) {
                    resmap.put(resGroupCode, resmap.get(resGroupCode) + "," + resId + "~" + resCode);
                } else {
                    resmap.put(resGroupCode, resId + "~" + resCode);
                }
                // Parent statuses are stored as well, but the builders read status only from the
                // direct-grant cache.
                resmap.put(biz_id + "~" + resId, status);
            }
        }
        if (!allParentAuthResMap.get().containsKey(bizId)) {
            return null;
        }
        return allParentAuthResMap.get().get(bizId);
    }
}
