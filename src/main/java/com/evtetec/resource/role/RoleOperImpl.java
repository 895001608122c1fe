/*
 * Looks up roles stored in to_horizon_role and their active assignments in tpr_horizon_obj_role,
 * running SQL through Access against the database named by dbIdentifier. Single-role and
 * parent/child lookups follow the parent_id column. getRolesOfUser gathers the user's default
 * department, qualifying ancestor departments, work groups and the user id itself, then selects
 * the roles assigned to any of them. getParentRoles adds each role's direct parent. Both methods
 * keep their results in the shared cache unless the configuration is in develop run mode; setPara
 * builds the shared "= ?" or "in (...)" clause and appends the bind values in placeholder order.
 */
package com.evtetec.resource.role;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.module.Position;
import com.evtetec.module.Role;
import com.evtetec.module.User;
import com.evtetec.module.WorkGroup;
import com.evtetec.organization.IOrganizationQuery;
import com.evtetec.organization.OrganizationFactory;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields; every call builds its own SQL text and parameter list, so calls do not share
 * state except through the cache.
 */
public class RoleOperImpl implements RoleOperInterface {

    @Override
    public Role getParentRoleByCode(String roleCode, String dbIdentifier) {
        // The inner query reads the role's parent_id and the outer query loads that row, so only
        // the direct parent is returned.
        String sql = "select * from to_horizon_role where id=(select parent_id from to_horizon_role where role_code=?)";
        List para = new ArrayList();
        para.add(roleCode);
        return Access.getSingleObject(sql, para, Role.class,dbIdentifier);
    }
    /**
     * 根据角色ID获取上级角色对象信息
     * @param roleId java.lang.String
     * @param dbIdentifier java.lang.String
     * @return 父角色对象Role
     */
    public Role getParentRoleById(String roleId, String dbIdentifier) {
        String sql = "select * from to_horizon_role where id=(select parent_id from to_horizon_role where id=?)";
        List para = new ArrayList();
        para.add(roleId);
        return Access.getSingleObject(sql, para, Role.class,dbIdentifier);
    }

    public Role getRoleByCode(String roleCode, String dbIdentifier) {
        String sql = "select * from to_horizon_role where role_code=?";
        List para = new ArrayList();
        para.add(roleCode);
        return Access.getSingleObject(sql, para, Role.class,dbIdentifier);
    }

    public Role getRoleById(String roleId, String dbIdentifier) {
        String sql = "select * from to_horizon_role where id=?";
        List para = new ArrayList();
        para.add(roleId);
        return Access.getSingleObject(sql, para, Role.class,dbIdentifier);
    }

	/**
	 * 根据用户ID获取用户的角色列表
	 * @param userid java.lang.String
	 * @param dbIdentifier java.lang.String
	 * @return 角色列表List
	 */
	public List getRolesOfUser(String userid, String dbIdentifier) {
	    // Stays null in develop mode, which forces the database query below on every call.
	    List<Map<String,String>> roles=null;
        ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
        boolean isDev = info.isDevelopRunMode();
        boolean isCacheNull = false;
      //先从缓存中取，如果缓存为空再去库里抓取
        String keyPara ="";
        ICache cache = CacheFactory.getCache();
        if (!isDev) {
            // For example, user "u1" on database "db1" gives the key "u1_db1_roles"; nothing in
            // this class removes that entry, so a cached list is returned until the cache drops
            // it.
            keyPara = userid+ "_" + dbIdentifier + "_roles";
            roles = (List<Map<String,String>>) cache.get(keyPara, List.class);
        }
        if(roles==null){
            isCacheNull = true;
            //用户相关的部门、工作组ID(含本人)
            List<String> listConditions =  getDeptIdsOfUser(userid, dbIdentifier);

            IOrganizationQuery organizationQuery = OrganizationFactory.getOrgQueryInstance();
            //根据用户ID获取该用户加入的所有工作组信息
            List<Map> groups=organizationQuery.getGroupsByUserID(userid, dbIdentifier);
            if (groups != null && !groups.isEmpty()) {
                for (Map group : groups) {
                    listConditions.add((String)group.get("id"));
                }
            }

            // The user id is added because roles can also be assigned to the user directly; all
            // object kinds share the object_id column, so one IN list covers departments, groups
            // and the user.
            listConditions.add(userid);
            StringBuilder builder = new StringBuilder();
            builder.append(" select distinct r.id ,r.role_code,r.role_name");
            builder.append(" from to_horizon_role r inner join tpr_horizon_obj_role tpr ");
            builder.append(" on tpr.status='1' and r.id=tpr.role_id ");
            builder.append(" where tpr.object_id in (");

            // There is one placeholder per id, e.g. three ids give "in (?,?,?)"; the list always
            // holds at least the user id, so lastIndexOf finds the trailing placeholder comma
            // rather than one in the select list.
            int len = listConditions.size();
            for (int i = 0; i < len; i++) {
                builder.append("?,");
            }
            builder.deleteCharAt(builder.lastIndexOf(","));
            builder.append(")");
            roles=Access.getMultiMap(builder.toString(), listConditions, dbIdentifier);
        }
        // Only a freshly queried result is stored, so a cache hit is not written back; an empty
        // result from the database is cached as well.
        if(!isDev){
            if(isCacheNull){
                cache.put(keyPara, roles);
            }
        }
		return roles;
	}

