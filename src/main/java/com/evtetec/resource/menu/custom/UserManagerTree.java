/*
 * Builds the user-management navigation as a bracketed list of object literals, written straight
 * into a StringBuilder rather than through CustomTree. Fixed entries for all departments and all
 * users come first. Next comes one entry per department from the tenant's cached department tree,
 * filtered by the departments the request may manage. Fixed entries for deleted users and initial
 * passwords close the list. Entries nest through pid values that refer to ids elsewhere in the
 * list, and encodeString with replaceString escapes names and links.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.module.Dept;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.permission.validate.ResValidateUtil;
import com.evtetec.util.LanguageUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: UserManagerTree.java
 * </p>
 * 
 */

public class UserManagerTree implements CustomMenuTreeInterface {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evtetec.resource.menu.custom.CustomMenuTreeInterface#genCustomMenuTreeXml
	 * (javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		String tenantCode = ContextFactory.getContext().getTenantCode();
		String path = request.getContextPath();
		// An empty context path falls back to the server row marked current, keeping the text from
		// its last slash on; a server_uri ending in /app gives path /app.
		if (StringUtil.null2Empty(path).equals("")) {
			Map<String, String> server = getCurrentServer();
			String serverUri = server.get("server_uri");
			path = serverUri.substring(serverUri.lastIndexOf("/"));
		}
		Tree tree = MemoryTree.getInstance().getDeptTree(tenantCode);
		// Without a cached department tree for the tenant, the result is an empty string.
		if (tree != null) {
			boolean flag = false;
			String viewTemplatePath = ""+path+"/horizon/formview/view/viewtemplate/view.template.normal.jsp?viewid=";
			StringBuilder sb = new StringBuilder("[");
			if (!flag) {
				String allDeptsName = LanguageUtil.getInfo("horizon.org.dept.ft.constant.allDeptsNodeName", request);
				String allUsersName = LanguageUtil.getInfo("horizon.org.dept.ft.constant.allUsersNodeName", request);
				String allDeptsUrl = path+"/sys/dept/dept.doDeptList.do";
				String allUsersUrl = viewTemplatePath+"HZJwq7g4KC3DpV8Xfb4fuSRbY0da6TWs"+"&dbIdentifier="+tenantCode;
				// Every entry but the last ends with a comma, so department entries appended
				// between the fixed ones keep the list well formed.
				sb.append("{").append("id:\"allDepts\",").append("name:\"" + allDeptsName + "\",").append("link:\"" + encodeString(allDeptsUrl) + "\",").append("target:\"viewPage\",open:true},");
				sb.append("{").append("id:\"allUsers\",").append("name:\"" + allUsersName + "\",").append("link:\"" + encodeString(allUsersUrl) + "\",").append("target:\"viewPage\"},");
			}
			Dept deptRootNode = (Dept) tree.getRootNode();
			// Ids of departments the request holds MANAGE rights on under ORGOPER; genDeptTreeNode
			// checks department ids against this list.
			List authDeptList = ResValidateUtil.getAuthResList(request, "ORGOPER", "MANAGE");
			try {
				genDeptTreeNode(deptRootNode, deptRootNode, path, authDeptList, sb);
			} catch (Exception e) {
				// A failure during the recursion is only printed; entries appended before it stay,
				// and the fixed trailing entries still follow.
				e.printStackTrace();
			}
			
			if (!flag) {
				String deletedUsersName = LanguageUtil.getInfo("horizon.org.dept.ft.constant.deletedUsers", request);
				String deletedUsersUrl = null;
				String userId = SessionUtil.getUserId(request.getSession());
				boolean isSysAdmin = OrgCommonTool.isSystemAdmin(userId);
				// System administrators and other users get the deleted-users view through
				// different fixed view ids.
				if (isSysAdmin) {
					deletedUsersUrl = viewTemplatePath+"HZkNP8Vthw00trbQ9ErMLZfofR9aIWsG"+"&dbIdentifier="+tenantCode;
				} else {
					deletedUsersUrl = viewTemplatePath+"HZKvAqOHVNp5ae0iGwjnjvPf101w1AT6"+"&dbIdentifier="+tenantCode;
				}		
				String receInitUrl = viewTemplatePath+"HZnaXU3L2yNugXESLBDBTjusVgVwtsSa"+"&dbIdentifier="+tenantCode;
				String allPwdUrl = viewTemplatePath+"HZNqwrOkD5g8WbxDR5SEQyj2uXerFVDw"+"&dbIdentifier="+tenantCode;
				
				sb.append("{").append("id:\"deletedUsers\",").append("name:\"" + deletedUsersName + "\",").append("link:\"" + encodeString(deletedUsersUrl) + "\",").append("target:\"viewPage\"},");
				// Parent entry with no link; the next two entries hang under it through pid
				// initPwd.
				sb.append("{").append("id:\"initPwd\",").append("name:\"初始密码\"},");
				sb.append("{").append("id:\"receInit\",").append("name:\"最近一次\",").append("link:\"" + encodeString(receInitUrl) + "\",").append("target:\"viewPage\",").append("pid:\"initPwd\"").append("},");
				sb.append("{").append("id:\"allPwd\",").append("name:\"所有密码\",").append("link:\"" + encodeString(allPwdUrl) + "\",").append("target:\"viewPage\",").append("pid:\"initPwd\"").append("}"); 
			} else {
				String loginMainTenantUrl = path + "/remoteOrg.jsp";
				sb.append("{").append("id:\"loginMainTenantUrl\",").append("name:\"登录到主租户\",").append("link:\"" + encodeString(loginMainTenantUrl) + "\",").append("target:\"_blank\"}");
			}
			sb.append("]");
			return sb.toString();
		}
		return "";

	}

