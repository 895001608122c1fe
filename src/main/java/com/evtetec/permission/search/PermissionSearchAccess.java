/*
 * Reads role permission grants from an authorization-check view and shapes them for the permission
 * search pages. It can return the active rows for one business id, the business ids a user or role
 * may act on within one resource group, and sub-role entries copied from their parent's grants.
 * getViewName picks the view on every query from the engine version in project configuration.
 * genResSelectOpt builds HTML option lists for the organization and work-group pickers by walking
 * a Tree, with writeTree and writeNodeTree recursing into each other so that each level gets more
 * indent.
 */
package com.evtetec.permission.search;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Role;
import com.evtetec.module.WorkGroup;
import com.evtetec.organization.orginterface.OrgInterfaceTools;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.organization.orginterface.OrganizationCommonSelectInterface;
import com.evtetec.resource.role.RoleOperImpl;
import com.evtetec.resource.role.RoleOperInterface;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionSearchAccess {
	private OrganizationCommonSelectInterface org = OrganizationCommonFactory.getOrgSelectInstance();
	/**
	 * Shared role service used by searchPermissionSubRole; getBizListOfObject creates its own
	 * instance instead.
	 */
	private RoleOperInterface role = new RoleOperImpl();
	
	/**
	 * 根据业务id查询权限
	 * @param bizid
	 * @return
	 */
	public List searchPermission(String bizid,String dbIdentifier) {
		// Only rows with status '1' count as active grants; bizid is bound as a parameter, while
		// the view name comes from getViewName.
		String searchSql = "select * from " + getViewName() + " where status='1' and  biz_id = ? ";
		
		List para = new ArrayList();
		para.add(bizid);
		// Each row comes back as a map keyed by column name, which callers read as role_id,
		// role_name and res_name.
		return Access.getMultiMap(searchSql, para,dbIdentifier);
		
	}
	
	/**
	 * 处理查询权限的子权限查询问题
	 * @param resultMap
	 */
	public void searchPermissionSubRole(Map resultMap,String dbIdentifier){
		
		// Each value must look like 'roleName;resources', as permissionSearch builds it, and each
		// sub-role of a key gets an entry 'subRoleName;resources'. Example: {r1:
		// 'Admin;view,edit'} with sub-role s1 named 'Child' gains {s1: 'Child;view,edit'}.
		if(resultMap != null && !resultMap.isEmpty()){
			Iterator iterator = resultMap.keySet().iterator();
			String key,roleId,rolename,value;
			List subList = null;
			Role roleBean = null;
			// New entries are collected here and merged after the loop, because putting into
			// resultMap while iterating its key set would break the iterator.
			Map map = new HashMap();
			while(iterator.hasNext()){
				key = (String) iterator.next();
				value = (String)resultMap.get(key);
				subList = role.getSubRoles(key,dbIdentifier);
				if(subList != null && !subList.isEmpty()){
					int len = subList.size();
					for(int i =0;i<len;i++){
						roleBean = (Role)subList.get(i);
						roleId = roleBean.getId();
						rolename = roleBean.getRoleName();
						// Keeps the value from the first ';' on, which drops the parent's role
						// name. A value without ';' makes indexOf return -1 and substring throw.
						// After the first pass the value already starts with ';', so later passes
						// leave it unchanged.
						value = value.substring(value.indexOf(";"));
						map.put(roleId, rolename + value);
					}
				}
			}
			// A sub-role id that is already a key has its entry replaced by the entry derived from
			// the parent, and when several parents share a sub-role, the last parent iterated
			// wins.
			resultMap.putAll(map);
		}
	}
	
	
	/**
	 * 获取对象(用户、角色)某模块下的业务id列表
	 * @param objectId  对象id
	 * @param objectType  对象类型(U-用户,其他按对象类型查询角色)
	 * @param bizType  模块类型
	 * @return  key:业务id,value:操作权限(多个以逗号分隔)
	 */
	public Map getBizListOfObject(String objectId,String objectType,String bizType,String dbIdentifier){
		RoleOperInterface role  = new RoleOperImpl();
		List roles = new ArrayList();
		Map map = new HashMap();
		String bizId,resName,res;
		// 'U' takes the user's roles from the role service, and any type other than 'U' and 'R'
		// asks the service for the roles of that object type. Every element must be a Map with an
		// 'id' entry, as read below.
		if("U".equals(objectType)){
			roles = role.getRolesOfUser(objectId,dbIdentifier);
		}else if("R".equals(objectType)){
			// A role does what it and its parent role were granted.
			roles = Access.getMultiMap("select id from to_horizon_role where id=? or id in (select parent_id from to_horizon_role where id=?)",
					Arrays.asList(objectId, objectId), dbIdentifier);
		}else{
			roles = role.getRolesOfObject(objectId, objectType,dbIdentifier);
		}
		
		if(roles != null && !roles.isEmpty()){
			// One placeholder is added per role. Example: roles r1 and r2 with bizType 'ORGOPER'
			// give '... role_id in ( ?, ?) and res_group_code=?' with parameters [r1, r2,
			// ORGOPER]; a single role uses 'role_id = ( ?)'.
			StringBuffer sb = new StringBuffer("select * from " + getViewName() + " where status='1' and ");
			int len = roles.size();
			List para = new ArrayList();
			if(len > 1){
				sb.append(" role_id in (");
			}else{
				sb.append(" role_id = (");
			}
			for(int i =0;i<len;i++){
				if(i < len-1){
					sb.append(" ?,");
				}else{
					sb.append(" ?");
				}
				para.add(((Map)roles.get(i)).get("id"));
			}
			sb.append(") and res_group_code=?");
			para.add(bizType);
			List bizList = Access.getMultiMap(sb.toString(), para,dbIdentifier);
			
			// Several roles can grant the same resource on the same business id, so the rows are
			// merged per biz_id below.
			if(bizList != null && !bizList.isEmpty()){
				int l = bizList.size();
				for(int j = 0;j<l;j++){
					Map biz = (Map) bizList.get(j);
					bizId = (String) biz.get("biz_id");
					resName = (String) biz.get("res_name");
					if(map.containsKey(bizId)){
						res = (String)map.get(bizId);
						// A resource name already present as an entry of the joined string is not
						// appended again, so the result is e.g. {bizA: "view,edit"}.
						if(StringUtil.hasValue(res) && ("," + res + ",").indexOf("," + resName + ",") == -1){
							map.put(bizId, map.get(bizId) + "," + resName);
						}
					}else{
						map.put(bizId, resName);
					}
				}
			}
			
		}
		// The map is empty when the object has no roles or no matching grants.
		return map;
	}
	
	
	
	
	/**
	 * 业务id输入框显示的输入类型选框，目前暂支持工作组和机构维护模块
	 * @param resGroupCode
	 * @param defaultValue
	 * @return
	 */
	public String genResSelectOpt(String resGroupCode,String defaultValue,String dbIdentifier){
		StringBuffer sb = new StringBuffer();
		// 'ORGOPER' lists departments from the in-memory department tree of the given database,
		// and 'WORKGROUPOPER' builds a tree from all work groups under the root id 'root_node_id'.
		// Any other code yields an empty string.
		if("ORGOPER".equals(resGroupCode)){
			Tree tree = MemoryTree.getInstance().getDeptTree(dbIdentifier);
			return bulidSelectTree(tree,sb, defaultValue);
		}else if("WORKGROUPOPER".equals(resGroupCode)){
			List groupList = OrgInterfaceTools.mapListToObjectList(org.getAllGroups(),WorkGroup.class);
			String rootId = "root_node_id";
			Tree tree = TreeFactory.buildTree(groupList, rootId);
			return bulidSelectTree(tree,sb, defaultValue);
		}
		return "";
		
	}
	
	
	/**
	 * 递归遍历树(处理器)
	 * @param rootNode
	 * @param str
	 * @param sb
	 * @throws Exception
	 */
	public void writeTree(Node rootNode, String str,StringBuffer sb,String defaultId)
			throws Exception {
		// writeTree and writeNodeTree call each other, and each call adds two &nbsp; of indent,
		// except at the first level. Top-level children get "|-Name", their children
		// "&nbsp;&nbsp;|-Name", and the next level four &nbsp;.
		if (!str.equals(""))
			str += "&nbsp;&nbsp;";
		String nodeId;
		// Each child becomes an option whose id and name are encoded by StringUtil.encode, marked
		// ' selected ' when its id equals defaultId, and its subtree is written right after it.
		for (Iterator it = rootNode.getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			nodeId = node.getId();
				sb.append("<option value=" + StringUtil.encode(node.getId()));
			if(nodeId.equals(defaultId)){
				sb.append(" selected ");
			}
			sb.append(">"+str+"|-"+ StringUtil.encode(node.getNodeName())+"</option>\n");
			writeNodeTree(node,str,sb,defaultId);
		}
	}
	
	/**
	 * 递归遍历指定部门下的子部门(处理器)
	 * @param deptNode
	 * @param str
	 * @param sb
	 * @throws Exception
	 */
	public void writeNodeTree(Node deptNode,String str,StringBuffer sb,String defaultId)
			throws Exception {
		str += "&nbsp;&nbsp;";
		for (Iterator it = deptNode.getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
				sb.append("<option value=" + StringUtil.encode(node.getId()));
				if(node.getId().equals(defaultId)){
					sb.append(" selected ");
				}
				sb.append(">"+str+"|-"+ StringUtil.encode(node.getNodeName())+"</option>\n");
			
				writeTree(node,str,sb,defaultId);
			
			
		}
	}
	
	/**
	 * 递归遍历树(主处理器)
	 * @param tree
	 * @param sb
	 * @return 树的dom字符串
	 */
	public String bulidSelectTree(Tree tree,StringBuffer sb,String defaultId) {
			//遍历树
			if (tree != null) {
				Node rootNode = tree.getRootNode();
			
				try {
					// The walk starts with an empty prefix so the first level has no indent. An
					// exception stops the walk and is printed, and the options already appended
					// are still returned.
					writeTree(rootNode, "", sb,defaultId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
	}
	
	
	/**
	 * The engine version is read from project configuration on each call. 'v7' in any letter case
	 * selects the _v7 view, while a missing EngineInfo section or any other version keeps the
	 * default view.
	 */
	private String getViewName(){
		String tablename = "vf_horizon_auth_check";
		Map<String, String> engineInfoMap = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("EngineInfo");
		if(engineInfoMap!=null&&engineInfoMap.size()>0) {
			String version = engineInfoMap.get("Version");
			if("v7".equalsIgnoreCase(version)) {
				tablename = "vf_horizon_auth_check_v7";
			}
		}
		return tablename;
	}
}