	public List getRolesOfObject(String objectId, String objType, String dbIdentifier) {
		// Users go through getRolesOfUser with its caching and department and group expansion; the
		// other types see only roles assigned directly to that object plus those roles' direct
		// parents.
		if ("U".equals(objType)) {
			return getRolesOfUser(objectId, dbIdentifier);
		} else {
		    StringBuilder roleSql = new StringBuilder("");
			roleSql.append("select distinct r.id ,r.role_code,r.role_name from to_horizon_role r, tpr_horizon_obj_role tpr where  tpr.status='1' and r.id=tpr.role_id and tpr.object_id in ");
			// The subquery returns the id only if it exists in the matching table, so an id of the
			// wrong kind yields no rows.
			if ("D".equals(objType)) {
			    roleSql.append("(select id from to_horizon_dept where id=? )");
			} else if ("G".equals(objType)) {
			    roleSql.append("(select id from to_horizon_group where id=? )");
			} else if ("P".equals(objType)) {
			    roleSql.append("(select id from to_horizon_position where id=? )");
			}
			// roleIdSql selects only the role ids of the same assignments, so parentSql can look up
			// their parents.
			StringBuilder roleIdSql = new StringBuilder("");
			roleIdSql.append("select distinct role_id as id from tpr_horizon_obj_role  where status='1' and object_id in ");
			if ("D".equals(objType)) {
			    roleIdSql.append("(select id from to_horizon_dept where id=? )");
			} else if ("G".equals(objType)) {
			    roleIdSql.append("(select id from to_horizon_group where id=? )");
			} else if ("P".equals(objType)) {
			    roleIdSql.append("(select id from to_horizon_position where id=? )");
			}
			String parentSql = "select id,role_code,role_name from to_horizon_role where id in ("
				+ "select parent_id from to_horizon_role where id in (" + roleIdSql.toString() + "))";
			// The union merges the parent rows with the directly assigned roles and drops
			// duplicates; parents are looked up one level only.
			String execSql = parentSql + " union " + roleSql.toString();
			List para = new ArrayList();
			// There are two placeholders, one inside parentSql and one in roleSql, and both are bound
			// to objectId in that order.
			para.add(objectId);
			para.add(objectId);
			return Access.getMultiMap(execSql, para, dbIdentifier);
		}
	}