	/**
	 * Recursively appends department entries, where deptRootNode acts as the nearest emitted
	 * ancestor. It matches deptNode only on the first call, which emits the top department with no
	 * link or pid. A department in authList is emitted with that ancestor as pid and becomes the
	 * ancestor for its children. Any other department is skipped, and its children keep the
	 * current ancestor. Example: top R, unlisted A under R, listed B under A gives entries R and
	 * B, with B's pid R.
	 */
	private void genDeptTreeNode(Dept deptNode, Dept deptRootNode, String path, List authList, StringBuilder sb) throws Exception {
		String id = deptNode.getId();
		// Names go through encodeString while links use StringUtil.encode; ids are inserted
		// unescaped.
		String name = encodeString(deptNode.getDeptName());
		String link = "";
		if(!deptNode.getId().equals(deptRootNode.getId())){
			link = StringUtil.encode(path + "/sys/dept/dept.doFindObject.do?deptId=" + deptNode.getId());
		}
			if(authList.contains(deptNode.getId())&&!deptNode.getId().equals(deptRootNode.getId())){
				
				sb.append("{").append("id:\"" + id + "\",").append("name:\"" + name + "\",").append("link:\"" + link + "\",").append("target:\"viewPage\",").append("pid:\"" + deptRootNode.getId() + "\"},");
			}else if(deptNode.getId().equals(deptRootNode.getId())){
				sb.append("{").append("id:\"" + id + "\",").append("name:\"" + name + "\",").append("link:\"" + link + "\"},");
			}
		int num = deptNode.getChildren().size();
		if (num > 0) {
			for(int i=0;i<num;i++){
				Dept d = (Dept)deptNode.getChildren().get(i);
				if(!authList.contains(deptNode.getId())&&!deptNode.getId().equals(deptRootNode.getId())){
					genDeptTreeNode(d, deptRootNode, path, authList, sb);
				}else{
					genDeptTreeNode(d, deptNode, path, authList, sb);
				}
			}
		}
	}
    
	private Map<String, String> getCurrentServer() {
		// Queries the default database, independent of the tenant code used elsewhere in this
		// class.
		String sql = "select * from TS_HORIZON_SERVER where iscurrent='1'";
		String dbIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		return Access.getSingleMap(sql, null, dbIdentifier);
	}
	
	/**
	 * Escapes markup characters for the name and link fields; "&" goes first so entities made by
	 * later steps are not escaped again. "a<b" becomes "a&lt;b". Null gives "".
	 */
	private String encodeString(String strData) {
		if (strData == null) {
			return "";
		}
		strData = replaceString(strData, "&", "&amp;");
		strData = replaceString(strData, "<", "&lt;");
		strData = replaceString(strData, ">", "&gt;");
		strData = replaceString(strData, "'", "&apos;");
		strData = replaceString(strData, "\"", "&quot;");
		return strData;
	}
	
	/**
	 * Literal substring replacement, not a regular expression. The search string must be
	 * non-empty. "a&b&" with "&" to "&amp;" gives "a&amp;b&amp;".
	 */
	private String replaceString(String strData, String target, String replacement) {
		if (strData == null) {
			return null;
		}
		int index = strData.indexOf(target);
		String strNew = "";
		if (index >= 0) {
			while (index >= 0) {
				strNew += strData.substring(0, index) + replacement;
				// Scanning resumes after each match, so inserted replacement text is never
				// searched again.
				strData = strData.substring(index + target.length());
				index = strData.indexOf(target);
			}
			strNew += strData;
			return strNew;
		}
		return strData;
	}

}