	public List getObjectsOfRoles(String[] roles, String objectType, String dbIdentifier) {
		// Returns null when the type is empty, when no role ids are given, or when the type is not
		// one of U, D, G or P.
		if(!StringUtil.hasValue(objectType)){
			System.out.println("未明确查询对象类型");
			return null;
		}
		if (roles != null && roles.length > 0) {
		    List paraList = new ArrayList();
		    StringBuilder tempSql=new StringBuilder();
			if ("U".equals(objectType)) {
				// The user query unions four paths: a direct assignment, department membership,
				// group membership and position membership.
				String s = "select u.* from to_horizon_user u,tpr_horizon_obj_role r where  r.status='1' and u.id=r.object_id and r.object_type='U'  and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				tempSql.append(" union ");
				s="select u.* from to_horizon_user u,tpr_horizon_obj_role r,tor_horizon_user_dept d where  r.status='1' and d.dept_id=r.object_id and r.object_type='D' and u.id =d.user_id  and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				tempSql.append(" union ");
				s="select u.* from to_horizon_user u,tpr_horizon_obj_role r,tor_horizon_user_group g where  r.status='1' and g.workgroup_id=r.object_id and r.object_type='G' and u.id =g.user_id  and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				tempSql.append(" union ");
				s="select u.* from to_horizon_user u,tpr_horizon_obj_role r,tor_horizon_user_position p where  r.status='1' and p.position_id=r.object_id and r.object_type='P' and u.id =p.user_id  and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				// setPara ran four times, so paraList holds the role ids four times in the order
				// of the four IN clauses; roles {"r1","r2"} give eight parameters.
				return Access.getMultiObject(tempSql.toString(), paraList, User.class,dbIdentifier);
			} else if ("D".equals(objectType)) {
				String s = "select d.* from to_horizon_dept d,tpr_horizon_obj_role r where  r.status='1' and d.id=r.object_id and r.object_type='D' and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				return Access.getMultiObject(tempSql.toString(), paraList, Dept.class,dbIdentifier);
			} else if ("G".equals(objectType)) {
				String s = "select g.* from to_horizon_group g,tpr_horizon_obj_role r where  r.status='1' and g.id=r.object_id and r.object_type='G' and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				return Access.getMultiObject(tempSql.toString(), paraList, WorkGroup.class,dbIdentifier);
			} else if ("P".equals(objectType)) {
				String s = "select p.* from to_horizon_position p,tpr_horizon_obj_role r where  r.status='1' and p.id=r.object_id and r.object_type='P' and ";
				tempSql.append(s).append(setPara(paraList, roles, " r.role_id"));
				return Access.getMultiObject(tempSql.toString(), paraList, Position.class,dbIdentifier);
			}
		}
		return null;
	}

	/**
	 * Callers pass a non-empty array; for example, {"a"} gives " r.role_id = ?" and {"a","b"}
	 * gives " r.role_id in (?,?)", with the values added to list in the same order.
	 */
	private String setPara(List list, String[] paras, String condtion) {
	    StringBuilder para = new StringBuilder(condtion);
		int len = paras.length;
		if (len == 1) {
		    para.append(" = ?");
			list.add(paras[0]);
		} else {
			para.append(" in (");
			for (int i = 0; i < len; i++) {
				if (i < len - 1) {
					para.append("?,");
				} else {
					para.append("?)");
				}
				list.add(paras[i]);
			}
		}
		return para.toString();
	}
	public List getAllObjIdOfRole(String[] roleId, String dbIdentifier) {
		if (roleId != null && roleId.length > 0) {
			// A row matches when it is active or has verify_type 1 regardless of status; "1=1 and"
			// lets the setPara clause be appended directly.
			String sql = "select * from tpr_horizon_obj_role r where  (r.status='1' or r.verify_type=1) and 1=1 and ";
			List para = new ArrayList();
			sql += setPara(para, roleId, " r.role_id");
			return Access.getMultiMap(sql, para, dbIdentifier);
		}
		return null;
	}

	public List getSubRoles(String roleId, String dbIdentifier) {
		// Only direct children are returned, not the whole subtree.
		String sql = "select * from to_horizon_role where parent_id = ?";
		List para = new ArrayList();
		para.add(roleId);
		return Access.getMultiObject(sql, para, Role.class,dbIdentifier);
	}

	/**
	 * 获取userid的所有的可能关联过的部门Id
	 * @param userid
	 * @param dbIdentifier
	 * @return List<String>
	 */
    private List<String> getDeptIdsOfUser(String userid , String dbIdentifier) {
        // Only the user's default department row counts, and only the first returned id is looked
        // up in the tree.
        String deptSql="SELECT DEPT_ID FROM TOR_HORIZON_USER_DEPT WHERE USER_ID =? AND ISDEFAULT='1'";
        List<String> deptpara = new ArrayList<String>();
        deptpara.add(userid);
        List<String> deptList = Access.getSingleList(deptSql,deptpara,dbIdentifier);
        if (deptList != null && !deptList.isEmpty()) {
            String deptId = deptList.get(0);
            // The department tree is read from the in-memory tree for this database, not queried;
            // ancestor ids are de-duplicated before they go into the IN list.
            Dept dept = (Dept) MemoryTree.getInstance().getDeptTree(dbIdentifier).getNode(deptId);
            List<Node> parentList = dept.getParents();
            if(parentList!=null&&!parentList.isEmpty()){
                List<String> parentDeptIdList = new ArrayList<String>();
                for(Node node : parentList){
                    if(!parentDeptIdList.contains(node.getId())){
                        parentDeptIdList.add(node.getId());
                    }
                }
                // Only ancestors that carry a department assignment with verify_type 1 are added,
                // so getRolesOfUser picks up roles of those ancestors and no others.
                List<String> deptIds = getDeptIdsOnVerifytype(parentDeptIdList, dbIdentifier);
                if(deptIds!=null&&!deptIds.isEmpty()){
                    for (String id : deptIds) {
                        if (!deptList.contains(id)) {
                            deptList.add(id);
                        }
                    }
                }
            }
        }
        return deptList;
    }

    /**
     * 获取父节点中verify_type为1的部门ID
     * @param deptIdList
     * @param dbIdentifier
     * @return List<String>
     */
    private List<String> getDeptIdsOnVerifytype(List<String> deptIdList, String dbIdentifier) {
        // Returns null for a null or empty list; the caller checks for null before using the
        // result.
        if (null != deptIdList && !deptIdList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT OBJECT_ID FROM TPR_HORIZON_OBJ_ROLE WHERE OBJECT_TYPE='D' AND VERIFY_TYPE='1' AND OBJECT_ID IN(");
            List<String> para = new ArrayList<String>();
            for (String deptId:deptIdList) {
                sb.append("?").append(",");
                para.add(deptId);
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append(")");
            return Access.getSingleList(sb.toString(), para,dbIdentifier);
        }
        return null;
    }
    public List<String> getParentRoles(List roleList, String dbIdentifier) {
        List<String> parentRoles=null;
        ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
        boolean isDev = info.isDevelopRunMode();
        boolean isCacheNull = false;
        //先从缓存中取，如果缓存为空再去库里抓取
        String keyPara ="";
        ICache cache = CacheFactory.getCache();
        if (!isDev) {
            // The key is the roles passed, so each set of roles on a database has its own list,
            // whichever user is logged in.
            keyPara = roleList + "_" + dbIdentifier + "_parentroles";
            parentRoles = (List<String>) cache.get(keyPara, List.class);
        }
        if(parentRoles==null){
            isCacheNull = true;
            parentRoles = new ArrayList<String>();
            for (int i = 0; i < roleList.size(); i++) {
                // Each element must be a Map holding a String under "id"; an empty id is skipped.
                String child = (String) ((Map) roleList.get(i)).get("id");
                if (child.equals("")) {
                    continue;
                }
                // A role already present is skipped, together with its parent lookup; with roles
                // [A, B] where B is A's parent, B is added as A's parent, and then B's own parent
                // is never fetched.
                if (!parentRoles.contains(child)) {
                    parentRoles.add(child);
                    String parentId = "";
                    Role parentRole = this.getParentRoleById(child, dbIdentifier);
                    if (null != parentRole) {
                        parentId = parentRole.getId();
                        // An empty parent id only ends this role's step; the loop goes on with the
                        // next role.
                        if (parentId.equals("")) {
                            continue;
                        }
                        if (!parentRoles.contains(parentId)) {
                            parentRoles.add(parentId);
                        }
                    }
                }
            }
        }
        // The cache is written the same way as in getRolesOfUser: only outside develop mode and
        // only after a database lookup.
        if(!isDev){
            if(isCacheNull){
                cache.put(keyPara, parentRoles);
            }
        }
        return parentRoles;
    }
}
